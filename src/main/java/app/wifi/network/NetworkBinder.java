/*
 * Tracks a Wi-Fi network obtained through ConnectivityManager.requestNetwork and binds sockets to
 * it, so their traffic goes over Wi-Fi even when another network is the system default. One shared
 * instance is used: init must run with a context before bindSocket, because init stores the
 * context every other method reads and registers the callback that sets and clears the held
 * network. setNetwork, clearNetwork and bindSocket all synchronize on the instance, so a bind
 * cannot interleave with the callback swapping the network. Binding failures are posted to the
 * crash reporter rather than thrown.
 */
package app.wifi.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tencent.bugly.crashreport.CrashReport;

import java.net.Socket;
import java.util.concurrent.ExecutionException;

@RequiresApi(23)
public class NetworkBinder {
    /**
     * The Wi-Fi network from the latest accepted onAvailable, or null when none was accepted or it
     * was lost.
     */
    private Network network;
    private static NetworkBinder instance = new NetworkBinder();
    Context context;

    private NetworkBinder() {
    }

    /**
     * Builds the text attached to bind error reports: the active NetworkInfo string directly
     * followed by the SSID, with no separator.
     */
    private String describeNetwork() {
        String log = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            log += networkInfo.toString();
        }
        log += new WifiSsidHelper(context).getSsid();

        return log;
    }

    public static NetworkBinder getInstance() {
        return instance;
    }

    /**
     * Returns true only when a network is held, it still has NetworkInfo, the active network is
     * not Wi-Fi, and an SSID is readable.
     */
    private boolean isWifiBindable(Context context) {
        if (network == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetInfo = connectivityManager.getNetworkInfo(network);
        if (currentNetInfo == null) {
            return false;
        }
        // binding is only needed when the system's active network is not Wi-Fi
        NetworkInfo pNet = connectivityManager.getActiveNetworkInfo();
        if (pNet != null && pNet.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }

        // An empty SSID from WifiSsidHelper means Wi-Fi is off or no connection info is available,
        // so there is nothing to bind to.
        WifiSsidHelper wh = new WifiSsidHelper(context);
        String ssid = wh.getSsid();
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public synchronized void bindSocket(Socket socket) {
        try {
            Log.v("NetworkUtil", "bindSocket");
            if (isWifiBindable(context)) {
                network.bindSocket(socket);
                Log.v("NetworkUtil", "bindSocket success: network" + network + "+socket" + socket);
            }
        } catch (Exception e) {
            ExecutionException executionException = new ExecutionException("bindSocket error:" + describeNetwork(), e);
            CrashReport.setUserSceneTag(context, 138963);
            CrashReport.postCatchedException(executionException);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void init(Context context) {
        this.context = context;
        Log.v("NetworkUtil", "NetworkUtil initBindNet");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request asks only for the Wi-Fi transport, so the callbacks fire for Wi-Fi networks.
        NetworkRequest request = builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network net) {
                NetworkInfo currentNetInfo = connectivityManager.getNetworkInfo(net);
                if (currentNetInfo == null) {
                    return;
                }
                Log.v("NetworkUtil", "currentNetInfo:" + currentNetInfo.toString());
                WifiSsidHelper wh = new WifiSsidHelper(NetworkBinder.this.context);
                String ssid = wh.getSsid();
                Log.v("NetworkUtil", "requestNetwork onAvailable ssid:" + ssid);

                // The network is kept only if it reports TYPE_WIFI and an SSID is readable;
                // otherwise any previously held network is dropped.
                if (currentNetInfo.getType() == ConnectivityManager.TYPE_WIFI && ssid != null && !ssid.isEmpty()) {
                    setNetwork(net);
                } else {
                    setNetwork(null);
                }
            }

            @Override
            public void onLost(Network net) {
                Log.v("NetworkUtil", "onLost network");
                clearNetwork(net);
            }
        });
    }

    /**
     * Clears the held network only when the lost network equals it, so losing an older network
     * does not discard a newer one.
     */
    public synchronized void clearNetwork(Network net) {
        if (network != null) {
            if (network.equals(net)) {
                Log.v("NetworkUtil", "setNetwork=null");
                network = null;
            }
        }
    }

    public synchronized void setNetwork(Network network) {
        Log.v("NetworkUtil", "setNetwork:" + network);
        this.network = network;
    }
}
