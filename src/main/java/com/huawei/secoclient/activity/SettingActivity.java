/*
 * Settings screen showing VPN, language and certificate-verification options. It reads a
 * VpnSettingModel from the launching intent, rebuilds its views in onResume, and rereads state
 * from the "language" and "verifytrustedservers" SharedPreferences. The verify checkbox writes its
 * value straight back to preferences. Cancelling auto-load removes the current setting from the
 * JSON list stored under "com.huewei.secolient.auto" and announces this with a local broadcast.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView languageText;
    /**
     * Stored preference index: 0 and 3 are shown as automatic, 1 as Chinese, and any other value
     * as English.
     */
    private int languageIndex = 0;
    private TextView cancelAutoLoadText;
    private CheckBox verifyCheckBox;
    /**
     * May be null when the launching intent carries no "vpnSettingModel"; refreshState and
     * openFeedBack check for this.
     */
    private VpnSettingModel vpnSetting;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        vpnSetting = (VpnSettingModel) getIntent().getSerializableExtra("vpnSettingModel");
        initViews();
        refreshState();
    }

    /**
     * Enables the cancel-auto-load entry only when the passed setting auto-loads. This runs after
     * initViews, so the listener set there is already active.
     */
    private void refreshState() {
        if (vpnSetting != null) {
            if (vpnSetting.isAutoLoad()) {
                cancelAutoLoadText.setSelected(true);
                cancelAutoLoadText.setClickable(true);
            } else {
                cancelAutoLoadText.setSelected(false);
                cancelAutoLoadText.setClickable(false);
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
        languageIndex = sharedPreferences.getInt("languageIndex", 0);
        if (languageIndex == 0 || languageIndex == 3) {
            languageText.setText(R.string.auto);
        } else {
            if (languageIndex == 1) {
                languageText.setText(R.string.chinese);
            } else {
                languageText.setText(R.string.english);
            }
        }
        SharedPreferences preferences = getSharedPreferences("verifytrustedservers", MODE_PRIVATE);
        // The listener is already attached, so this setChecked can fire it and write the stored
        // value back unchanged.
        verifyCheckBox.setChecked(preferences.getBoolean("vtsb", false));
    }

    private void initViews() {
        setLeftTitle(true, R.string.homepage);
        setTitleRes(R.string.setting);
        languageText = findViewById(R.id.tv_language);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.language_rel).setOnClickListener(this);
        cancelAutoLoadText = findViewById(R.id.tv_cancel_auto_load);
        verifyCheckBox = findViewById(R.id.cbx_verify_trusted_servers);
        cancelAutoLoadText.setOnClickListener(this);
        // Starts disabled; refreshState turns it on only for an auto-loading setting.
        cancelAutoLoadText.setClickable(false);

        verifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor preferences = getSharedPreferences("verifytrustedservers", MODE_PRIVATE).edit();
                preferences.putBoolean("vtsb", isChecked);
                // commit writes synchronously, so the value is stored before the next refreshState
                // reads it.
                preferences.commit();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the label only for request code 1000 with RESULT_OK; a language value of 0 or
        // above 2 leaves the label as it was.
        if (1000 == requestCode) {
            if (resultCode == RESULT_OK) {
                int language = data.getIntExtra("language", 0);
                if (language == 1) {
                    languageText.setText(R.string.chinese);
                } else if (language == 2) {
                    languageText.setText(R.string.english);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_rel:
                openLanguage();
                break;
            case R.id.tv_help:
                openActivity(HelpActivity.class);
                break;
            case R.id.tv_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.tv_feedback:
                openFeedBack();
                break;
            case R.id.tv_cancel_auto_load:
                cancelAutoLoad();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void cancelAutoLoad() {
        vpnSetting.setAutoLoad(false);
        cancelAutoLoadText.setSelected(false);
        cancelAutoLoadText.setClickable(false);
        String autoLoadStr = (String) PrefsUtil.get(this, "com.huewei.secolient.auto", "");
        ArrayList<VpnSettingModel> vpnSettingModels = (ArrayList<VpnSettingModel>) JsonUtil.fromJson(autoLoadStr,
                new TypeToken<ArrayList<VpnSettingModel>>() {
                }.getType());
        if (vpnSettingModels != null && vpnSettingModels.size() > 0) {
            vpnSettingModels.remove(vpnSetting);
        }

        PrefsUtil.put(this, "com.huewei.secolient.auto",
                JsonUtil.toJson(vpnSettingModels));

        Intent intent = new Intent();
        intent.putExtra("vpnSettingModel", vpnSetting);
        intent.setAction("com.huawei.secoclient.cancel_auto_refresh_database");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void openFeedBack() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        String connectedName = "";
        // The user name is sent only while the setting reports a connected state; otherwise an
        // empty name is sent.
        if (vpnSetting != null && vpnSetting.isConnectStated()) {
            connectedName = vpnSetting.getUserName();
        }
        intent.putExtra("connectName", connectedName);
        startActivity(intent);
    }

    private void openLanguage() {
        Intent intent = new Intent(this, LanguageChooseActivity.class);
        intent.putExtra("selectIndex", languageIndex);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.activity_setting);
        initViews();
        refreshState();
    }
}
