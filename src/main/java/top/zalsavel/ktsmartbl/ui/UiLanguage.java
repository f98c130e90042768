package top.zalsavel.ktsmartbl.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The UI language the user chose ("zh", "en", "fr", "es" or "ar"; "zh" until one is stored), and
 * contexts whose resources are in it.
 */
public class UiLanguage {
    private static final String PREFERENCES = "ui_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "zh";

    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The context in the stored language.
     */
    public static Context wrap(Context context) {
        return wrap(context, getLanguage(context));
    }

    /**
     * A context whose configuration carries the language's locale and its layout direction
     * (right to left for "ar").
     */
    public static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
