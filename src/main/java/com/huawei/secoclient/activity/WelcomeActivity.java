/*
 * Launch screen that controls entry to MainActivity. On a rooted device it shows only an alert
 * whose confirm ends the process. Otherwise it checks whether the privacy agreement was accepted,
 * opening MainActivity after 1200 ms if so and showing PrivacyDialog if not. Accepting saves the
 * agreement, so later launches take the timed path.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.ui.PrivacyDialog;
import com.huawei.secoclient.util.AgreementUtils;
import com.huawei.secoclient.util.LogCollector;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.RootUtils;
import com.leagsoft.uniconnect.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序开始界面
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * finish removes the welcome screen, so pressing back in MainActivity does not return here.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 等待1200ms后跳转
     */
    private void scheduleOpenMain() {
        // The task runs on the Timer's background thread, not the UI thread. The Timer is kept so
        // that onDestroy can cancel it when the user leaves first.
        openMainTimer = new Timer();
        openMainTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                openMain();
            }
        }, 1200);
    }

    private Timer openMainTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (openMainTimer != null) {
            openMainTimer.cancel();
        }
    }

    /**
     * 提醒手机已经root
     *
     * @param resMsg 显示的提醒信息显示
     */
    private void showRootAlert(@StringRes int resMsg) {
        CommonDialog.Builder alertDialog = new CommonDialog.Builder(this);
        alertDialog.setMessage(resMsg);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit(0) after finish ends the whole process, so the app cannot go past
                // this alert on a rooted device.
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });
        alertDialog.create().show();
    }

    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also ends the process; nothing is saved, so the dialog appears again
                // on the next launch.
                finish();
                System.exit(0);
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementUtils.saveAgreed(WelcomeActivity.this);
                openMain();
            }
        });
        dialog.showDialog(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏

        //判断手机是否有root权限
        if (RootUtils.isRooted()) {
            // No layout is set in this branch, so the alert is the only thing shown.
            showRootAlert(R.string.phone_is_root_alert);
        } else {
            setContentView(R.layout.activity_welcome);
            LogUtil.e("WelcomeActivity", "onCreate versionName:" + LogCollector.getVersionName(this));

            boolean agreed = AgreementUtils.isAgreed(this);
            if (!agreed) {
                showPrivacyDialog();
            } else {
                scheduleOpenMain();
            }
        }
    }
}
