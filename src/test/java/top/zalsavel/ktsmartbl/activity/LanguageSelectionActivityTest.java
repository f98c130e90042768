/*
 * Walks through the launcher's language page. Choosing an option previews the page's text and
 * layout direction in that language without storing the choice. Continue stores the choice and
 * opens StartActivity, and StartActivity's confirm opens MainActivity, both showing text in the
 * stored language.
 */
package top.zalsavel.ktsmartbl.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import top.zalsavel.ktsmartbl.AppTest;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class LanguageSelectionActivityTest extends AppTest {

    @Test
    public void chosenLanguageIsPreviewedStoredAndUsedByTheNextScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent opens LanguageSelectionActivity; start resolves the class
        // from the intent's component.
        LanguageSelectionActivity page = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        RadioGroup options = page.findViewById(R.id.language_options);
        TextView title = page.findViewById(R.id.language_title);
        // "zh" is checked because UiLanguage returns "zh" while no language has been stored.
        assertEquals(R.id.language_zh, options.getCheckedRadioButtonId());

        page.findViewById(R.id.language_ar).performClick();
        // The title changes as soon as the option is clicked, while the right-to-left direction
        // takes effect only as the main looper runs, so that part needs waitFor.
        assertEquals("اختر اللغة", title.getText().toString());
        View languagePage = page.findViewById(R.id.language_page);
        waitFor(() -> languagePage.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        page.findViewById(R.id.language_fr).performClick();
        assertEquals("Choisir une langue", title.getText().toString());
        assertEquals("Continuer", ((Button) page.findViewById(R.id.language_continue)).getText().toString());
        waitFor(() -> languagePage.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR);
        // Previewing French has not stored it; the stored language is still the default.
        assertEquals("zh", UiLanguage.getLanguage(app));

        page.findViewById(R.id.language_continue).performClick();
        // Only Continue writes the chosen language.
        assertEquals("fr", UiLanguage.getLanguage(app));
        StartActivity start = startNext(page);
        assertEquals("Configurer", ((Button) start.findViewById(R.id.confirm_bt)).getText().toString());
        // A device is started and stored so that MainActivity opens with a list of stored devices,
        // as after a search.
        startHeater(1);
        storeHeaterDevices();
        start.findViewById(R.id.confirm_bt).performClick();
        MainActivity main = startNext(start);
        assertEquals("Chercher des appareils", ((TextView) main.findViewById(R.id.update_bt)).getText().toString());
    }
}
