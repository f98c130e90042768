package top.zalsavel.ktsmartbl.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.utils.SharedPreferencesUtils;

/**
 * Wi-Fi set-up: takes the SSID and BSSID of the Wi-Fi the phone is on, the typed password and the
 * expected device count, stores them for MainActivity's search and opens MainActivity.
 */
public class StartActivity extends BaseActivity {

    private String ssid = "";
    private String bssid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // The SSID comes quoted when it reads as UTF-8 text.
            ssid = wifiInfo.getSSID().replaceAll("^\"|\"$", "");
            bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
        }
        ((TextView) findViewById(R.id.ssid_tv)).setText(ssid);

        final EditText password_et = findViewById(R.id.password_et);
        final EditText device_count_et = findViewById(R.id.device_count_et);
        findViewById(R.id.confirm_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils.setParam(StartActivity.this, "ssid", ssid);
                SharedPreferencesUtils.setParam(StartActivity.this, "bssid", bssid);
                SharedPreferencesUtils.setParam(StartActivity.this, "passwd", password_et.getText().toString());
                SharedPreferencesUtils.setParam(StartActivity.this, "deviceCount", device_count_et.getText().toString().trim());
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
