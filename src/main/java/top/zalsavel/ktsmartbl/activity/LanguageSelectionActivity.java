/*
 * Lets the user choose one of five language codes and previews the page's own texts in that
 * language as soon as an option is checked, without recreating the activity. The choice is kept in
 * selectedLanguage and carried across recreation through the saved-state bundle. It is written
 * through UiLanguage.setLanguage only when the continue button is pressed, after which
 * StartActivity is opened and this screen closes.
 */
package top.zalsavel.ktsmartbl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class LanguageSelectionActivity extends AppCompatActivity {
    private static final String STATE_LANGUAGE = "selected_ui_language";

    private String selectedLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiLanguage.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        // A fresh start shows the language that UiLanguage reports; after recreation the
        // unconfirmed choice is restored, falling back to the reported language if the key is
        // absent.
        selectedLanguage = savedInstanceState == null
                ? UiLanguage.getLanguage(this)
                : savedInstanceState.getString(STATE_LANGUAGE, UiLanguage.getLanguage(this));

        RadioGroup languages = findViewById(R.id.language_options);
        // The option is checked before the listener is attached, so this initial check does not
        // run the listener.
        languages.check(optionId(selectedLanguage));
        previewLanguage();

        languages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedLanguage = languageFor(checkedId);
                previewLanguage();
            }
        });

        findViewById(R.id.language_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiLanguage.setLanguage(LanguageSelectionActivity.this, selectedLanguage);
                startActivity(new Intent(LanguageSelectionActivity.this, StartActivity.class));
                finish();
            }
        });
    }

    private void previewLanguage() {
        // Texts are read from the context that UiLanguage.wrap returns for the chosen language, so
        // the labels change while the activity keeps its own context.
        Context localized = UiLanguage.wrap(this, selectedLanguage);
        ((TextView) findViewById(R.id.language_title)).setText(localized.getString(R.string.ui_language_title));
        ((TextView) findViewById(R.id.language_intro)).setText(localized.getString(R.string.ui_language_intro));
        ((TextView) findViewById(R.id.language_next_launch)).setText(localized.getString(R.string.ui_language_next_launch));
        ((Button) findViewById(R.id.language_continue)).setText(localized.getString(R.string.ui_language_continue));
        findViewById(R.id.language_logo).setContentDescription(localized.getString(R.string.ui_logo_description));

        // setLayoutDirection needs API 17; on older systems only the texts change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only "ar" turns the page right-to-left, and each child of the option group is given
            // the same direction one by one.
            int direction = "ar".equals(selectedLanguage) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            findViewById(R.id.language_page).setLayoutDirection(direction);
            RadioGroup languages = findViewById(R.id.language_options);
            for (int index = 0; index < languages.getChildCount(); index++) {
                languages.getChildAt(index).setLayoutDirection(direction);
            }
        }
    }

    /**
     * Any code other than the four listed, including null, checks the language_zh option;
     * languageFor maps ids back the same way, so the two functions stay inverse over the five
     * options.
     */
    private static int optionId(String language) {
        if ("en".equals(language)) {
            return R.id.language_en;
        }
        if ("fr".equals(language)) {
            return R.id.language_fr;
        }
        if ("es".equals(language)) {
            return R.id.language_es;
        }
        if ("ar".equals(language)) {
            return R.id.language_ar;
        }
        return R.id.language_zh;
    }

    private static String languageFor(int id) {
        if (id == R.id.language_en) {
            return "en";
        }
        if (id == R.id.language_fr) {
            return "fr";
        }
        if (id == R.id.language_es) {
            return "es";
        }
        if (id == R.id.language_ar) {
            return "ar";
        }
        return "zh";
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Keeps a choice that has not yet been confirmed through rotation or other recreation.
        state.putString(STATE_LANGUAGE, selectedLanguage);
        super.onSaveInstanceState(state);
    }
}
