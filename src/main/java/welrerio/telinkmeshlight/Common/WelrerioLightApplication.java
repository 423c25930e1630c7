package welrerio.telinkmeshlight.Common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telink.TelinkApplication;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.wifi.network.NetworkBinder;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

/**
 * The app's Application: sets up preferences, crash logging and network binding, and holds the
 * app's version texts, the main-thread handler and the bus of the pairing events.
 */
public class WelrerioLightApplication extends TelinkApplication {
    private static WelrerioLightApplication instance;
    private static Handler mainHandler;

    private final EventBus eventBus = new EventBus();

    public String packageName;
    public int versionCode;
    // PackageInfo.versionName
    public String appVersion;
    // The phone model: CrashHandler and the error report read it as such.
    public String phoneModel;
    // The Android version: CrashHandler and the error report read it as such.
    public String osVersion;

    /** A light was paired into the place and its record saved. */
    public static class PairedDeviceEvent {
        public final DeviceRecord device;

        public PairedDeviceEvent(DeviceRecord device) {
            this.device = device;
        }
    }

    /** Pairing failed. */
    public static class PairErrorEvent {
    }

    /** The pairing scan ended without finding more devices. */
    public static class ScanTimeoutEvent {
    }

    public static WelrerioLightApplication getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());

        packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        phoneModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        // The default file: DataSyncService reads it directly.
        PrefsManager.init(PreferenceManager.getDefaultSharedPreferences(this));
        CrashHandler.getInstance().init(this);
        CrashReport.initCrashReport(this, buglyStrategy());
        NetworkBinder.getInstance().init(this);
    }

    /**
     * Crash reporting without uploads: the report server is not part of this app.
     */
    private CrashReport.UserStrategy buglyStrategy() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setUploadProcess(false);
        strategy.setBuglyLogUpload(false);
        strategy.setEnableNativeCrashMonitor(false);
        strategy.setEnableANRCrashMonitor(false);
        strategy.setAppVersion(appVersion);
        return strategy;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public File getPicturesDirectory() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}
