/*
 * Checks ZipUtil.zip on a log folder: the folder's top-level files go into the archive with their
 * contents, while its sub-folders and the target zip itself stay out. A source folder that does
 * not exist still yields a readable archive with no entries, its parent folders created.
 */
package com.huawei.secoclient.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;

/**
 * Zipping the log folder: its files go in, its own zip and sub-folders stay out.
 */
public class ZipUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String entries(File zipFile) throws Exception {
        TreeMap<String, String> entries = new TreeMap<>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            // The \A delimiter matches only at the start of input, so one token spans the whole
            // entry. An empty entry gives "", and the TreeMap orders entries by name for a stable
            // string.
            Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A");
            entries.put(e.getName(), text.hasNext() ? text.next() : "");
        }
        in.close();
        return entries.toString();
    }

    @Test
    public void zipsFolderFilesButNotItsOwnZipNorSubFolders() throws Exception {
        File dir = folder.newFolder("log");
        Files.write(new File(dir, "vpn_app.log").toPath(), "line".getBytes("UTF-8"));
        Files.write(new File(dir, "empty.txt").toPath(), new byte[0]);
        Files.write(folder.newFolder("log", "zip").toPath().resolve("old.zip"), "old".getBytes("UTF-8"));
        // The target reaches back into the log folder through "..", so it is the same file as
        // log/report.zip only after path resolution. A stale copy is written first, and the
        // expected entries show it is neither zipped nor kept.
        String own = dir.getPath() + "/../log/report.zip";
        Files.write(new File(own).toPath(), "stale".getBytes("UTF-8"));

        ZipUtil.zip(dir.getPath() + "/", own);
        assertEquals("{empty.txt=, vpn_app.log=line}", entries(new File(own)));
        File elsewhere = new File(folder.getRoot(), "new/dir/report.zip");
        // The target sits in folders that do not exist yet, under a missing source folder.
        ZipUtil.zip(folder.getRoot() + "/missing", elsewhere.getPath());
        assertEquals("{}", entries(elsewhere));
    }
}
