package com.huawei.secoclient.util;

import android.os.Build;

import java.io.File;

/**
 * Root detection used at start-up: the app refuses to run on a rooted device.
 */
public class RootUtils {

    /**
     * Places where su binaries are usually installed on rooted Android devices.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su"
    };

    /**
     * True for a build signed with test keys or when an su binary exists at one of the usual
     * paths.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
