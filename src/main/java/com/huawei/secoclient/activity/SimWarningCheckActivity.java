/*
 * Takes an SMS code for a second login step and reports the outcome to the caller through the
 * "sim_auth" extra. Submitting wraps the code in a SimModle with auth type "4", turns it into JSON
 * and sends it to the EmmApi service. The result comes back through a callback registered with
 * JniCallBack. That callback posts a message to resultHandler, which sets the result and finishes.
 * Cancel and the back key return "2", and every outcome is sent with RESULT_OK.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnSmsAuthenticateCallBack;
import com.huawei.secoclient.mode.SimModle;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

/**
 * 短信提示窗页面
 */

public class SimWarningCheckActivity extends BaseActivity {

    private EditText smsCodeEdit;
    private Button submitButton;
    private SimModle simModel;
    /**
     * Created during construction on the UI thread, so posts from the callback are handled there.
     * Message 1 (sent by onSmsAuthFail) returns "1", and message 0 (sent by onSmsAuthSuccess)
     * returns "0".
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs for every message, before the result is chosen.
            showNotice();
            Intent intent;
            switch (message.what) {
                case 1:
                    intent = new Intent();
                    intent.putExtra("sim_auth", "1");
                    SimWarningCheckActivity.this.setResult(RESULT_OK, intent);
                    SimWarningCheckActivity.this.finish();
                    break;
                case 0:
                    intent = new Intent();
                    intent.putExtra("sim_auth", "0");
                    SimWarningCheckActivity.this.setResult(RESULT_OK, intent);
                    SimWarningCheckActivity.this.finish();
                default:
                    break;
            }
        }
    };
    private Context context;
    private EmmApi vpnService;
    /**
     * Time of the last accepted submit tap, in milliseconds; 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    private void initViews() {
        setLeftTitle(false, R.string.cancel);
        setTitleRes(R.string.sim_warning);

        simModel = new SimModle();
        smsCodeEdit = findViewById(R.id.et_sim);
        submitButton = findViewById(R.id.btn_sim_submit);

        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 2000 ms after the last accepted one are dropped. With a tap
                // accepted at 1000 ms, a tap at 2500 ms is ignored and one at 3100 ms goes
                // through.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    LogUtil.e("SimWarningCheckActivity", "两秒之内连续点击登陆按钮");
                    return;
                }
                // Set before the empty check, so a tap with an empty code also starts the 2000 ms
                // window.
                lastClickTime = System.currentTimeMillis();
                String smsCode = smsCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(SimWarningCheckActivity.this, R.string.sim_warning_hnit);
                    return;
                }

                simModel.setAuthType("4");
                simModel.setSmsCode(smsCode);
                String paramJson = JsonUtil.toJson(simModel);

                try {
                    // Only starts the check; the outcome arrives later through the callback set in
                    // bindVpnCallback.
                    vpnService.simCheck(paramJson);
                    showMessage(R.string.logining);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Returned to the caller as a failed check.
                    resultHandler.sendEmptyMessage(1);
                }
            }
        });

        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // "2" tells the caller the user cancelled; the back key returns the same value.
                intent.putExtra("sim_auth", "2");
                SimWarningCheckActivity.this.setResult(RESULT_OK, intent);
                SimWarningCheckActivity.this.finish();
            }
        });
    }

    private void updateSubmitState() {
        int textSize = smsCodeEdit.getText().toString().trim().length();
        // Trimmed, so a code made only of spaces keeps the button disabled.
        if (textSize < 1) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Takes the service from VpnApp and registers this screen's SMS result callback. It runs again
     * in onResume, so the callback points back to this screen each time it comes to the
     * foreground.
     */
    private void bindVpnCallback() {
        vpnService = ((VpnApp) context.getApplicationContext()).getVpnBinder();
        JniCallBack.setVpnSmsAuthenticateResult(new VpnSmsAuthenticateCallBack() {
            @Override
            public void onSmsAuthFail() {
                resultHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSmsAuthSuccess() {
                resultHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_warning);
        // context must be set before bindVpnCallback, which reads the application context from it.
        context = SimWarningCheckActivity.this;
        bindVpnCallback();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN (0) returns once per press instead of again on key up.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("sim_auth", "2");
            this.setResult(RESULT_OK, intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindVpnCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this screen registers the SMS callback; a finished screen no longer takes results.
        JniCallBack.setVpnSmsAuthenticateResult(null);
    }
}
