package com.huawei.secoclient.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson conversions; JSON field names are the Java field names.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for null, empty or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return clazz.cast(fromJson(json, (Type) clazz));
    }

    /**
     * Generic form for a TypeToken type such as a list of models; callers cast the result.
     * Returns null for null, empty or malformed JSON.
     */
    public static Object fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.logError("JsonUtil", "bad json for " + type + ": " + e);
            return null;
        }
    }
}
