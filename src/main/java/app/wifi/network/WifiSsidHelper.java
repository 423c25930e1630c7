/*
 * Reads the current Wi-Fi SSID in the same way as WifiHelper.getSsid, for callers that only need
 * the name. The constructor takes the WifiManager from the application context and captures the
 * connection info once. getSsid strips double quotes and, when the system reports a hidden SSID,
 * looks it up among the configured networks by network id.
 */
package app.wifi.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

public class WifiSsidHelper {
    private WifiManager wifiManager;

    private WifiInfo wifiInfo;

    public WifiSsidHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager, wifiInfo stays null.
        wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }


    public String getSsid() {
        if (!isWifiEnabled()) {
            // NetworkBinder treats this "" as "no usable Wi-Fi".
            return "";
        }
        WifiInfo wifiInfo = this.wifiInfo;
        if (wifiInfo == null) {
            return "";
        }
        if (wifiInfo.getSSID() == null) {
            return "";
        }

        // the SSID is hidden from the app: look it up among the configured networks
        if (this.wifiInfo.getSSID().equals("<unknown ssid>")) {
            List<WifiConfiguration> configuredNetworks = this.wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return "";
            }
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.networkId == this.wifiInfo.getNetworkId()) {
                    // A matching configuration with an empty SSID yields "".
                    if (!TextUtils.isEmpty(wifiConfiguration.SSID)) {
                        return wifiConfiguration.SSID.replace("\"", "");
                    }

                    return "";
                }
            }

            // Without a matching configuration, the placeholder <unknown ssid> is returned. It is
            // non-empty, so NetworkBinder counts it as a readable SSID.
            return this.wifiInfo.getSSID().replace("\"", "");
        }

        return this.wifiInfo.getSSID().replace("\"", "");
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
}
