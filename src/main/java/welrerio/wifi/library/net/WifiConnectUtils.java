/*
 * Connects to a Wi-Fi network through WifiManager configurations and reports success or failure to
 * one WifiConnectCallback. connect reuses a saved configuration or builds one from the scan's
 * capabilities, then enables it; both paths register a connectivity broadcast receiver and start a
 * 25-second countdown thread. The receiver reports success once the active Wi-Fi carries the
 * target's quoted SSID, setting networkConnected to end the countdown; if the countdown runs out
 * it posts to a main-looper handler that reports failure. countdownId ties each timeout to its own
 * attempt, and canNotify lets through at most one success report per 5 seconds.
 */
package welrerio.wifi.library.net;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Connects to Wi-Fi networks through WifiManager configurations.
 */
public class WifiConnectUtils implements WifiConnector {
    private WifiConnectCallback listener;

    private NetworkChangeBroadcastReceiver receiver;

    private Context context;
    private WifiManager wifiManager;
    /**
     * Target of the latest attempt, SSID in quoted form; the receiver compares it with the current
     * SSID.
     */
    public WifiConfiguration currentConfig;

    /**
     * Written when the target is reached and polled each second by the countdown thread; volatile
     * makes the write visible there.
     */
    private volatile boolean networkConnected = false;
    /**
     * Identifies the latest countdown; older countdowns stop and their timeouts are ignored.
     */
    private final AtomicInteger countdownId = new AtomicInteger();
    /**
     * True while a success may be reported; cleared on each report and set again by a timer 5
     * seconds later.
     */
    private AtomicBoolean canNotify = new AtomicBoolean();

