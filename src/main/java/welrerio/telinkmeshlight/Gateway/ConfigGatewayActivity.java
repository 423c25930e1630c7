package welrerio.telinkmeshlight.Gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import app.wifi.WifiHelper;
import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.Common.PrefsManager;

/**
 * Asks for the Wi-Fi the gateway joins: the phone's current network, with the password saved by
 * an earlier setup ("SSID_" + name). The "type" extra (777 BLE, 888 EspTouch, 999 AP) goes on to
 * SearchGatewayActivity.
 */
public class ConfigGatewayActivity extends ActivityBase {
    private EditText et_ssid;
    private EditText et_password;
    private String bssid;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_gateway);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        et_ssid = findViewById(R.id.et_ssid);
        et_password = findViewById(R.id.et_password);

        WifiHelper wifiHelper = new WifiHelper(this);
        String ssid = wifiHelper.getSsid();
        // Without location access Android hides the BSSID behind this placeholder.
        bssid = TextUtils.isEmpty(wifiHelper.getBssid()) || wifiHelper.getBssid().equals("NULL") ? "02:00:00:00:00:00" : wifiHelper.getBssid();
        et_ssid.setText(ssid);
        et_password.setText(PrefsManager.getInstance().getString("SSID_" + ssid, ""));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        Intent intent = new Intent(this, SearchGatewayActivity.class);
        intent.putExtra("ssid", et_ssid.getText().toString());
        intent.putExtra("bssid", bssid);
        intent.putExtra("password", et_password.getText().toString());
        intent.putExtra("type", getIntent().getIntExtra("type", 888));
        startActivity(intent);
        finish();
    }
}
