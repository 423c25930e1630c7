/*
 * Registers the test object on the application's event bus and collects ScanTimeoutEvent and
 * PairErrorEvent into a list. It then starts a PairingTask for an empty MeshPlace with no lights
 * in range and advances main looper time on both sides of the 20 s scan timeout.
 */
package welrerio.telinkmeshlight.COMM.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.MeshPlace;

@RunWith(RobolectricTestRunner.class)
public class PairingTaskTest {
    /**
     * Filled by the two subscriber methods while looper time is advanced.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onTimeout(WelrerioLightApplication.ScanTimeoutEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onError(WelrerioLightApplication.PairErrorEvent event) {
        events.add(event);
    }

    /** With no factory-state light in range, the scan ends with ScanTimeoutEvent after 20 s. */
    @Test
    public void scanWithoutLightsTimesOut() {
        // The shadow Bluetooth adapter is switched on before the task starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WelrerioLightApplication app = WelrerioLightApplication.getInstance();
        app.getEventBus().register(this);
        PairingTask task = new PairingTask(new MeshPlace(), 4);
        // The task is attached to the application before start.
        task.attach(app);
        task.start();

        // Nothing arrives by 19 s, and exactly one event by 21 s, so the timeout falls between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, events.size());
        assertEquals(WelrerioLightApplication.ScanTimeoutEvent.class, events.get(0).getClass());
        // Unregistering keeps the bus from delivering to this test object after it ends.
        app.getEventBus().unregister(this);
    }
}
