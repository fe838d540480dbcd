/*
 * Runs the VPN user-name and password login screen. It fills its fields from the VpnSettingModel
 * passed in the "vpnDetails" extra, builds a JSON login request and sends it through the EmmApi
 * client taken from VpnApp. Login outcomes come back through a callback registered with
 * JniCallBack. That callback posts numbered messages to a Handler, which decides the next step: an
 * error alert, a password-change or reminder dialog, a SIM check screen, a repeat login dialog, or
 * saving the settings and closing. The vpnSetting object is shared by login, sendLoginRequest and
 * saveAndReturn, and registerAuthCallback must run before any login so that authClient is set.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.base.BaseLoginActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnNetAuthenticateCallBack;
import com.huawei.secoclient.mode.LoginModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.ClearEditText;
import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.util.AgreementUtils;
import com.huawei.secoclient.util.InputFilterUtil;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;

public class LoginActivity extends BaseLoginActivity {
    private static final String TAG = "LoginActivity";
    private ArrayList<VpnSettingModel> vpnSettingList;
    private CheckBox savePasswordBox;
    private Context context;
    private ClearEditText userNameInput;
    private Button loginButton;
    private EmmApi authClient;
    private ClearEditText passwordInput;
    private VpnSettingModel vpnSetting;
    private CheckBox autoLoadBox;
    private TextView privacyText;
    private CheckBox privacyBox;
    /**
     * Set by onPasswordAlarm or by the SIM check result, then handed to saveSimAuth when
     * saveAndReturn runs.
     */
    private boolean simAuthenticated = false;
    /**
     * Set only when message 7 arrives, then returned to the caller as the "start_nem" extra by
     * saveAndReturn.
     */
    private boolean newAccountFirstLogin = false;

    /**
     * Built on the thread that creates the activity, so the callback code posts numbered messages
     * here and the dialogs open on that thread. Codes are 6 login failed, 7 first login of a new
     * account, 8 password alarm with days in arg1, 9 SMS or SIM warning, 10 server verification,
     * and 11 expired or weak user.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNotice();
            switch (msg.what) {
                case 6:
                    showAlert(R.string.login_fail);
                    break;
                case 7:
                    newAccountFirstLogin = true;
                    showModifyPasswordDialog(R.string.vpn_new_account_first_login);
                    break;
                case 8:
                    // In arg1, 0 finishes the login at once and -2 forces a password change. Any
                    // other number is shown as the remaining days; for example 5 fills the
                    // reminder text with 5 and saves on confirm.
                    if (msg.arg1 == 0) {
                        saveAndReturn();
                    } else if (msg.arg1 == -2) {
                        showModifyPasswordDialog(R.string.vpn_login_user_over);
                    } else {
                        showOvertimeDialog(R.string.vpn_password_overtime_remind, msg.arg1);
                    }
                    break;
                case 9:
                    Intent i = new Intent(LoginActivity.this, SimWarningCheckActivity.class);
                    i.putExtra("authType", "4");
                    startActivityForResult(i, 375);
                    break;
                case 10:
                    showLoginDialog(vpnSetting);
                    break;
                case 11:
                    showFinishDialog(R.string.vpn_password_overtime_remind_new);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Turns true the first time the password field gains focus, which also clears it. After that,
     * login and saveAndReturn take the typed text instead of the password already stored in
     * vpnSetting.
     */
    private boolean passwordEdited = false;

    /**
     * The dialog cannot be cancelled, so the only way on is to confirm. Confirming opens
     * ModifyPasswordActivity with the current settings and closes this screen with RESULT_OK and
     * no data, so nothing is saved through saveAndReturn. It is used both for a new account and
     * for the arg1 -2 case.
     */
    private void showModifyPasswordDialog(@StringRes int message) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(message);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent modifyPasswordIntent = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                modifyPasswordIntent.putExtra("vpnDetails", vpnSetting);
                modifyPasswordIntent.putExtra("is_new_account_first_login", true);
                startActivity(modifyPasswordIntent);

                setResult(RESULT_OK, null);
                finish();
            }
        });

        // Skips showing the dialog while the activity is already finishing.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * The message resource is formatted with the day count. Confirming still completes the login
     * through saveAndReturn, so the reminder never blocks the user.
     */
    private void showOvertimeDialog(@StringRes int message, int remindDay) {
        String promptMsg = String.format(getResources().getString(message), remindDay);
        LogUtil.e(TAG, promptMsg);
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(promptMsg);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveAndReturn();
            }
        });

        builder.create().show();
    }

    /**
     * Reads the "vtsb" boolean from the "verifytrustedservers" preferences and turns it into the
     * "1" or "0" flag the login request expects. When no value is stored, the default of false
     * gives "0".
     */
    private String getTrustedServerFlag() {
        SharedPreferences preferences = getSharedPreferences("verifytrustedservers", MODE_PRIVATE);
        boolean trustServerCheck = preferences.getBoolean("vtsb", false);
        return trustServerCheck ? "1" : "0";
    }

    private void initViews() {
        setTitleRes(R.string.login);
        setLeftTitle(false, R.string.cancel);
        passwordInput = findViewById(R.id.et_password);
        userNameInput = findViewById(R.id.et_user_name);
        passwordInput.setTypeface(Typeface.DEFAULT);
        privacyText = findViewById(R.id.tv_user_privacy);
        // Together with the action-mode callback that refuses to create a menu, this keeps copy,
        // cut and paste menus off the password field.
        passwordInput.setLongClickable(false);
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
        passwordInput.setTextIsSelectable(false);
        savePasswordBox = findViewById(R.id.cbx_save_password);//记住密码复选框
        autoLoadBox = findViewById(R.id.cbx_auto_load);//自动登录复选框
        privacyBox = findViewById(R.id.cbx_user_privacy);
        // Auto-login depends on saving the password. Checking auto-login also checks
        // save-password, and unchecking save-password clears auto-login, so the two listeners
        // never leave auto-login on alone.
        autoLoadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && !savePasswordBox.isChecked()) {
                    savePasswordBox.setChecked(true);
                }
            }
        });
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b && autoLoadBox.isChecked()) {
                    autoLoadBox.setChecked(false);
                }
            }
        });
        loginButton = findViewById(R.id.bt_login);
        // The listeners are already attached, so any state set from here on goes through the
        // coupling above.
        savePasswordBox.setChecked(autoLoadBox.isChecked());
        setupListeners();
        if (vpnSetting != null) {//设置 vpnSetting
            userNameInput.setText(vpnSetting.getUserName() == null ? "" : vpnSetting.getUserName());
            if (vpnSetting.isSavePassWord()) {
                // When a password is saved, the field gets a fixed non-empty text so the login
                // button can enable and the empty check in login passes. That text is never sent
                // unless the field was focused, because login keeps the stored password while
                // passwordEdited is false.
                passwordInput.setText("123456");//默认密码(不是真实密码)
            }
            // Save-password is set before auto-login, and the auto-login listener checks
            // save-password again if needed.
            savePasswordBox.setChecked(vpnSetting.isSavePassWord());
            autoLoadBox.setChecked(vpnSetting.isAutoLoad());
        }
    }

    private void setupListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(getTrustedServerFlag(), false);
            }
        });
        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        // If a typed or pasted chunk holds any character that InputFilterUtil rejects, the whole
        // chunk is dropped, not only the bad characters. Length is then capped at 127 characters.
        passwordInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && InputFilterUtil.containsIllegalChars(source.toString())) {
                    return "";
                }
                return source;
            }
        }, new InputFilter.LengthFilter(127)});
        userNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        // Every time the field gains focus it is cleared, so the fixed text is never edited in
        // place and the user must type the full password.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInput.setText("");
                    passwordEdited = true;
                    Log.i("LoginActivity", "选中");
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButtonState();
            }
        });
        privacyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateLoginButtonState();
            }
        });
    }

    private long lastLoginClickTime = 0L;

    /**
     * Clicks are debounced over two seconds. With a click at 10000 ms, a second click at 11500 ms
     * returns early and does not move lastLoginClickTime. A call with isLoginAgain skips the
     * check. The time is recorded before the fields are validated, so a click rejected for empty
     * fields still starts the window.
     */
    private void login(final String trustedFlag, boolean isLoginAgain) {
        //两秒之内连续点击登陆按钮
        if (System.currentTimeMillis() - lastLoginClickTime < 2000 && !isLoginAgain) {
            LogUtil.e("LoginActivity", "两秒之内连续点击登陆按钮");
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();

        String userName = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.not_user_name_password);
            return;
        }

        if (vpnSetting == null) {
            ToastUtil.show(this, R.string.read_config_fail);
            return;
        }

        vpnSetting.setUserName(userName);
        // The stored password is replaced only when the user typed one or none is stored. This
        // keeps the fixed field text out of the request.
        if (passwordEdited || vpnSetting.getPassWord() == null) {
            vpnSetting.setPassWord(password);
        }
        vpnSetting.setSavePassWord(savePasswordBox.isChecked());

        // If the IP or port is missing, nothing is sent and no message is shown.
        if (vpnSetting.getConnectIp() != null && vpnSetting.getConnectPort() != null) {
            // A literal IP address is sent on the calling thread. Any other host text goes through
            // a new background thread instead of the UI thread.
            if (IpAddressUtil.isIpAddress(vpnSetting.getConnectIp())) {
                String vpnServerAddress = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
                sendLoginRequest(vpnServerAddress, trustedFlag);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String vpnServerAddress = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
                        sendLoginRequest(vpnServerAddress, trustedFlag);
                    }
                }).start();

            }
        }
    }

    /**
     * Enabled only when the trimmed user name and password are both non-empty and the privacy box
     * is checked. For example, a password of three spaces trims to "" and keeps the button
     * disabled.
     */
    private void updateLoginButtonState() {
        String userName = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        boolean privacySelected = privacyBox.isChecked();
        boolean enabled = userName.length() >= 1 && password.length() >= 1 && privacySelected;
        loginButton.setEnabled(enabled);
    }

    /**
     * The client is read from the application's binder each time, and the callback is set on
     * JniCallBack, so a later call replaces this listener in JniCallBack.
     */
    private void registerAuthCallback() {
        authClient = ((VpnApp) context.getApplicationContext()).getVpnBinder();
        JniCallBack.setVpnNetAuthenticateResult(new VpnNetAuthenticateCallBack() {
            @Override
            public void onLoginResult(String loginResult) {
                // Result strings are first mapped to 0–4 and then to handler codes. A string that
                // matches none of the constants leaves -1, and no message is posted.
                int messageType = -1;
                switch (loginResult) {
                    case JniCallBack.VPN_FIRST_LOGIN_RESULT:
                        messageType = 0;
                        break;
                    case JniCallBack.VPN_LOGIN_SMSCHECK_WARNING:
                        messageType = 1;
                        break;
                    case JniCallBack.VPN_LOGIN_FAIL:
                        messageType = 2;
                        break;
                    case JniCallBack.VPN_VERIFY_SERVER_LOGIN_RESULT:
                        messageType = 3;
                        break;
                    case JniCallBack.LOGIN_USEREXPIREWEAK_ERROR:
                        messageType = 4;
                        break;
                }

                switch (messageType) {
                    case 0:
                        handler.sendEmptyMessage(7);
                        break;
                    case 1:
                        handler.sendEmptyMessage(9);
                        break;
                    case 2:
                        handler.sendEmptyMessage(6);
                        break;
                    case 3:
                        handler.sendEmptyMessage(10);
                        break;
                    case 4:
                        handler.sendEmptyMessage(11);
                        break;
                }
            }

            @Override
            public void onPasswordAlarm(int lastDays, int needResetPwd) {
                Message message = handler.obtainMessage();
                message.what = 8;
                // Both branches store lastDays as it is, so arg1 is 0 exactly when lastDays is 0.
                if (lastDays == 0) {
                    message.arg1 = 0;
                } else {
                    message.arg1 = lastDays;
                }

                // A needResetPwd of 1 marks SIM authentication as not done, and any other value
                // marks it done.
                if (needResetPwd == 1) {
                    simAuthenticated = false;
                } else {
                    simAuthenticated = true;
                }
                // Sent after the flag is written, so the handler on the main thread sees it.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Copies the current user name, the password if it was typed, and the checkbox states into
     * vpnSetting. It then merges vpnSetting into the auto-login list stored as JSON in
     * preferences, returns vpnSetting and the new-account flag to the caller, and closes with
     * RESULT_OK.
     */
    private void saveAndReturn() {
        Intent i = new Intent();
        vpnSetting.setUserName(userNameInput.getText().toString().trim());
        if (passwordEdited) {
            vpnSetting.setPassWord(passwordInput.getText().toString().trim());
        }
        vpnSetting.setSelected(savePasswordBox.isChecked());
        vpnSetting.setAutoLoad(autoLoadBox.isChecked());

        String autoLoad = (String) PrefsUtil.get(this, "com.huewei.secolient.auto", "");
        vpnSettingList = (ArrayList<VpnSettingModel>) JsonUtil.fromJson(autoLoad, new TypeToken<ArrayList<VpnSettingModel>>() {
        }.getType());
        // When no stored list can be read, a new list is started. The setting is added only if
        // auto-login is on.
        if (null == vpnSettingList) {
            vpnSettingList = new ArrayList<>();
            if (vpnSetting.isAutoLoad()) {
                vpnSettingList.add(vpnSetting);
            }
        } else {
            // Matching relies on VpnSettingModel equality. A matching entry is left as stored, and
            // turning auto-login off does not remove it.
            if (!vpnSettingList.contains(vpnSetting)) {
                if (vpnSetting.isAutoLoad()) {
                    vpnSettingList.add(vpnSetting);
                }
            }
        }
        PrefsUtil.put(this, "com.huewei.secolient.auto", JsonUtil.toJson(vpnSettingList));
        i.putExtra("vpnDetails", vpnSetting);
        i.putExtra("start_nem", newAccountFirstLogin);
        saveSimAuth(simAuthenticated);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Closes the screen with RESULT_OK and no data once the user confirms, without saving any
     * settings.
     */
    private void showFinishDialog(@StringRes int message) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_OK, null);
                finish();
            }
        });
        builder.create().show();
    }

    private void sendLoginRequest(String vpnServerAddress, String trustedFlag) {
        // Only the server address, password, user name, user-name auth mode and trusted-server
        // flag are set. Every other LoginModel field is null.
        LoginModel loginModel = new LoginModel(null, null, null, null, null, vpnServerAddress, null, vpnSetting.getPassWord(), vpnSetting.getUserName(), null, JniCallBack.USER_NAME_AUTH_MODE, trustedFlag);
        String loginInfo = JsonUtil.toJson(loginModel);
        try {
            // the login info carries the password, so it is not written to the log
            LogUtil.e(TAG, "登陆信息");
            showMessage(R.string.logining);
            authClient.login(loginInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // vpnSetting must be read before initViews, which fills the fields from it. The context
        // must also be set before registerAuthCallback, which reaches the application through it.
        vpnSetting = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        context = this;
        registerAuthCallback();
        initViews();
        AgreementUtils.setupPrivacyText(this, privacyText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showNotice();
        // Request 375 is the SIM check started by message 9. For "sim_auth", "0" completes the
        // login, "1" shows the login-failed alert and "2" shows the cancel notice. Any other value
        // does nothing.
        if (resultCode == RESULT_OK && requestCode == 375) {
            Bundle bundle = data.getExtras();
            String simAuthResult = bundle.getString("sim_auth");
            if ("0".equals(simAuthResult)) {
                simAuthenticated = true;
                saveAndReturn();
            } else if ("1".equals(simAuthResult)) {
                simAuthenticated = false;
                showAlert(R.string.login_fail);
            } else if ("2".equals(simAuthResult)) {
                simAuthenticated = false;
                showAlert(R.string.sim_warning_cancle);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Back behaves like the toolbar cancel button: RESULT_OK with no data.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the client and callback again each time the screen returns to the foreground.
        registerAuthCallback();
    }

    @Override
    protected void onCancelClicked() {
    }

    @Override
    protected void onContinueClicked() {
        // Retries with the trusted-server flag forced to "0". Passing true skips the two-second
        // click debounce.
        login("0", true);
    }
}
