package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store: one SharedPreferences file holds every key (the auto-login list, the
 * traffic counters, the agreement flag). The type of the default or of the value picks the getter
 * or putter: String, Integer, Long, Boolean or Float.
 */
public class PrefsUtil {

    private static final String FILE_NAME = "secoClientVpn_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the default's type, or the default when the key is not set.
     * With a default of any other type (or null) the stored value is returned as it is, or the
     * default when nothing is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Stores the value with the putter of its type; any other value is stored as its text, and
     * null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
