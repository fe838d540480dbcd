package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean switches kept in a SharedPreferences file of their own, named by the caller.
 */
public class PrefStore {

    private final SharedPreferences preferences;

    private PrefStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns a store on the preference file of the given name.
     */
    public static PrefStore getInstance(Context context, String name) {
        return new PrefStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * False when the key was never stored.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
