/*
 * Logs uncaught exceptions to a file on external storage. init must run first: it saves the
 * existing default handler and installs this singleton in its place. On a crash, handleException
 * adds app version, phone model and OS version to the shared crashInfo properties. saveCrashLog
 * then writes them, followed by the stack trace and each cause, to a timestamped file under Mesh/
 * before the saved handler takes over.
 */
package welrerio.telinkmeshlight.Common;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    /**
     * Shared by every crash in the process: earlier keys persist, and EXEPTION keeps an older
     * message when a later throwable has none.
     */
    private Properties crashInfo = new Properties();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private boolean ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private boolean handleException(Throwable tr) {
        if (tr == null) {//如果没有错误信息传递过来
            return false;//不处理
        }
        addDeviceInfo(context);
        saveCrashLog(tr);
        // Returns false in both branches, so uncaughtException always forwards to the saved
        // handler when one exists.
        return false;//异常没有处理,将其传递给默认的现成处理器
    }

    /**
     * 保存错误信息到文件中，返回文件名称
     *
     * @param ex
     */
    private String saveCrashLog(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        printWriter.println();
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = stringWriter.toString();
        printWriter.close();
        //错误信息
        if (ex.getLocalizedMessage() != null)
            crashInfo.put("EXEPTION", ex.getLocalizedMessage());
        else if (ex.getMessage() != null)
            crashInfo.put("EXEPTION", ex.getMessage());
        try {
            // Directory and name combine as external storage
            // root/Mesh/crash-yyyyMMdd_HHmmss_SSS.log; the millisecond field keeps names distinct,
            // so append mode normally starts a new file.
            String path =Environment.getExternalStorageDirectory().getPath() + "/Mesh/";
            Log.e("收集错误","收集错误,path = "+path);
            SimpleDateFormat cal = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
            ensureDirectory(path);
            String saveFilePath = "crash-" + cal.format(new Date()) + ".log";
            File file = new File(path,saveFilePath);
            FileOutputStream trace = new FileOutputStream(file, true);
            // Properties.store writes a comment header and the key=value lines first; the trace
            // text follows as raw bytes in the default charset.
            crashInfo.store(trace, "");
            trace.write(result.getBytes());
            trace.flush();
            trace.close();
            return saveFilePath;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The context argument is not read; all three values come from fields of the application
     * singleton.
     */
    public void addDeviceInfo(Context context) {
        //版本名
        crashInfo.put("versionName", WelrerioLightApplication.getInstance().appVersion);
        //手机型号
        crashInfo.put("phoneMODEL", WelrerioLightApplication.getInstance().phoneModel);
        //安卓系统版本
        crashInfo.put("androidOSVer", WelrerioLightApplication.getInstance().osVersion);
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Since handleException never returns true, the sleep-and-exit branch runs only when no
        // default handler existed at init.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignore) {

            }
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
