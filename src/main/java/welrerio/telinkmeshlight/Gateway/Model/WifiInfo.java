/*
 * Turns a list of Android Wi-Fi scan results into serializable entries. Each entry holds the SSID
 * with its quote marks removed, an encryption label and the raw scan result. fromScanResults picks
 * the label by searching the capabilities string for fixed markers, and it passes the level and
 * auth type to setters that keep nothing.
 */
package welrerio.telinkmeshlight.Gateway.Model;

import android.net.wifi.ScanResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiInfo implements Serializable {


    private String ssid;
    private String encryption;
    private ScanResult scanResult;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }


    // The level is not stored.
    public void setLevel(int level) {
    }


    // The auth type is not stored.
    public void setAuthType(String authType) {
    }

    public static ArrayList<WifiInfo> fromScanResults(List<ScanResult> results) {
        ArrayList<WifiInfo> list = new ArrayList<>();
        for (ScanResult result: results) {
            // Every double-quote character is removed, not only the outer ones, so a network named
            // a"b is stored as ab.
            String ssid = result.SSID.replace("\"", "");

            WifiInfo wifiInfo = new WifiInfo();
            wifiInfo.setLevel(result.level);
            wifiInfo.setSsid(ssid);

            wifiInfo.setScanResult(result);
            String capabilities = result.capabilities;
            // WPA2-PSK is tested first because a mixed string such as
            // [WPA-PSK-CCMP][WPA2-PSK-CCMP] holds both markers; that example has no TKIP, so it is
            // labelled AES.
            if (capabilities.indexOf("WPA2-PSK") <0 ) {
                if (capabilities.indexOf("WPA-PSK")>=0){
                    wifiInfo.setAuthType("WPAPSK");
                    // Any TKIP text, even next to CCMP as in [WPA-PSK-TKIP+CCMP], gives TKIP;
                    // every other PSK network falls to AES.
                    if (capabilities.indexOf("TKIP") > -1) {
                        wifiInfo.setEncryption("TKIP");
                    } else {
                        wifiInfo.setEncryption("AES");
                    }
                }else {
                    // With no PSK marker the entry becomes WEP if that text appears and NONE
                    // otherwise, so an enterprise-only network such as [WPA2-EAP-CCMP] is also
                    // labelled NONE.
                    int wep = capabilities.indexOf("WEP");
                    wifiInfo.setAuthType("OPEN");
                    if (wep >= 0) {
                        wifiInfo.setEncryption("WEP");
                    } else {
                        wifiInfo.setEncryption("NONE");
                    }

                }
            } else {
                wifiInfo.setAuthType("WPA2PSK");
                if (capabilities.indexOf("TKIP") > -1) {
                    wifiInfo.setEncryption("TKIP");

                } else {
                    wifiInfo.setEncryption("AES");

                }

            }
            list.add(wifiInfo);
        }
        return list;
    }
}
