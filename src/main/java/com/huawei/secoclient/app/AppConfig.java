package com.huawei.secoclient.app;

import android.content.Context;

import com.leagsoft.uniconnect.R;

/**
 * App-wide settings: the log folder (set by VpnApp when the app starts) and the texts that follow
 * the chosen language.
 */
public class AppConfig {
    /**
     * Folder the log files are written to; it ends with File.separator. The feedback screen zips
     * it.
     */
    public static String logDir;

    private static final AppConfig instance = new AppConfig();

    /**
     * Subject and chooser title of the feedback report, in the current language.
     */
    public String shareTitle;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Reloads the language-dependent texts; the context must already carry the new language.
     */
    public static void onLanguageChanged(Context context) {
        instance.shareTitle = context.getString(R.string.base_share_title);
    }
}
