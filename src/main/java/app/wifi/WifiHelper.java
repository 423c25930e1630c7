/*
 * Reads the device's current Wi-Fi connection and scan results through WifiManager. The
 * constructor captures the connection info once, and the getters derive BSSID, IP address, SSID
 * and band from that snapshot without refreshing it. Scan results come from startScan, which must
 * run before getSortedScanResults or hasSsidIn24GHz, since only startScan fills scanResults. SSIDs
 * are returned with double quotes removed. When the system hides the SSID, it is looked up among
 * the configured networks by network id.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiHelper {

    /**
     * Set once in the constructor and never reassigned, so every getter sees the connection as it
     * was at construction time.
     */
    private WifiInfo connectionInfo;
    private WifiManager wifiManager;
    /**
     * Null until startScan runs, and sorted in place by getSortedScanResults.
     */
    private List<ScanResult> scanResults;

    public WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = this.wifiManager.getConnectionInfo();
    }

    /**
     * Band check on the channel frequency in MHz, with both bounds exclusive: 2412 gives true,
     * while 2400 and 2500 give false.
     */
    public static boolean is2GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    public String getBssid() {
        WifiInfo wifiInfo = this.connectionInfo;
        if (wifiInfo == null) {
            // "NULL" marks a missing connection snapshot, which callers can tell apart from a
            // connection that reports no BSSID ("").
            return "NULL";
        }
        String bssid = wifiInfo.getBSSID();
        if (bssid == null) {
            return "";
        }
        // Strips only one enclosing pair of double quotes, so "ab" in quotes becomes ab, while a
        // value quoted on one side only is returned unchanged.
        return (bssid.startsWith("\"") && bssid.endsWith("\"")) ? bssid.substring(1, bssid.length() - 1) : bssid;
    }

    public int getIpAddress() {
        WifiInfo wifiInfo = this.connectionInfo;
        if (wifiInfo == null) {
            // Without a connection snapshot the address is reported as 0.
            return 0;
        }
        return wifiInfo.getIpAddress();
    }

    public String getSsid() {
        // When Wi-Fi is off, the result is "" whatever the snapshot holds.
        if (!isWifiEnabled()) {
            return "";
        }
        WifiInfo wifiInfo = this.connectionInfo;
        if (wifiInfo == null) {
            return "";
        }
        if (wifiInfo.getSSID() == null) {
            return "";
        }

        // the SSID is hidden from the app: look it up among the configured networks
        if (this.connectionInfo.getSSID().equals("<unknown ssid>")) {
            List<WifiConfiguration> configuredNetworks = this.wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return "";
            }
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.networkId == this.connectionInfo.getNetworkId()) {
                    // replace removes every double quote, so a stored SSID of "Home" in quotes
                    // comes back as Home.
                    return wifiConfiguration.SSID == null ? "" : wifiConfiguration.SSID.replace("\"", "");
                }
            }

            // No configured network has the current id, so the placeholder itself, <unknown ssid>,
            // is returned.
            return this.connectionInfo.getSSID().replace("\"", "");
        }

        return this.connectionInfo.getSSID().replace("\"", "");
    }

    public List<ScanResult> getSortedScanResults() {
        // Sorts the shared list in place, so later readers also see it strongest first.
        Collections.sort(this.scanResults, new LevelComparator());
        return this.scanResults;
    }

    public void startScan() {
        // startScan only asks the system for a scan; getScanResults returns whatever results the
        // system currently holds, which may come from an earlier scan.
        this.wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        this.wifiManager.getConfiguredNetworks();
    }

    public WifiInfo getConnectionInfo() {
        return this.connectionInfo;
    }

    public boolean hasSsidIn24GHz(String ssid) {
        for (ScanResult scanResult : getSortedScanResults()) {
            // The match ignores quotes and case and needs a 2.4 GHz frequency, e.g. SSID Home at
            // 2437 MHz matches "home", but the same SSID at 5180 MHz does not.
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.replace("\"", "").equalsIgnoreCase(ssid) && is2GHz(scanResult.frequency)) {
                return true;
            }
        }
        return false;
    }

    public boolean is5GHz() {
        boolean result = true;
        WifiInfo wifiInfo = this.connectionInfo;
        if (wifiInfo == null) {
            return true;
        }
        // getFrequency is only available from Lollipop on, so older devices always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Only frequencies strictly between 4900 and 5900 MHz count as 5 GHz, e.g. 5180 gives true
        // and 2437 gives false.
        if (wifiInfo.getFrequency() <= 4900 || this.connectionInfo.getFrequency() >= 5900) {
            result = false;
        }
        return result;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    // strongest signal first
    public class LevelComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult first, ScanResult second) {
            // Levels are negative dBm, so compare(-40, -70) = -30 puts the -40 network first.
            return second.level - first.level;
        }
    }

}
