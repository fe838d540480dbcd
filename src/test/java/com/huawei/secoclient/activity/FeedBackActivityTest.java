/*
 * Tests the feedback screen, each test opening it from Settings with a connected configuration so
 * its device details carry a user name. The first checks that the log check box persists across a
 * new screen and which log levels reach the app log file. The second plants an old zip, sends the
 * log, then reads the zip back through the shared content URI. After each test the native log
 * level is set back to 3.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.huawei.secoclient.app.AppConfig;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.LogUtil;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback: the log switch sets what is logged; "send log" zips the logs with the device details
 * and offers the zip to share.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @After
    public void resetLogLevel() {
        // The log switch changes the native level, and that change would otherwise outlast the
        // test.
        LogUtil.nativeSetLogLevel(3);
    }

    /** Opens Feedback from Settings while alice is connected. */
    private static ActivityController<FeedBackActivity> openFeedBack() {
        // Only the user name and connected flag are set; the report's device details read them.
        VpnSettingModel vpn = new VpnSettingModel();
        vpn.setUserName("alice");
        vpn.setConnectStated(true);
        SettingActivity setting = buildActivity(SettingActivity.class,
                new Intent().putExtra("vpnSettingModel", vpn)).setup().get();
        setting.findViewById(R.id.tv_feedback).performClick();
        // Settings starts Feedback with a plain start, so its intent comes from
        // getNextStartedActivity.
        return buildActivity(FeedBackActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
    }

    @Test
    public void logSwitchIsKeptAndSetsTheLevel() throws Exception {
        CheckBox box = (CheckBox) openFeedBack().get().findViewById(R.id.cb_open_log);
        // The log switch starts off in a fresh test.
        assertFalse(box.isChecked());
        box.performClick();
        LogUtil.logInfo("T", "info on");
        // A second screen reads the saved state, showing the choice persists; the first screen's
        // box is used again below.
        assertTrue(((CheckBox) openFeedBack().get().findViewById(R.id.cb_open_log)).isChecked());
        box.performClick();
        LogUtil.logDebug("T", "debug off");
        // With the switch off, errors are still written but debug lines are not.
        LogUtil.e("T", "error off");
        String log = new String(Files.readAllBytes(new File(AppConfig.logDir, "vpn_app.log").toPath()), "UTF-8");
        assertTrue(log.contains("I/T: info on") && log.contains("E/T: error off"));
        assertFalse(log.contains("debug off"));
    }

    @Test
    public void sendLogZipsLogsAndDetailsAndSharesTheZip() throws Exception {
        ActivityController<FeedBackActivity> controller = openFeedBack();
        LogUtil.e("T", "before report");
        // String concatenation, so the zip folder's name is logDir with "zip" appended.
        File old = new File(AppConfig.logDir + "zip", "old-report.zip");
        // Because && short-circuits, the folder must not exist yet and the file must be new.
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        // Gives the screen window focus, as a shown screen would have before the tap.
        controller.windowFocusChanged(true);
        controller.get().findViewById(R.id.tv_feedback_log).performClick();

        File[] zips = old.getParentFile().listFiles();
        // Only one zip remains, so the planted old report was removed when the new one was made.
        assertEquals(1, zips.length);
        assertEquals("Fault report saved: " + zips[0].getPath(), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send fault report", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served through the app's FileProvider authority rather than a file path.
        assertEquals("com.leagsoft.uniconnect.fileprovider", uri.getAuthority());

        // The shared stream is the zip: the app log and the device details, nothing else.
        Map<String, String> entries = new HashMap<>();
        // Opening through the content resolver checks that the provider really serves the zip.
        ZipInputStream zip = new ZipInputStream(controller.get().getContentResolver().openInputStream(uri));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            // The "\\A" delimiter makes next() return everything up to the end of the current
            // entry, where ZipInputStream stops.
            entries.put(e.getName(), new Scanner(zip, "UTF-8").useDelimiter("\\A").next());
        }
        zip.close();
        assertEquals(2, entries.size());
        assertTrue(entries.get("vpn_app.log").contains("E/T: before report"));
        String info = entries.get("test_device_info.txt");
        assertTrue(info.contains("App version: 1.0.0") && info.contains("Connected user: alice"));
    }
}
