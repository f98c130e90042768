/*
 * Checks that the help page opens from both the device control page and the device list, shows the
 * help_text string, and closes itself when its back button is pressed.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;

public class HelpActivityTest extends AppTest {

    /**
     * After the click, startNext opens the HelpActivity that the page asked for, so the cast to
     * HelpActivity fails if another screen was started.
     */
    private static void opensHelp(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        HelpActivity help = startNext(from);
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_tv)).getText().toString());
        help.findViewById(R.id.back_bt).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpOpensFromTheListAndTheControlPage() throws Exception {
        Intent control = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class);
        // An empty DeviceInfo is enough here, because the test only uses the help button and not
        // the device.
        control.putExtra("device", new DeviceInfo());
        opensHelp(start(control), R.id.action_help_bt);
        // A device is started and stored first, so the list opens with rows, as it would after a
        // finished search.
        startHeater(1);
        storeHeaterDevices();
        opensHelp(start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), R.id.help_bt);
    }
}
