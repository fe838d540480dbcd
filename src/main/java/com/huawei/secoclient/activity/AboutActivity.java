/*
 * Builds the about screen: it shows the version name read through LogCollector and sends taps on
 * four rows to one click handler. Two rows open local screens through openActivity, while the
 * privacy policy and user agreement rows are handed to AgreementUtils.
 */
package com.huawei.secoclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.AgreementUtils;
import com.huawei.secoclient.util.LogCollector;
import com.leagsoft.uniconnect.R;

/**
 * 应用程序概述界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;
    private TextView licenseText;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        setLeftTitle(true, R.string.setting);
        setTitleRes(R.string.about);
        versionText = findViewById(R.id.tv_app_version);
        findViewById(R.id.tv_directions).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        // The version name gets a "V " prefix, so a version name of 2.1 shows as "V 2.1".
        versionText.setText("V " + LogCollector.getVersionName(this));
        licenseText = findViewById(R.id.tv_license);
        licenseText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the rows that map to a screen class set clazz and break. Every other branch returns
        // early, so openActivity after the switch runs only for the instructions and license rows.
        Class clazz;
        switch (view.getId()) {
            case R.id.tv_directions:
                clazz = OpenSoftInstructionActivity.class;
                break;
            case R.id.tv_license:
                clazz = LicenseActivity.class;
                break;
            case R.id.tv_privacy_policy:
                AgreementUtils.openPrivacyPolicy(this);
                return;
            case R.id.tv_user_agreement:
                AgreementUtils.openUserAgreement(this);
                return;
            default:
                return;
        }
        openActivity(clazz);
    }
}
