package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store: one SharedPreferences file holds every key (the auto-login list, the
 * traffic counters, the agreement flag). The type of the default or of the value picks the getter
 * or putter: Long, Boolean or else String.
 */
public class PrefsUtil {

    private static final String FILE_NAME = "secoClientVpn_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the default's type, or the default when the key is not set.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    /**
     * Stores the value with the putter of its type.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