    /**
     * Quoted SSID of the current target, passed to the listener on success and on timeout.
     */
    private String ssid = "";

    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // what 3 marks a timeout and arg1 carries its countdown's id. Example: an attempt with
            // id 1 is followed by one with id 2; a message still carrying 1 fails this check and
            // is dropped.
            if (msg.what == 3 && msg.arg1 == countdownId.get()) {
                unregisterNetworkReceiver();
                if (listener != null) {
                    listener.onConnectFailure(ssid);
                }
            }
        }
    };

    /**
     * Callback
     */
    public interface WifiConnectCallback {
        void onConnectSuccess(String ssid);

        void onConnectFailure(String ssid);
    }

    /**
     * ssid is unquoted and compared with the quoted form configurations hold. Null comes back
     * without the fine location permission, when the list is null, or when nothing matches.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            List<WifiConfiguration> configuredNetworks = this.wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (!TextUtils.isEmpty(wifiConfiguration.SSID) && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                        return wifiConfiguration;
                    }
                }
            }
        }
        return null;
    }

    public WifiConnectUtils(Context context) {
        this.context = context;
        this.canNotify.set(true);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Any capabilities containing WPA, including WPA2 and WPA3, give 19, so "[WPA2-PSK-CCMP][ESS]"
     * gives 19; WEP gives 18 and anything else 17. buildConfiguration branches on these codes.
     */
    private static int getSecurityType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        if (Pattern.matches("(?i).*WPA.*", capabilities)) {
            return 19;
        }
        if (Pattern.matches("(?i).*WEP.*", capabilities)) {
            return 18;
        }
        return 17;
    }


    /**
     * Returns 0 for Wi-Fi, 1 for mobile data and -1 otherwise.
     */
    private static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Each call builds a fresh receiver, so the previous one must be unregistered first, as
     * connect and addAndConnect do.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.receiver = new NetworkChangeBroadcastReceiver();
        this.receiver.setListener(new NetworkStateListener() {
            @Override
            public void onWifiConnected() {
                // Every Wi-Fi connectivity change arrives here, so an SSID other than the target's
                // is ignored and the receiver stays registered; with no listener set it also
                // returns, leaving networkConnected false.
                if (!WifiConnectUtils.this.isConnectedTo(WifiConnectUtils.this.currentConfig.SSID) || WifiConnectUtils.this.listener == null) {
                    return;
                }
                // Setting the flag stops the countdown thread at its next one-second check, so no
                // timeout follows.
                WifiConnectUtils.this.networkConnected = true;
                WifiConnectUtils.this.unregisterNetworkReceiver();
                synchronized (this) {
                    if (canNotify.get()) {
                        WifiConnectUtils.this.canNotify.set(false);
                        listener.onConnectSuccess(WifiConnectUtils.this.ssid);
                        // The timer reopens the gate after 5000 ms: a success at 0 s is reported,
                        // one at 3 s is dropped and one at 6 s is reported.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                canNotify.set(true);
                            }
                        }, 5000);
                    }
                }
            }

            @Override
            public void onNetworkUnavailable() {
            }

            @Override
            public void onMobileConnected() {
            }
        });
        try {
            this.context.registerReceiver(this.receiver, intentFilter);
        } catch (Exception unused) {
            // With registration failed the field is cleared so unregistering skips it; no success
            // can then be seen and only the timeout reports.
            this.receiver = null;
        }
    }

    private void unregisterNetworkReceiver() {
        NetworkChangeBroadcastReceiver networkChangeBroadcastReceiver = this.receiver;
        if (networkChangeBroadcastReceiver != null) {
            try {
                this.context.unregisterReceiver(networkChangeBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.receiver = null;
        }
    }

    private void startTimeoutCountdown() {
        this.networkConnected = false;
        // Incrementing before the thread starts makes any older countdown see a different id at
        // its next check and return without posting.
        final int id = this.countdownId.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                // 25 checks one second apart give about 25 seconds; the loop returns early once
                // connected or superseded.
                for (int i = 0; i < 25; i++) {
                    if (!WifiConnectUtils.this.networkConnected && id == WifiConnectUtils.this.countdownId.get()) {
                        SystemClock.sleep(1000);
                    } else {
                        return;
                    }
                }
                // Posted to the main looper, where timeoutHandler checks the id again before
                // reporting failure.
                WifiConnectUtils.this.timeoutHandler.obtainMessage(3, id, 0).sendToTarget();
            }
        }.start();
    }

    @Override
    public void setListener(WifiConnectCallback callback) {
        this.listener = callback;
    }

    @Override
    public void removeSavedNetwork(String ssid) {
        String unquotedSsid = ssid.replaceAll("\"", "");
        WifiConfiguration saved = this.findConfiguredNetwork(unquotedSsid);
        if (saved != null) {
            this.wifiManager.removeNetwork(saved.networkId);
            Log.d("Welrerio", "removeNetwork :" + unquotedSsid);
        }
    }

    @Override
    public void connect(ScanResult scanResult, String password) {
        WifiConfiguration saved = findConfiguredNetwork(scanResult.SSID);
        // With no saved configuration, or below API 23, a new one is built and added; otherwise
        // the saved one is enabled unchanged.
        if (saved == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            addAndConnect(createConfiguration(scanResult, password));
            return;
        }

        // The old receiver goes before the target fields change and the new one is registered
        // after, so it compares against the new SSID.
        unregisterNetworkReceiver();
        this.ssid = saved.SSID;
        this.currentConfig = saved;
        registerNetworkReceiver();
        wifiManager.enableNetwork(saved.networkId, true);
        startTimeoutCountdown();
    }

    public void addAndConnect(WifiConfiguration wifiConfiguration) {
        unregisterNetworkReceiver();
        this.ssid = wifiConfiguration.SSID;
        this.currentConfig = wifiConfiguration;

        wifiManager.addNetwork(wifiConfiguration);
        // Without the fine location permission the method returns having only added the network:
        // no receiver, countdown or callback follows.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // Registering before enableNetwork and reconnect lets the receiver see the connectivity
        // change they cause.
        registerNetworkReceiver();
        if (configuredNetworks != null) {
            for (WifiConfiguration configured : configuredNetworks) {
                // Every configuration with the same quoted SSID is enabled, which takes in the one
                // just added.
                if (configured != null && configured.SSID != null && configured.SSID.equals(wifiConfiguration.SSID)) {
                    wifiManager.enableNetwork(configured.networkId, true);
                }
            }
        }
        wifiManager.saveConfiguration();
        wifiManager.reconnect();

        startTimeoutCountdown();
    }

    public WifiConfiguration createConfiguration(ScanResult scanResult, String password) {
        int securityType = getSecurityType(scanResult);
        return buildConfiguration(scanResult.SSID, password, securityType);
    }

    /**
     * ssid is unquoted and securityType is a code from getSecurityType. The bitsets
     * are cleared first. The SSID and keys are wrapped in quotes, e.g. "Home" becomes "\"Home\"".
     * Below API 23 an existing configuration with the same SSID is removed first.
     */
    public WifiConfiguration buildConfiguration(String ssid, String password, int securityType) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        WifiConfiguration saved = findConfiguredNetwork(ssid);
        if (saved != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.wifiManager.removeNetwork(saved.networkId);
        }
        // All three known codes set hiddenSSID; any other code returns a configuration holding
        // only the quoted SSID.
        if (securityType == 17) {
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (securityType == 18) {
            wifiConfiguration.hiddenSSID = true;
            // Key slot 0 takes the quoted password, and wepTxKeyIndex 0 selects that slot.
            wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        } else if (securityType == 19) {
            // Example: buildConfiguration("Home", "secret", 19) gives SSID "\"Home\"" and
            // preSharedKey "\"secret\"", with WPA-PSK over TKIP or CCMP.
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfiguration;
    }

    public String getCurrentSsid() {
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        // Gives "" when the connection info or its SSID is null; otherwise the SSID exactly as
        // WifiInfo reports it.
        if (connectionInfo == null || connectionInfo.getSSID() == null) {
            return "";
        }
        return connectionInfo.getSSID();
    }

    /**
     * True only when the active network is Wi-Fi and the current SSID equals quotedSsid exactly,
     * so it must be in quoted form.
     */
    public boolean isConnectedTo(String quotedSsid) {
        if (getNetworkType(this.context) != 0) {
            return false;
        }
        if (quotedSsid == null) {
            return false;
        }
        if (quotedSsid.equals(getCurrentSsid())) {
            return true;
        }
        return false;
    }

    /**
     * Listens for connectivity changes.
     */
    public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        private NetworkStateListener listener;

        public void setListener(NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // Wi-Fi (0), mobile (1) and no network (-1) each reach their own callback; other
            // active types are ignored. The listener is used without a null check, so it must be
            // set before registration.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                int networkType = getNetworkType(context);
                if (networkType != -1) {
                    if (networkType != 0) {
                        if (networkType == 1) {
                            this.listener.onMobileConnected();
                            return;
                        }
                        return;
                    }
                    this.listener.onWifiConnected();
                    return;
                } else {
                    this.listener.onNetworkUnavailable();
                }
            }
        }
    }

    private interface NetworkStateListener {
        void onWifiConnected();

        void onNetworkUnavailable();

        void onMobileConnected();
    }

}
