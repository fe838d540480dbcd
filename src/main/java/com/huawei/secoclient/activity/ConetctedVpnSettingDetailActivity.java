/*
 * Shows the details of one connected VPN profile, passed in the "vpnDetails" intent extra, along
 * with traffic counters that update live. initContent inflates the layout, reads the model, binds
 * the views (which also starts the refresh loop) and then fills in the text. The Handler loop
 * reads upload bytes, download bytes and the connection start time from PrefsUtil about once a
 * second. Logout clears autoLoad on the model and returns it to the caller with RESULT_OK. The
 * password row opens ModifyPasswordActivity with the same model unless the stored SMS-auth flag
 * disables the row.
 */
package com.huawei.secoclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.TrafficFormatter;
import com.leagsoft.uniconnect.R;

public class ConetctedVpnSettingDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView connectNameView;
    private TextView gatewayAddressView;
    private TextView modeView;
    private TextView portView;
    private TextView tunnelMoldView;
    private TextView connectIpView;
    private TextView userView;
    private TextView dataUpView;
    private TextView dataDownView;
    private TextView dataTimeView;
    private VpnSettingModel vpnSetting;
    private TextView passwordView;
    private TextView algorithmView;
    // Refreshes the traffic statistics once per second
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Removing any queued what-0 message before posting the next one keeps at most one
            // tick pending, so an extra sendEmptyMessage(0) cannot start a second loop that runs
            // in parallel.
            handler.removeMessages(0);
            updateTraffic();
            handler.sendEmptyMessageDelayed(0, 1000);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vpn_setting_detail);
        vpnSetting = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        // initViews must run before showDetails because showDetails writes into the view fields
        // that initViews assigns.
        initViews();
        showDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                logout();
                break;
            case R.id.tv_password:
                Intent modifyIntent = new Intent(this, ModifyPasswordActivity.class);
                modifyIntent.putExtra("vpnDetails", vpnSetting);
                startActivity(modifyIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The model goes back under the same "vpnDetails" key it arrived with, and the caller's
     * onActivityResult decides what logout means.
     */
    private void logout(){
        Intent intent = new Intent();
        intent.putExtra("vpnDetails", vpnSetting);
        vpnSetting.setAutoLoad(false);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDetails() {
        connectIpView.setText(VpnApp.getVirtualIp());
        userView.setText(TextUtils.isEmpty(vpnSetting.getUserName()) ? "-" : vpnSetting.getUserName());
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog(userView.getText().toString());
            }
        });
        // The flag defaults to false, so the password row stays enabled and clickable when the
        // "simAuth" key was never written.
        SharedPreferences smsSharedPreferences = getSharedPreferences("SMS_AUTH", MODE_PRIVATE);
        boolean smsAuth = smsSharedPreferences.getBoolean("simAuth", false);
        if (smsAuth){
            passwordView.setEnabled(false);
            passwordView.setClickable(false);
            passwordView.setTextColor(getResources().getColor(R.color.c_999999));
        } else{
            passwordView.setEnabled(true);
            passwordView.setClickable(true);
            passwordView.setTextColor(getResources().getColor(R.color.black));
        }
        if(null != vpnSetting){
            modeView.setText(vpnSetting.getMode());
            connectNameView.setText(vpnSetting.getConnectName());
            gatewayAddressView.setText(vpnSetting.getConnectIp());
            portView.setText(vpnSetting.getConnectPort());
            // A tunnel mold of 0 shows the safe label and 1 shows the fast label. Any other value,
            // for example 2 or -1, falls through to the adapter label.
            if (vpnSetting.getTunnelMold() == 0) {
                tunnelMoldView.setText(R.string.tunnel_mold_safe);
            } else if (vpnSetting.getTunnelMold() == 1) {
                tunnelMoldView.setText(R.string.tunnel_mold_fast);
            } else {
                tunnelMoldView.setText(R.string.tunnel_mold_adapter);
            }
            // Only 0 selects the RSA label; any non-zero value shows the GM label.
            if (vpnSetting.getGmAlgorithm() == 0) {
                algorithmView.setText(getResources().getString(R.string.rsa_algorithm));
            } else {
                algorithmView.setText(getResources().getString(R.string.GM_choose));
            }
        }
    }

    private void initViews() {
        setTitleRes(R.string.edit);
        setLeftTitle(true, R.string.homepage);
        passwordView = findViewById(R.id.tv_password);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.tv_password).setOnClickListener(this);
        modeView = findViewById(R.id.tv_mode);
        connectNameView = findViewById(R.id.tv_connect_name);
        gatewayAddressView = findViewById(R.id.tv_gateway_add);
        portView = findViewById(R.id.tv_port);
        tunnelMoldView = findViewById(R.id.tv_tunnel_mold);
        connectIpView = findViewById(R.id.tv_connect_ip);
        algorithmView = findViewById(R.id.tv_connect_algorithm);
        userView = findViewById(R.id.tv_connect_user);
        dataUpView = findViewById(R.id.tv_connect_data_up);
        dataDownView = findViewById(R.id.tv_connect_data_down);
        dataTimeView = findViewById(R.id.tv_connect_data_time);
        // Posts the first tick. It runs once the main looper handles it, after this method has
        // bound every traffic view.
        handler.sendEmptyMessage(0);
    }

    /**
     * Shows the full text of a field (the user name row) in a popup. Tapping the text or touching
     * outside the popup closes it.
     */
    private void showTextDialog(String str) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // it is first shown, which would replace a layout set earlier.
        window.setContentView(R.layout.dialog_text_show);
        TextView textShow = window.findViewById(R.id.dia_text_show);
        textShow.setText(str);
        textShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private void updateTraffic() {
        // Missing counters read as 0 and are shown as zero traffic.
        dataUpView.setText(TrafficFormatter.formatFlow((long) PrefsUtil.get(this, "data_flow_up", 0L)));
        dataDownView.setText(TrafficFormatter.formatFlow((long) PrefsUtil.get(this, "data_flow_down", 0L)));
        long startTime = (long) PrefsUtil.get(this, "conn_start_time", 0L);
        long now = System.currentTimeMillis();
        // Elapsed time is the current time minus the stored start time, both in milliseconds. For
        // example, a start time 90000 ms ago gives a duration of 90000 ms, which formatDuration
        // then renders.
        dataTimeView.setText(TrafficFormatter.formatDuration(now - startTime));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so updateTraffic no longer runs against the views of a destroyed
        // activity.
        handler.removeMessages(0);
        handler = null;
    }
}
