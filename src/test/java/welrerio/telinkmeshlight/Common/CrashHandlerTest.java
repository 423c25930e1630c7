/*
 * Checks that an uncaught exception on any thread is written to a crash log and still reaches the
 * handler that was installed before CrashHandler. The test puts in a recording default handler
 * first, then calls init, so CrashHandler finds the recorder as the handler it must pass
 * exceptions on to. Throwing on a separate thread and joining it makes the whole handling chain
 * finish before the log directory and the recorder are checked.
 */
package welrerio.telinkmeshlight.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** A thread's uncaught exception is written to Mesh/crash-*.log and then handed to the handler before it. */
    @Test
    public void uncaughtExceptionLandsInACrashFile() throws Exception {
        // An array so the lambda can store the exception it receives, because a lambda cannot
        // assign a local variable.
        Throwable[] passedOn = new Throwable[1];
        // stands in for the system's handler, which would end the test's process
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        // This must come after the recorder is installed so that the recorder is the handler
        // CrashHandler passes exceptions on to.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("lamp on fire");
        });
        crashing.start();
        // join returns only when the thread has ended, and the uncaught-exception handlers run
        // before that, so the file and passedOn are ready to check.
        crashing.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "Mesh").listFiles();
        // The Mesh folder must hold exactly one file, the log written for this crash.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log has a key=value line with the exception's message, and also the full stack trace
        // text.
        assertTrue(text.contains("EXEPTION=lamp on fire"));
        assertTrue(text.contains("java.lang.IllegalStateException: lamp on fire"));
        assertEquals("lamp on fire", passedOn[0].getMessage());
    }
}
