package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language indexes as saved in SharedPreferences "language" / "languageIndex": 1 Chinese,
 * 2 English, 0 (nothing saved) or 3 automatic, which follows the system locale.
 */
public class LanguageUtil {

    /**
     * Resolves a saved index to 1 (Chinese) or 2 (English). 0 and 3 give 1 when the system
     * language is Chinese and 2 otherwise; any other value counts as English. The system locale is
     * read from the system resources, which the app's own locale changes do not touch, so the
     * context is not needed for it.
     */
    public static int getLanguageIndex(int saved, Context context) {
        if (saved == 1) {
            return 1;
        }
        if (saved == 0 || saved == 3) {
            Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            return "zh".equals(systemLocale.getLanguage()) ? 1 : 2;
        }
        return 2;
    }

    /**
     * Sets the locale of the resolved language on the context's resources and the application's,
     * so strings loaded afterwards come in that language. Returns the resolved index.
     */
    public static int applyLanguage(int saved, Context context) {
        int index = getLanguageIndex(saved, context);
        Locale locale = index == 1 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
        return index;
    }

    /**
     * Applies the index saved in SharedPreferences "language" / "languageIndex" (0 when none).
     */
    public static int applyLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        return applyLanguage(preferences.getInt("languageIndex", 0), context);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
