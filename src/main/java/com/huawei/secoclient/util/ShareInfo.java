package com.huawei.secoclient.util;

import android.content.Context;
import android.os.Build;

import com.leagsoft.uniconnect.R;

/**
 * Subject and body of the fault-report share.
 */
public class ShareInfo {

    /**
     * Body naming the app version and the device, e.g. "... version 1.0 ... Device: Acme X1,
     * Android 9.".
     */
    public static String getShareText(Context context) {
        return context.getString(R.string.util_share_text, LogCollector.getVersionName(context),
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * The app name followed by the feedback title.
     */
    public static String getShareSubject(Context context) {
        return context.getString(R.string.app_name) + " " + context.getString(R.string.feedback);
    }
}
