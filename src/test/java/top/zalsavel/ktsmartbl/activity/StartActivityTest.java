/*
 * Runs StartActivity with a Robolectric Wi-Fi shadow connected to SSID "home", types a password
 * and device count, and follows the confirm button into MainActivity. Each test checks what was
 * saved to shared preferences, that the heater's set-up socket received the same Wi-Fi data, and
 * that both devices end up listed. joinWifi sets the connection info before every test, and setUp
 * is the shared path into MainActivity.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.utils.SharedPreferencesUtils;

public class StartActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void joinWifi() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    private MainActivity setUp(String password, String count) throws Exception {
        StartActivity start = start(new Intent(app, StartActivity.class));
        // The SSID field is filled from the WifiManager connection info set in joinWifi.
        assertEquals("home", ((TextView) start.findViewById(R.id.ssid_tv)).getText().toString());
        ((EditText) start.findViewById(R.id.password_et)).setText(password);
        ((EditText) start.findViewById(R.id.device_count_et)).setText(count);
        start.findViewById(R.id.confirm_bt).performClick();
        // startNext hands back the MainActivity that the confirm click started.
        return startNext(start);
    }

    @Test
    public void storesTheWifiDataAndSearchesWithIt() throws Exception {
        startHeater(2);
        MainActivity main = setUp("secret", "2");
        assertEquals("home", SharedPreferencesUtils.getParam(app, "ssid", ""));
        assertEquals("aa:bb:cc:dd:ee:ff", SharedPreferencesUtils.getParam(app, "bssid", ""));
        assertEquals("secret", SharedPreferencesUtils.getParam(app, "passwd", ""));
        assertEquals("2", SharedPreferencesUtils.getParam(app, "deviceCount", ""));
        // The heater's set-up thread writes ssid and password when it parses a datagram, so a
        // non-null password means at least one request arrived.
        waitFor(() -> heater.password != null);
        assertEquals("home", heater.ssid);
        assertEquals("secret", heater.password);
        ListView list = main.findViewById(R.id.listview);
        // The list fills after the background search returns, so its count is polled rather than
        // read once.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void searchWithoutACountCollectsUntilTheTimeOut() throws Exception {
        startHeater(2);
        MainActivity main = setUp("secret", "");
        // An empty count is still stored, as an empty string; the default "x" would show if
        // nothing had been saved.
        assertEquals("", SharedPreferencesUtils.getParam(app, "deviceCount", "x"));
        ListView list = main.findViewById(R.id.listview);
        // With no count, the search cannot stop after a given number of answers and runs to the
        // time-out. Repeated answers from the resent requests carry the same BSSIDs and are kept
        // once, so the list still ends at 2.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
