package com.huawei.secoclient.util;

/**
 * Small string helpers.
 */
public class StringUtil {

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Path for AssetManager.open of a page given by its asset name ("privacy_policy_en.html").
     */
    public static String toAssetPath(String page) {
        return nullToEmpty(page);
    }
}
