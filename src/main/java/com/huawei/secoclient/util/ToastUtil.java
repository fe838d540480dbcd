/*
 * Wraps Toast.makeText with LENGTH_SHORT, for either a string resource id or ready text, and shows
 * the toast at once.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
