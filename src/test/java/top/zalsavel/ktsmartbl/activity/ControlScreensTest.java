/*
 * Drives DeviceControlActivity, IndoorHeatingSetActivity and TimingActivity against one
 * HeaterController device on loopback. Each screen is opened with an intent whose "device" extra
 * carries the device's BSSID and a host. Each test first uses waitFor until the screen shows what
 * the device reported, because the answers arrive on other threads and reach the views through the
 * main looper. It then presses controls and checks either the device's fields or the activity that
 * the screen asked to start.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import heater.HeaterController;
import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;

public class ControlScreensTest extends AppTest {
    /**
     * Holds the only device that startHeater(1) runs; it is created anew before each test and
     * closed by AppTest after it.
     */
    private HeaterController.Device device;

    @Before
    public void startDevice() throws Exception {
        device = startHeater(1).devices.get(0);
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, device.address.getHostAddress());
    }

    /**
     * The host is passed in separately from the BSSID, so a host with nothing behind it opens the
     * screen with no answers at all, which is how the timer test gets a non-answering device.
     */
    private <T extends Activity> T open(Class<T> screen, String host) throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBssid(device.getBssid());
        deviceInfo.setInetAddress(host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("device", deviceInfo);
        return start(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void controlPageShowsLevelsAndDrivesFlameLockAndPower() throws Exception {
        DeviceControlActivity control = open(DeviceControlActivity.class);
        // The tank images are asserted right after, without waiting, so they must already be set
        // by the time the temperature image reaches temp_progress2.
        waitFor(() -> imageOf(control.findViewById(R.id.temperature_iv)) == R.mipmap.temp_progress2);
        assertEquals(R.mipmap.progress8, imageOf(control.findViewById(R.id.in_tank_iv)));
        assertEquals(R.mipmap.progress5, imageOf(control.findViewById(R.id.out_tank_iv)));

        // each reply comes in order, so the flame's status answer shows the lock's answer is in
        control.findViewById(R.id.action_lock_set_bt).performClick();
        // This press is sent after the lock press; when the image changes to temp_progress2_1, the
        // add answer has arrived and the lock is already on the device.
        control.findViewById(R.id.action_add_bt).performClick();
        waitFor(() -> imageOf(control.findViewById(R.id.temperature_iv)) == R.mipmap.temp_progress2_1);
        assertTrue(device.locked);

        // The second lock press unlocks, and the switch press powers on; the image returning to
        // temp_progress2 after the reduce press shows that both earlier replies are in.
        control.findViewById(R.id.action_lock_set_bt).performClick();
        control.findViewById(R.id.action_switch_set_bt).performClick();
        control.findViewById(R.id.action_reduce_bt).performClick();
        waitFor(() -> imageOf(control.findViewById(R.id.temperature_iv)) == R.mipmap.temp_progress2);
        assertFalse(device.locked);
        assertTrue(device.on);

        control.findViewById(R.id.action_switch_set_bt).performClick();
        // The power change happens on the device's side, so the test waits for it rather than
        // asserting it directly.
        waitFor(() -> !device.on);

        // startNext only starts the activity the page asked for, so the control page stays live
        // and its next button can still be pressed.
        control.findViewById(R.id.action_temp_set_bt).performClick();
        assertTrue(startNext(control) instanceof IndoorHeatingSetActivity);
        control.findViewById(R.id.action_time_set_bt).performClick();
        assertTrue(startNext(control) instanceof TimingActivity);
    }

    @Test
    public void heatingPageShowsTheDevicesTemperaturesAndSendsTheTypedOnes() throws Exception {
        IndoorHeatingSetActivity heating = open(IndoorHeatingSetActivity.class);
        // 15 and 25 are the device's own starting values, and the fields fill only once its answer
        // arrives.
        waitFor(() -> text(heating, R.id.minimum_power_up_temp_et).equals("15"));
        assertEquals("25", text(heating, R.id.highest_shutdown_temp_et));
        assertEquals(R.mipmap.switch_on, imageOf(heating.findViewById(R.id.switch_iv)));

        // an empty field sends nothing
        ((EditText) heating.findViewById(R.id.minimum_power_up_temp_et)).setText("");
        // With the power-up field empty, the press sends nothing, so the icon still shows
        // switch_on.
        heating.findViewById(R.id.switch_iv).performClick();
        assertEquals(R.mipmap.switch_on, imageOf(heating.findViewById(R.id.switch_iv)));

        ((EditText) heating.findViewById(R.id.minimum_power_up_temp_et)).setText("18");
        ((EditText) heating.findViewById(R.id.highest_shutdown_temp_et)).setText("28");
        heating.findViewById(R.id.switch_iv).performClick();
        // The device now holds the typed 18 and 28, and the icon has changed from switch_on to
        // switch_off.
        waitFor(() -> device.heatingOn);
        assertEquals(18, device.powerUpTemp);
        assertEquals(28, device.shutdownTemp);
        assertEquals(R.mipmap.switch_off, imageOf(heating.findViewById(R.id.switch_iv)));
    }

    /** Opens the start-up date picker and checks that it shows the date that the fields show. */
    private static DatePickerDialog openStartupDatePicker(TimingActivity timing) {
        timing.findViewById(R.id.kj_day_tv).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months count from 0, so 1 is added before comparing with the month field.
        assertEquals(text(timing, R.id.kj_year_tv) + "-" + text(timing, R.id.kj_month_tv) + "-" + text(timing, R.id.kj_day_tv),
                picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
        return dialog;
    }

    @Test
    public void timerPageSendsTheClockShowsAndStoresTimers() throws Exception {
        // a device that does not answer: the fields show today's date
        openStartupDatePicker(open(TimingActivity.class, "127.0.0.99")).dismiss();

        // As the assertions below read it back, byte 0 is the flag that checks the switch and
        // bytes 1 and 2 are the year (0x07 × 256 + 0xEA = 2026), followed by month, day, hour and
        // minute: 24 December at 07:30.
        device.startupTimer = new byte[]{1, 0x07, (byte) 0xEA, 12, 24, 7, 30};
        // The shutdown timer starts with flag 0, so its switch is unchecked, on 25 December at
        // 22:15.
        device.shutdownTimer = new byte[]{0, 0x07, (byte) 0xEA, 12, 25, 22, 15};
        TimingActivity timing = open(TimingActivity.class);
        Switch kj = timing.findViewById(R.id.kj_switch), gj = timing.findViewById(R.id.gj_switch);
        // The start-up switch is checked only once the device's timers have reached the screen; by
        // then a seven-byte clock has been sent to the device.
        waitFor(kj::isChecked);
        assertEquals(7, device.clock.length);
        assertFalse(gj.isChecked());
        assertEquals("2026", text(timing, R.id.kj_year_tv));
        assertEquals("12", text(timing, R.id.kj_month_tv));
        assertEquals("24", text(timing, R.id.kj_day_tv));
        assertEquals("25", text(timing, R.id.gj_day_tv));
        TimePicker gjTime = timing.findViewById(R.id.gj_TimePicker);
        assertEquals(22, (int) gjTime.getCurrentHour());
        assertEquals(15, (int) gjTime.getCurrentMinute());

        // each answer writes the device's timers back into the fields: a cleared field tells
        // when it is in
        gj.setChecked(true);
        ((TextView) timing.findViewById(R.id.gj_day_tv)).setText("");
        // When 25 reappears in the cleared field, the answer to the switch change is in, and only
        // the flag byte of the shutdown timer has changed.
        waitFor(() -> text(timing, R.id.gj_day_tv).equals("25"));
        assertArrayEquals(new byte[]{1, 0x07, (byte) 0xEA, 12, 25, 22, 15}, device.shutdownTimer);

        kj.setChecked(false);
        ((TextView) timing.findViewById(R.id.kj_day_tv)).setText("");
        waitFor(() -> text(timing, R.id.kj_day_tv).equals("24"));
        // Turning the start-up switch off clears only its flag byte, leaving the date and time as
        // they were.
        assertEquals(0, device.startupTimer[0]);
        DatePickerDialog datePicker = openStartupDatePicker(timing);
        // Month 0 is January, so once the positive button applies the date, the month field reads
        // "1".
        datePicker.updateDate(2027, 0, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(timing, R.id.kj_month_tv).equals("1"));
        kj.setChecked(true);
        waitFor(() -> device.startupTimer[0] == 1);
        // 0x07EB is 2027; month 1 and day 5 come from the picker, while the time 07:30 is kept
        // from the device's timer.
        assertArrayEquals(new byte[]{1, 0x07, (byte) 0xEB, 1, 5, 7, 30}, device.startupTimer);
    }
}
