package com.huawei.secoclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the log folder for a fault report.
 */
public class ZipUtil {

    /**
     * Zips the files lying directly in dir into zipFile (its folder is created when missing). The
     * zip may lie inside dir: it is left out, and so are sub-folders such as the one that keeps
     * the reports.
     */
    public static void zip(String dir, String zipFile) throws IOException {
        File zip = new File(zipFile);
        File zipDir = zip.getParentFile();
        if (zipDir != null && !zipDir.exists()) {
            zipDir.mkdirs();
        }
        String zipPath = zip.getCanonicalPath();
        File[] files = new File(dir).listFiles();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            if (files != null) {
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    if (!file.isFile() || file.getCanonicalPath().equals(zipPath)) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream in = new FileInputStream(file);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            }
        } finally {
            out.close();
        }
    }
}
