package com.huawei.secoclient.util;

import java.util.Locale;

/**
 * Texts of the connection details screen: traffic amounts and connection time.
 */
public class TrafficFormatter {

    /**
     * Bytes in the largest unit that keeps the number at 1 or above, two decimals from KB on:
     * 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String formatFlow(long bytes) {
        if (bytes < 1024L) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024L) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /**
     * Milliseconds as hours:minutes:seconds, e.g. 3725000 gives "01:02:05"; hours go past 24.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
