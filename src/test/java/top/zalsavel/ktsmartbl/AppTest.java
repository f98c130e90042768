package top.zalsavel.ktsmartbl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import heater.HeaterController;
import top.zalsavel.ktsmartbl.bean.BLDevice;
import top.zalsavel.ktsmartbl.client.ClientManager;
import top.zalsavel.ktsmartbl.gen.BLDeviceDao;

/**
 * Runs the app under Robolectric with the real BLApplication, beside the heater controller
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected HeaterController heater;

    @After
    public void closeLinks() {
        ClientManager.getInstance().closeAllClient();
        ClientManager.clientManager = null;
        if (heater != null) {
            heater.close();
        }
    }

    protected HeaterController startHeater(int count) throws IOException {
        heater = new HeaterController(count);
        heater.startDevices();
        return heater;
    }

    /** Stores one row for each of the stand-in's devices, as a finished search leaves them. */
    protected void storeHeaterDevices() {
        for (HeaterController.Device device : heater.devices) {
            BLApplication.getDaoSession().getBLDeviceDao().insert(
                    new BLDevice(null, device.getBssid(), device.address.getHostAddress(), false, ""));
        }
    }

    /** The stored devices as the store now holds them, by IP address. */
    protected static List<BLDevice> stored() {
        BLDeviceDao dao = BLApplication.getDaoSession().getBLDeviceDao();
        dao.detachAll();
        return dao.queryBuilder().orderAsc(BLDeviceDao.Properties.InetAddress).list();
    }

    /** The row views of MainActivity's list, once it shows them. */
    protected static View row(Activity main, int position) {
        ListView list = main.findViewById(R.id.listview);
        return list.getChildAt(position);
    }

    /** The name a row of MainActivity's list shows, null while the row is not laid out. */
    protected static String nameOf(Activity main, int position) {
        View row = row(main, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.device_name_tv)).getText().toString();
    }

    /** The mipmap an ImageView shows. */
    protected static int imageOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper, a tenth of a second of its clock at a time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(10000, condition);
    }

    protected static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
