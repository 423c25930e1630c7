/*
 * Sends the home Wi-Fi details to the gateway in AP mode and returns the IP the gateway reports.
 * The button runs sendWifi, which finds the router address of the phone's current network and
 * reads the SSID and password from the launching intent. A worker thread then connects, sends the
 * packet and parses the reply. The UI thread either shows the failure text or finishes with the
 * result.
 */
package welrerio.telinkmeshlight.Gateway;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import app.wifi.tcp.LedCommandClient;
import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.Gateway.checksum.NetAddressUtils;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;

/**
 * AP mode: with the phone on the gateway's own Wi-Fi, the home Wi-Fi name and password go to the
 * gateway (the network's router address) on TCP port 5577, and its reply gives the IP it gets at
 * home, returned as the "ip" extra.
 */
public class ApConfigGatewayActivity extends ActivityBase {
    private TextView tv_status;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ap_config_gateway);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        tv_status = findViewById(R.id.tv_status);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> sendWifi());
    }

    private void sendWifi() {
        tv_status.setText(getString(R.string.search_gateway_step1));
        // DhcpInfo.gateway holds the IPv4 address in little-endian order, so its lowest byte is
        // the first octet. A router a.b.c.d is stored as d<<24 | c<<16 | b<<8 | a.
        int gateway = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo().gateway;
        // The four shifted bytes put the octets back in a.b.c.d order. The dotted text of that
        // address is the TCP host.
        String host = NetAddressUtils.bytesToIp(new byte[]{(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)}, 0, 4).getHostAddress();
        String ssid = getIntent().getStringExtra("ssid");
        String password = getIntent().getStringExtra("password");
        // Android does not allow network I/O on the main thread, so connect and request run here.
        new Thread(() -> {
            String ip = null;
            LedCommandClient tcpClient = new LedCommandClient(host, true);
            try {
                // A request is sent only after the connect succeeds. Otherwise ip stays null and
                // the attempt counts as a failure.
                if (tcpClient.connect(5577))
                    ip = PacketCodec.parseResponse(tcpClient.request(PacketCodec.buildWifiConfigPacket(ssid, password)));
            } catch (Exception e) {
                // Any exception from connect, request or parsing leaves ip null, which the UI
                // treats as a failure.
                e.printStackTrace();
            }
            // The client is closed on every path, including after a failed connect or a thrown
            // exception.
            tcpClient.close();
            // The lambda below needs an effectively final copy, because ip is reassigned above.
            String result = ip;
            runOnUiThread(() -> {
                // A null or empty reply both count as failure. The screen stays open, so the user
                // can press confirm again.
                if (TextUtils.isEmpty(result)) {
                    tv_status.setText(getString(R.string.search_gateway_step1_fail));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("ip", result));
                    finish();
                }
            });
        }).start();
    }
}
