/*
 * Drives MainActivity under Robolectric with shared preferences already holding Wi-Fi data, as if
 * StartActivity had saved it. It checks three things: a search lists and stores each found device
 * once, a later search keeps an alias, and empty, cancelled and failed searches are reported. The
 * @Before fills the preferences for every test. The @After undoes the system properties that
 * single tests change.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.BLApplication;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.BLDevice;
import top.zalsavel.ktsmartbl.utils.SharedPreferencesUtils;

public class MainActivitySearchTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeWifiData() {
        SharedPreferencesUtils.setParam(app, "ssid", "home");
        SharedPreferencesUtils.setParam(app, "bssid", "aa:bb:cc:dd:ee:ff");
        SharedPreferencesUtils.setParam(app, "passwd", "secret");
        SharedPreferencesUtils.setParam(app, "deviceCount", "2");
    }

    @After
    public void restoreSettings() {
        // Clearing esptouch.port lets the set-up senders and receivers fall back to port 7001
        // again. The time-out goes back to 2000 ms because the cancel test raises it to 60000.
        System.clearProperty("esptouch.port");
        System.setProperty("esptouch.timeout", "2000");
    }

    @Test
    public void foundDevicesAreListedAndStoredOnce() throws Exception {
        startHeater(2);
        MainActivity main = start(new Intent(app, MainActivity.class));
        // The search runs off the main thread, so the test polls until the second row has a name
        // before asserting.
        waitFor(() -> nameOf(main, 1) != null);
        // Heater device i has BSSID 5c:cf:7f:00:00:0i and address 127.0.0.i, so a row without an
        // alias shows the BSSID's twelve hex digits and the second stored device is 127.0.0.2.
        assertEquals("5ccf7f000001", nameOf(main, 0));
        assertEquals("5ccf7f000002", nameOf(main, 1));
        assertEquals(2, stored().size());
        assertEquals("127.0.0.2", stored().get(1).getInetAddress());

        BLDevice first = stored().get(0);
        // The alias is written straight through the DAO before searching again. The next asserts
        // require that the new search neither adds the same two BSSIDs a second time nor
        // overwrites the alias.
        first.setAlias("Kitchen");
        BLApplication.getDaoSession().getBLDeviceDao().update(first);
        main.findViewById(R.id.update_bt).performClick();
        // Clicking update shows a progress dialog; it is dismissed when that search ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, stored().size());
        assertEquals("Kitchen", stored().get(0).getAlias());
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getCount());

        // A fresh activity reads the stored devices, so the first row must now show the alias
        // instead of the BSSID.
        MainActivity again = start(new Intent(app, MainActivity.class));
        waitFor(() -> nameOf(again, 1) != null);
        assertEquals("Kitchen", nameOf(again, 0));
        assertEquals("5ccf7f000002", nameOf(again, 1));
    }

    @Test
    public void searchThatFindsNothingOrIsCancelledSaysSo() throws Exception {
        // No heater is started here, so nothing answers the set-up datagram and the search ends at
        // its time-out with a single toast.
        MainActivity main = start(new Intent(app, MainActivity.class));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.no_device_found), ShadowToast.getTextOfLatestToast());

        // The longer time-out keeps the second search running while its dialog's cancel button is
        // clicked. A cancelled search must give the same no-device toast and store nothing.
        System.setProperty("esptouch.timeout", "60000");
        main.findViewById(R.id.update_bt).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.no_device_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
    }

    @Test
    public void failedSearchShowsADialog() throws Exception {
        // Port 0 makes the search fail outright instead of timing out, which must end in the
        // search_task_failed dialog rather than a toast.
        System.setProperty("esptouch.port", "0");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Waits until the progress dialog is no longer the latest dialog, meaning the result
        // dialog replaced it.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(main.getString(R.string.search_task_failed),
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
    }
}
