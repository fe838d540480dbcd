package com.huawei.secoclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.secoclient.app.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gathers what a fault report needs besides the app log: device and app details and the
 * connected user, written to a file in AppConfig.logDir, which the feedback screen then zips.
 */
public class LogCollector {

    private static final String TAG = "LogCollector";

    /**
     * Writes "<header>_device_info.txt" in the log folder, replacing the one of an earlier report.
     */
    public void collectLogs(Context context, String header, String connectName) {
        File dir = new File(AppConfig.logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuilder info = new StringBuilder();
        info.append("Collected: ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
        info.append("Package: ").append(context.getPackageName()).append('\n');
        info.append("App version: ").append(getVersionName(context)).append('\n');
        info.append("Android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        info.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
        info.append("Brand: ").append(Build.BRAND).append('\n');
        info.append("Model: ").append(Build.MODEL).append('\n');
        info.append("Build: ").append(Build.DISPLAY).append('\n');
        info.append("Connected user: ").append(StringUtil.nullToEmpty(connectName)).append('\n');

        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, header + "_device_info.txt"), false);
            writer.write(info.toString());
        } catch (IOException e) {
            LogUtil.logError(TAG, "device info write failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.logError(TAG, "device info close failed: " + e);
                }
            }
        }
    }

    /**
     * The app's versionName from its package info, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "package info not found: " + e);
            return "";
        }
    }
}
