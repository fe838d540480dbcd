package com.huawei.secoclient.util;

/**
 * Small string helpers.
 */
public class StringUtil {

    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Path for AssetManager.open of a page given by its asset name ("privacy_policy_en.html") or
     * by its asset URL ("file:///android_asset/privacy_policy_en.html"): the URL prefix is
     * dropped, a plain name stays as it is.
     */
    public static String toAssetPath(String page) {
        String path = nullToEmpty(page);
        if (path.startsWith(ASSET_URL_PREFIX)) {
            path = path.substring(ASSET_URL_PREFIX.length());
        }
        return path;
    }
}
