/*
 * Runs MainActivity over two stored HeaterController devices, with the first one already on. Tests
 * cover each row's power button, the switch for all devices, renaming a device by long press, and
 * deleting a row. Device states change on the device threads and the list redraws through the main
 * looper, so checks of states and images go through waitFor; checks of the store are made
 * directly.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import heater.HeaterController;
import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.R;

public class MainActivityDevicesTest extends AppTest {
    private MainActivity main;
    /**
     * These are rows 0 and 1, because stored() and the list both put them in address order; the
     * second device's address is 127.0.0.2.
     */
    private HeaterController.Device first, second;

    @Before
    public void listStoredDevices() throws Exception {
        startHeater(2);
        first = heater.devices.get(0);
        second = heater.devices.get(1);
        // The first device is set on before its row is stored, so the two rows start in different
        // states.
        first.on = true;
        storeHeaterDevices();
        main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits until both rows are laid out before any test touches them.
        waitFor(() -> nameOf(main, 1) != null);
    }

    private int actionImage(int position) {
        return imageOf(row(main, position).findViewById(R.id.device_action_bt));
    }

    @Test
    public void rowsShowEachDevicesStateAndSwitchIt() throws Exception {
        // the icon shows what a tap does: "off" while the device is on
        waitFor(() -> actionImage(0) == R.mipmap.off && actionImage(1) == R.mipmap.on);

        row(main, 1).findViewById(R.id.device_action_bt).performClick();
        // Tapping the second row's button turns that device on, and its icon then changes to off.
        waitFor(() -> second.on && actionImage(1) == R.mipmap.off);
        row(main, 0).findViewById(R.id.device_action_bt).performClick();
        waitFor(() -> !first.on && actionImage(0) == R.mipmap.on);
    }

    @Test
    public void allDevicesSwitchTurnsAllOnThenAllOff() throws Exception {
        View allSwitch = main.findViewById(R.id.devices_switch_bt);
        // Both devices now start off, so the first press of the all-devices switch has to turn
        // both on.
        first.on = false;
        allSwitch.performClick();
        waitFor(() -> first.on && second.on);
        // With every device on, the switch's icon changes from start_all_on to start_all_off, and
        // back again after the second press.
        assertEquals(R.mipmap.start_all_off, imageOf(allSwitch));
        allSwitch.performClick();
        waitFor(() -> !first.on && !second.on);
        assertEquals(R.mipmap.start_all_on, imageOf(allSwitch));
    }

    @Test
    public void longPressRenamesTheStoredDevice() throws Exception {
        ListView list = main.findViewById(R.id.listview);
        // Calls the list's long-click listener directly for row 0, the same call a long press
        // would make.
        list.getOnItemLongClickListener().onItemLongClick(list, row(main, 0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the AppCompat custom panel and starts with the name
        // that row 0 shows.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("5ccf7f000001", name.getText().toString());
        name.setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Kitchen".equals(nameOf(main, 0)));
        // The new name is saved as the stored row's alias, not just shown in the list.
        assertEquals("Kitchen", stored().get(0).getAlias());
    }

    @Test
    public void deleteButtonRemovesTheStoredDevice() throws Exception {
        row(main, 0).findViewById(R.id.device_delete_bt).performClick();
        // The store has already lost the row when the click returns; the list drops the row only
        // after the looper runs, so that check waits.
        assertEquals(1, stored().size());
        assertEquals("127.0.0.2", stored().get(0).getInetAddress());
        waitFor(() -> nameOf(main, 1) == null && "5ccf7f000002".equals(nameOf(main, 0)));
    }
}
