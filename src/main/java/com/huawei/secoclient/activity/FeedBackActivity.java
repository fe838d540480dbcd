/*
 * Lets the user switch verbose native logging on or off and share the app's logs as a zip through
 * the system chooser. The toggle state is stored in a PrefStore and restored when the views are
 * built. Tapping the feedback row collects logs, empties the zip directory, zips AppConfig.logDir
 * into a timestamped archive and passes its path to sendReport, which builds an ACTION_SEND
 * intent. The windowFocused flag accepts one tap per return of window focus.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.huawei.secoclient.app.AppConfig;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LogCollector;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.PrefStore;
import com.huawei.secoclient.util.ShareInfo;
import com.huawei.secoclient.util.ZipUtil;
import com.leagsoft.uniconnect.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedBackActivity extends BaseActivity {


    private CheckBox logCheckBox;
    private PrefStore logToggleStore;
    private LogCollector logCollector;
    /**
     * Set whenever the window regains focus and cleared by each accepted tap. While the chooser
     * covers the screen, repeated taps do nothing.
     */
    private boolean windowFocused;
    private String zipDirectory;
    private String connectName;
    private String timestamp;

    /**
     * Returns the path of the new archive, or null if anything in the outer block throws;
     * sendReport treats null as a failure.
     */
    private String zipLogs(String nameHeader) {
        logCollector.collectLogs(this, nameHeader, connectName);
        try {
            // Locale.US keeps the digits ASCII whatever the app language is, so file names stay in
            // the year-month-day-hour-minute-second.millis pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.US);
            timestamp = sdf.format(new Date());

            try {
                // The zip directory sits inside logDir, the folder being zipped, so old archives
                // are deleted first to keep them out of the new one. A failure here is swallowed
                // and zipping still goes ahead.
                File directory = new File(zipDirectory);
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // zipDirectory already ends with a separator, so the timestamped name is appended
            // directly.
            String zipFileName = zipDirectory + timestamp + "-UniConnectFaultReport.zip";
            ZipUtil.zip(AppConfig.logDir, zipFileName);
            Toast.makeText(this, getResources().getString(R.string.feedback_zip_path) + zipFileName, Toast.LENGTH_LONG).show();

            return zipFileName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initViews() {
        setLeftTitle(true, R.string.setting);
        setTitleRes(R.string.feedback);
        logCollector = new LogCollector();
        logCheckBox = findViewById(R.id.cb_open_log);
        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sets native log level 4 and unchecked sets level 3. The choice is stored
                // under the toggle key, so it survives restarts.
                if (isChecked) {
                    LogUtil.nativeSetLogLevel(4);
                    logToggleStore.putBoolean("com.huawei.secoclient.vpn.log.toggle", true);
                } else {
                    LogUtil.nativeSetLogLevel(3);
                    logToggleStore.putBoolean("com.huawei.secoclient.vpn.log.toggle", false);
                }
            }
        });

        // The listener is attached before the state is restored. Restoring true on a fresh,
        // unchecked box therefore fires it, which re-applies level 4 to the native side. Restoring
        // false causes no change and fires nothing.
        if (logToggleStore.getBoolean("com.huawei.secoclient.vpn.log.toggle")) {
            logCheckBox.setChecked(true);
        } else {
            logCheckBox.setChecked(false);
        }
        findViewById(R.id.tv_feedback_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowFocused) {
                    windowFocused = false;
                    String result = zipLogs("test");
                    sendReport(result);
                }
            }
        });

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The zip path and the PrefStore are prepared before initViews, because the restore step
        // and zipLogs both use them.
        zipDirectory = AppConfig.logDir + "zip" + File.separator;
        setContentView(R.layout.activity_feedback);
        connectName = getIntent().getStringExtra("connectName");
        logToggleStore = PrefStore.getInstance(this, "secoClientVpn_log_toggle");
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            windowFocused = true;
        }
    }

    public void sendReport(String logPath) {
        // A null or empty path, or a path whose file is missing, shows the same failure toast and
        // shares nothing.
        if (TextUtils.isEmpty(logPath)) {
            Toast.makeText(this, "\u65e5\u5fd7\u538b\u7f29\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(logPath);
        if (!file.exists()) {
            Toast.makeText(this, "\u65e5\u5fd7\u538b\u7f29\u5931\u8d25", Toast.LENGTH_SHORT).show();
        } else {
            Intent nativeShareIntent = new Intent(Intent.ACTION_SEND);
            nativeShareIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.getShareText(this));
            nativeShareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareInfo.getShareSubject(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, "com.leagsoft.uniconnect.fileprovider", file);
                nativeShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                nativeShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                nativeShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            nativeShareIntent.setType("application/zip");
            // The chooser is started with NEW_TASK added to the share intent.
            nativeShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nativeShareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            // This second EXTRA_SUBJECT replaces the ShareInfo subject put earlier, because the
            // last putExtra for a key wins.
            nativeShareIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().shareTitle);
            startActivity(Intent.createChooser(nativeShareIntent, AppConfig.getInstance().shareTitle));
        }
    }
}
