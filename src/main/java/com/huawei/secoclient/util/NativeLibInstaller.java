package com.huawei.secoclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies the app's native libraries to the folder whose path the first-connect request hands to
 * the native side.
 */
public class NativeLibInstaller {

    private static final String TAG = "NativeLibInstaller";

    /**
     * Copies every .so file of fromDir into toDir (created when missing), replacing older copies.
     * A missing (or null) or empty fromDir copies nothing; a file that fails to copy is logged and skipped.
     */
    public static void install(String fromDir, String toDir) {
        File[] files = fromDir == null ? null : new File(fromDir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File target = new File(toDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".so")) {
                continue;
            }
            try {
                copyFile(file, new File(target, file.getName()));
            } catch (IOException e) {
                LogUtil.logError(TAG, "copy of " + file.getName() + " failed: " + e);
            }
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        try {
            FileOutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
