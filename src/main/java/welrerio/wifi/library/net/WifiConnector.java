package welrerio.wifi.library.net;

import android.net.wifi.ScanResult;

/**
 * Joins a Wi-Fi network; WifiConnectUtils does it through saved configurations and
 * Android10WifiConnector through a network request.
 */
public interface WifiConnector {
    void setListener(WifiConnectUtils.WifiConnectCallback callback);

    void removeSavedNetwork(String ssid);

    void connect(ScanResult scanResult, String password);
}
