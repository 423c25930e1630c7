/*
 * Joins a Wi-Fi network on Android 10 and later by filing a NetworkRequest with a
 * WifiNetworkSpecifier for the scanned SSID and passphrase, and reports the outcome to one
 * WifiConnectCallback. One shared NetworkCallback serves every request: onAvailable binds the
 * whole process to the granted network and reports success, while onUnavailable, such as after the
 * 20-second request timeout, releases the binding and reports failure. The target ScanResult is
 * kept between calls, so connect can tell whether a new request switches SSID, and both outcomes
 * report that SSID. Set a listener before connect, since with none set the result is dropped.
 */
package welrerio.wifi.library.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.wifi.log.Logger;

import java.util.List;
import java.util.regex.Pattern;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class Android10WifiConnector implements WifiConnector {

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private WifiConnectUtils.WifiConnectCallback listener;
    /**
     * Target of the latest connect call; connect reads it to compare SSIDs, and both outcome
     * handlers report its SSID unquoted, as the scan gives it.
     */
    ScanResult scanResult;

    /**
     * Process-wide single instance, holding the context of the first getInstance call.
     */
    private static Android10WifiConnector instance;

    /**
     * Shared by every request, which is why connect and releaseNetwork unregister it before it can
     * be passed to requestNetwork again.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Binding routes this process's new sockets over the requested Wi-Fi even though it
            // may lack internet access; releaseNetwork undoes it.
            connectivityManager.bindProcessToNetwork(network);
            onConnectSuccess(network);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            onConnectFailed();
        }
    };

    /**
     * ssid is unquoted while saved configurations hold it quoted, so "Home" matches a
     * configuration whose SSID is "\"Home\"". Null comes back when nothing matches or the list is
     * null.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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

    private Android10WifiConnector(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static Android10WifiConnector getInstance(Context context) {
        if (instance == null) {
            instance = new Android10WifiConnector(context);
        }
        return instance;
    }

    /**
     * The codes choose the passphrase setter in connect; 0 and 6 add no passphrase. WPA2 and WPA3
     * are tested before the generic WPA, which matches them too.
     */
    private int getSecurityType(ScanResult scanResult) {
        // For "[WPA2-PSK-CCMP][ESS]" the first test matches and 4 is returned; "[WEP][ESS]" fails
        // all three WPA tests and gives 6.
        String capabilities = scanResult.capabilities;
        if (Pattern.matches("(?i).*WPA2.*", capabilities)) {
            return 4;
        }
        if (Pattern.matches("(?i).*WPA3.*", capabilities)) {
            return 5;
        }
        if (Pattern.matches("(?i).*WPA.*", capabilities)) {
            return 1;
        }
        if (Pattern.matches("(?i).*WEP.*", capabilities)) {
            return 6;
        }
        return 0;
    }

    private void onConnectFailed() {
        // Releasing first unbinds the process and frees the shared callback, so the next connect
        // can register it again.
        releaseNetwork();
        ScanResult scanResult = this.scanResult;
        // An empty string is reported when no target was ever set.
        String ssid = scanResult != null ? scanResult.SSID : "";
        Logger.debug("NewWifiConnectUtils onWifiConnectFailed ssid:" + ssid);
        WifiConnectUtils.WifiConnectCallback wifiConnectCallback = this.listener;
        if (wifiConnectCallback != null) {
            wifiConnectCallback.onConnectFailure(ssid);
        }
    }

    private void onConnectSuccess(@NonNull Network network) {
        ScanResult scanResult = this.scanResult;
        String ssid = scanResult != null ? scanResult.SSID : "";
        Logger.debug("NewWifiConnectUtils onWifiConnectSuccessful ssid:" + ssid);
        WifiConnectUtils.WifiConnectCallback wifiConnectCallback = this.listener;
        if (wifiConnectCallback != null) {
            wifiConnectCallback.onConnectSuccess(ssid);
        }
    }

    @Override
    public void setListener(WifiConnectUtils.WifiConnectCallback wifiConnectCallback) {
        this.listener = wifiConnectCallback;
    }

    @Override
    public void removeSavedNetwork(String ssid) {
        // Quotes are stripped so a quoted or unquoted name reaches the lookup in plain form, e.g.
        // "\"Home\"" becomes "Home".
        String unquotedSsid = ssid.replaceAll("\"", "");
        WifiConfiguration saved = findConfiguredNetwork(unquotedSsid);
        if (saved != null) {
            this.wifiManager.removeNetwork(saved.networkId);
            Log.d("Welrerio", "removeNetwork :" + unquotedSsid);
        }
    }

    @Override
    public void connect(ScanResult scanResult, String password) {
        // When the new SSID differs from the previous one (ignoring case), the earlier request and
        // binding are released first. The same SSID keeps the binding; its earlier request is
        // dropped, as the shared callback can't be registered twice.
        ScanResult previous = this.scanResult;
        if (previous != null) {
            String previousSsid = previous.SSID;
            if (previousSsid != null && !previousSsid.equalsIgnoreCase(scanResult.SSID)) {
                releaseNetwork();
            } else {
                try {
                    this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
                } catch (Exception e) {
                }
            }
        }
        // Set before the request so both outcome handlers report this SSID.
        this.scanResult = scanResult;
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(scanResult.SSID);
        int securityType = getSecurityType(scanResult);
        // WPA2 or generic WPA (codes 4 and 1) get a WPA2 passphrase and WPA3 (5) a WPA3 one; open
        // and WEP networks are requested with only the SSID.
        if (securityType == 1 || securityType == 4) {
            builder.setWpa2Passphrase(password);
        } else if (securityType == 5) {
            builder.setWpa3Passphrase(password);
        }
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        // Removing NET_CAPABILITY_INTERNET lets a network with no internet access satisfy the
        // request.
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(builder.build());
        // After 20000 ms without a match, onUnavailable fires and failure is reported through
        // onConnectFailed.
        this.connectivityManager.requestNetwork(requestBuilder.build(), this.networkCallback, 20000);
    }

    public void releaseNetwork() {
        try {
            if (this.networkCallback != null) {
                // Unbinding comes first so the process stops using the network even if
                // unregistering then throws, as it does for a callback not registered; any
                // exception is swallowed.
                this.connectivityManager.bindProcessToNetwork(null);
                this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
                Logger.debug("NewWifiConnectUtils unregisterNetwork() ok");
            }
        } catch (Exception e) {
        }
    }
}
