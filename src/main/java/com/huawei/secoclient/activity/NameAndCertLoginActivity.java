/*
 * Runs the VPN login screen that signs in with a certificate alone, a certificate plus password,
 * or a certificate plus user name and password, chosen by the auth type in the launching intent.
 * initContent reads the VPN setting and auth type, registers the authentication callback and
 * binder, then builds the views. A login click goes through doLogin, which builds a LoginModel and
 * sends it as JSON to the bound service. Results come back through the callback, are mapped to
 * message codes and posted to CertLoginHandler, which shows dialogs, opens the SIM check or
 * password change screens, or calls finishWithResult. simAuthOk is shared by the callback, the SIM
 * check result and finishWithResult, which saves it and returns the updated setting to the caller.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.base.BaseLoginActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnNetAuthenticateCallBack;
import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.LoginModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.ClearEditText;
import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.InputFilterUtil;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示电子证书Usb-key与用户名/密码登陆页面
 */
public class NameAndCertLoginActivity extends BaseLoginActivity implements View.OnClickListener
{
    private static final String TAG = "NameAndCertLoginActivity";
    /**
     * Binder to the VPN service, fetched again in registerAuthCallback on each call, so it is set
     * in initContent before any login button exists.
     */
    private EmmApi loginService;
    
    private ClearEditText passwordEdit;
    
    private ClearEditText userNameEdit;
    
    private LinearLayout certUserLayout;
    
    private LinearLayout certPasswordLayout;
    
    private TextView certChooseText;
    
    private RelativeLayout certChooseLayout;
    
    private VpnSettingModel vpnSetting;
    
    /**
     * Read from the CauthType extra with default 1: 1 hides the user and password rows and sends
     * only the certificate, 2 shows only the password row, and any other value shows both rows.
     */
    private int authType;
    
    private Button loginButton;
    
    /**
     * Selected certificate; set in initViews from the saved name or the GM signature file,
     * replaced by the chooser result (possibly with null), and null while no certificate has been
     * picked.
     */
    private CertFileModel certFile;
    
    private Context appContext;
    
    /**
     * Saved by finishWithResult; onPasswordAlarm sets it from simState, the SIM check result sets
     * it, and finishWithResult forces it true for authType 1.
     */
    private boolean simAuthOk = false;
    
    private boolean passwordFocused;
    
    /**
     * Time of the last accepted login attempt; doLogin drops non-forced clicks that come less than
     * 2000 ms after it.
     */
    private long lastLoginClickTime = 0L;
    
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs there even when callbacks post from elsewhere.
     */
    private Handler messageHandler = new CertLoginHandler(this);
    
    private static class CertLoginHandler extends Handler
    {
        
        private NameAndCertLoginActivity activityReference;
        
        CertLoginHandler(NameAndCertLoginActivity activity)
        {
            activityReference = activity;
        }
        
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            // Called for every message, whatever its code, before the code is acted on.
            activityReference.showNotice();
            // Codes are posted by this activity: 6 login failure, 7 first login, 8 password alarm
            // with the day count in arg1, 9 SIM check warning, 10 server verification result, 11
            // expiring or weak password result.
            switch (msg.what)
            {
                case 7: // 新账号首次登录
                    activityReference.showConfirmDialog(R.string.vpn_new_account_first_login);
                    break;
                case 6: // 登录失败
                    activityReference.showLoginFailDialog();
                    break;
                case 8: // 密码即将过期
                    // arg1 holds the day count from onPasswordAlarm: 0 completes the login at
                    // once, -2 takes the confirm dialog path, and any other value, for example 5,
                    // is put into the reminder text through showFormattedErrorDialog.
                    int state = msg.arg1;
                    if (state == 0)
                    {
                        activityReference.finishWithResult();
                    }
                    else if (state == -2)
                    {
                        activityReference.showConfirmDialog(R.string.vpn_login_user_over);
                    }
                    else
                    {
                        activityReference.showFormattedErrorDialog(R.string.vpn_password_overtime_remind, state);
                    }
                    break;
                case 9:
                    // The SIM check answers under request code 375, which onActivityResult handles
                    // by reading its sim_auth extra.
                    Intent simCheckIntent = new Intent(activityReference, SimWarningCheckActivity.class);
                    simCheckIntent.putExtra("authType", "4");
                    activityReference.startActivityForResult(simCheckIntent, 375);
                    break;
                case 10:
                    activityReference.showLoginDialog(activityReference.vpnSetting);
                    break;
                case 11:
                    activityReference.showAlert(R.string.vpn_password_overtime_remind_new);
                    break;
                default:
                    break;
            }
            
        }
    }
    
    private void showConfirmDialog(@StringRes int title)
    {
        // With authType 2 the prompt is skipped and the login completes directly; other types must
        // confirm and go to the password change screen.
        final boolean authTypeConfirm = authType == 2;
        if (authTypeConfirm)
        {
            finishWithResult();
        }
        else
        {
            CommonDialog.Builder builder = new CommonDialog.Builder(NameAndCertLoginActivity.this);
            builder.setMessage(title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // The password change screen receives the same setting plus the first-login
                    // flag, and this screen then returns its result and closes.
                    Intent intent = new Intent(NameAndCertLoginActivity.this, ModifyPasswordActivity.class);
                    intent.putExtra("vpnDetails", vpnSetting);
                    intent.putExtra("is_new_account_first_login", true);
                    startActivity(intent);
                    finishWithResult();
                    finish();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * retryTimes is put into the resource string with String.format, so a placeholder for an int
     * such as %d shows the number; confirming completes the login through finishWithResult.
     */
    private void showFormattedErrorDialog(@StringRes int messageResId, int retryTimes)
    {
        String certServerMessage = getResources().getString(messageResId);
        final String message = String.format(certServerMessage, retryTimes);
        LogUtil.e(TAG, message);
        CommonDialog.Builder builder = new CommonDialog.Builder(NameAndCertLoginActivity.this);
        builder.setMessageText(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finishWithResult();
            }
        });
        builder.create().show();
    }
    
    /**
     * Scans the CertStore certificate list for an entry whose name equals export and returns its
     * stored password; export must not be null. With no list or no match it returns the string
     * "null", which decryptCertPassword passes through instead of decrypting.
     */
    private String findCertPassword(String export)
    {
        CertStore certStore = new CertStore(this, "secoClientVpn");
        List<CertInfoModel> certInfos = certStore.getCertList("com.leagsoft.uniconnect.cert");
        if (certInfos != null)
        {
            for (int i = 0; i < certInfos.size(); i++)
            {
                if (export.equals(certInfos.get(i).getName()))
                {
                    return certInfos.get(i).getPassword();
                }
            }
        }
        return "null";
    }
    
    private String decryptCertPassword()
    {
        // The "null" marker comes from findCertPassword or from the GM branch of initViews; any
        // other value is decrypted natively before it is sent.
        if ("null".equals(certFile.getPassword()))
        {
            return "null";
        }
        return VpnConfiguration.nativeDecryptData(certFile.getPassword());
    }
    
    private String getCertFilePath(String certName)
    {
        // Builds the full path by joining the certificate directory and the file name with the
        // platform separator.
        return getCertFilesPath() + File.separator + certName;
    }
    
    private String getTrustedServerFlag()
    {
        final SharedPreferences preferences =
                getSharedPreferences("verifytrustedservers", MODE_PRIVATE);
        // Gives "1" or "0" and is sent as the deviceCACheck login field; it defaults to "0" when
        // the flag was never saved.
        return preferences.getBoolean("vtsb", false) ? "1" : "0";
    }
    
    /**
     * If the service throws, the failure dialog is posted through the handler, so this may be
     * called from a worker thread.
     */
    private void sendLoginRequest(LoginModel loginModel)
    {
        // The model is serialized to JSON because the service call takes a string.
        String jsonInfo = JsonUtil.toJson(loginModel);
        try
        {
            LogUtil.e(TAG, "login");
            showMessage(R.string.logining);
            // No result is read here; the outcome is handled by the callback set in
            // registerAuthCallback.
            loginService.login(jsonInfo);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            // Both exception paths post code 6, so the failure dialog is shown on the main thread
            // even when this runs on the worker thread from doLogin.
            messageHandler.sendEmptyMessage(6);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(6);
        }
    }
    
    /**
     * Reads vpnSetting and authType, so initContent sets both before calling it.
     */
    private void initViews()
    {
        setTitleRes(R.string.login);
        setLeftTitle(false, R.string.cancel);
        passwordEdit = findViewById(R.id.et_password);
        userNameEdit = findViewById(R.id.et_user_name);
        certUserLayout = findViewById(R.id.ll_cert_user);
        certPasswordLayout = findViewById(R.id.ll_cert_password);
        certChooseText = findViewById(R.id.tv_cert_choose);
        certChooseLayout = findViewById(R.id.rl_cert_choose);
        
        // 是否使用国密算法
        if (0 == vpnSetting.getGmAlgorithm())
        {
            // 设置USBkey的默认值
            if (vpnSetting.getCertName() != null)
            {
                // Preselects the saved certificate and looks up its stored password; without a
                // saved name certFile stays null until the chooser returns one.
                certChooseText.setText(vpnSetting.getCertName());
                certFile = new CertFileModel(vpnSetting.getCertName(),
                        true,
                        findCertPassword(vpnSetting.getCertName()));
            }
            // Only the non-GM branch makes the certificate row clickable, so only there can
            // onClick open the chooser.
            certChooseLayout.setOnClickListener(this);
        }
        else
        {
            // In GM mode the certificate is fixed to the signature cert file: its name is shown,
            // the row's drawables are cleared, no click listener is set, and it carries the "null"
            // password marker.
            File cert = new File(vpnSetting.getGmSigCertPath());
            certChooseText.setText(cert.getName());
            certChooseText.setCompoundDrawables(null, null, null, null);
            certFile = new CertFileModel(cert.getName(), true, "null");
        }
        
        // 密码禁用复制粘贴功能
        passwordEdit.setLongClickable(false);
        // Every callback returns false, so the selection action mode is never started and no cut,
        // copy or paste menu appears.
        passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }
            
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                return false;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
            }
        });
        
        // These row states match the checks in doLogin, which reads the password only for types
        // other than 1 and the user name only for types other than 1.
        if (authType == 1)
        {
            certUserLayout.setVisibility(View.GONE);
            certPasswordLayout.setVisibility(View.GONE);
        }
        else if (authType == 2)
        {
            certUserLayout.setVisibility(View.GONE);
            certPasswordLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            certUserLayout.setVisibility(View.VISIBLE);
            certPasswordLayout.setVisibility(View.VISIBLE);
        }
        loginButton = findViewById(R.id.bt_login);
        // Must follow the findViewById calls above because the listeners use loginButton and both
        // edit fields.
        bindListeners();
    }
    
    /**
     * 绑定监听事件
     */
    private void bindListeners()
    {
        // 监听登录按钮
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each click reads the saved trusted-server flag and goes through the 2-second
                // guard in doLogin.
                doLogin(getTrustedServerFlag(), false);
            }
        });
        
        // 监听Toolbar上的取消按钮
        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel returns RESULT_OK without data, the same result the back key gives.
                setResult(RESULT_OK);
                finish();
            }
        });
        // 过滤密码中不允许输入的内容，并限制输入长度
        passwordEdit.setFilters(new InputFilter[] {new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Judges each inserted chunk as a whole: returning "" drops it and returning
                // source keeps it. For example, a pasted string with one illegal char inserts
                // nothing.
                return source != null && InputFilterUtil.containsIllegalChars(source.toString()) ? "" : source;
            }
        }, new InputFilter.LengthFilter(127)});
        // Caps the user name at 255 chars; the password is capped at 127 by the LengthFilter
        // above.
        userNameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(255)});
        
        // 监听EditText选中情况
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Gaining focus clears the field, so a password must always be retyped in
                    // full.
                    passwordEdit.setText("");
                    passwordFocused = true;
                    Log.i("NameAndCertLoginActivity", "选中");
                }
            }
        });
        
    }
    
    /**
     * hasDetermined true skips the double-click guard; onContinueClicked uses it with flag "0".
     * Example: an accepted click at 1000 ms and another at 2500 ms: 2500 - 1000 = 1500 < 2000, so
     * the second returns early and lastLoginClickTime stays 1000.
     */
    private void doLogin(final String trustedFlag, boolean hasDetermined)
    {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastLoginClickTime < 2000 && !hasDetermined)
        {
            LogUtil.e(TAG, "两秒之内连续点击登陆按键");
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();
        final String userNameField = userNameEdit.getText().toString().trim();
        final String passwordField = passwordEdit.getText().toString().trim();
        // Certificate-only login: only the certificate name is checked, and the user name and
        // password slots are sent as null.
        if (authType == 1)
        {
            if (certFile == null || TextUtils.isEmpty(certFile.getName()))
            {
                ToastUtil.show(this, R.string.not_user_name_cert);
                return;
            }
            // The domain is the connect address and port joined by a colon, for example host and
            // 443 give "host:443".
            String domain = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
            LoginModel model = new LoginModel(getCertFilePath(certFile.getName()), null, null,
                    null, null, domain, null, null, null, decryptCertPassword(), "" + authType,
                    trustedFlag);
            sendLoginRequest(model);
        }
        else if (authType == 2)
        {
            // Requires a password and a named certificate; the user name is sent as typed, even
            // when empty, and the password is encrypted natively first.
            if (certFile != null && !TextUtils.isEmpty(passwordField) && !TextUtils.isEmpty(certFile.getName()))
            {
                String domain = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
                LoginModel model = new LoginModel(getCertFilePath(certFile.getName()),
                        null,
                        null,
                        null,
                        null,
                        domain,
                        null,
                        VpnConfiguration.nativeEncryptData(passwordField),
                        userNameField,
                        decryptCertPassword(),
                        "" + authType,
                        trustedFlag);
                sendLoginRequest(model);
            }
            else
            {
                ToastUtil.show(this, R.string.not_user_name_cert);
            }
        }
        else
        {
            // Checks the password and certificate name but not the user name, which is sent as
            // typed.
            if (certFile == null || TextUtils.isEmpty(passwordField)
                    || TextUtils.isEmpty(certFile.getName()))
            {
                ToastUtil.show(this, R.string.not_user_name_cert);
                return;
            }
            
            // For an IP address the request is built and sent on the calling thread; for any other
            // host string it is done on a new thread.
            if (IpAddressUtil.isIpAddress(vpnSetting.getConnectIp()))
            {
                // Reads the field again; this gives the same trimmed text as passwordField.
                String inputPassword = passwordEdit.getText().toString().trim();
                String encryptedPassword = VpnConfiguration.nativeEncryptData(inputPassword);
                
                String domain = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
                LoginModel model = new LoginModel(getCertFilePath(certFile.getName()), null, null,
                        null, null, domain, null, encryptedPassword, userNameField,
                        decryptCertPassword(), "" + authType, trustedFlag);
                sendLoginRequest(model);
            }
            else
            {
                // The thread captures the final user name, password and flag, but reads certFile
                // and vpnSetting only when it runs.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String encryptedPassword = VpnConfiguration.nativeEncryptData(passwordField);
                        String domain = vpnSetting.getConnectIp() + ":" + vpnSetting.getConnectPort();
                        LoginModel model = new LoginModel(getCertFilePath(certFile.getName()), null,
                                null, null, null, domain, null, encryptedPassword, userNameField,
                                decryptCertPassword(), "" + authType, trustedFlag);
                        
                        sendLoginRequest(model);
                        
                    }
                }).start();
            }
        }
    }
    
    /**
     * 验证Vpn登录返回结果
     * 
     */
    private void registerAuthCallback()
    {
        // Taken from the application object on every call, so onResume refreshes the binder along
        // with the callback.
        loginService = ((VpnApp)appContext.getApplicationContext()).getVpnBinder();
        // Registered in initContent and again on every onResume.
        JniCallBack.setVpnNetAuthenticateResult(new VpnNetAuthenticateCallBack()
        {
            
            @Override
            public void onLoginResult(String result)
            {
                // Two steps: the result string becomes loginStatus, which stays -1 for any string
                // not listed, and each known status then posts its handler code; -1 posts nothing.
                int loginStatus = -1;
                switch (result)
                {
                    case JniCallBack.VPN_FIRST_LOGIN_RESULT:
                        loginStatus = 0;
                        break;
                    case JniCallBack.VPN_VERIFY_SERVER_LOGIN_RESULT:
                        loginStatus = 3;
                        break;
                    case JniCallBack.LOGIN_USEREXPIREWEAK_ERROR:
                        loginStatus = 4;
                        break;
                    case JniCallBack.VPN_LOGIN_SMSCHECK_WARNING:
                        loginStatus = 1;
                        break;
                    case JniCallBack.VPN_LOGIN_FAIL:
                        loginStatus = 2;
                        break;
                    default:
                        break;
                }
                switch (loginStatus)
                {
                    case 0:
                        messageHandler.sendEmptyMessage(7);
                        break;
                    case 1:
                        messageHandler.sendEmptyMessage(9);
                        break;
                    case 3:
                        messageHandler.sendEmptyMessage(10);
                        break;
                    case 4:
                        messageHandler.sendEmptyMessage(11);
                        break;
                    case 2:
                        messageHandler.sendEmptyMessage(6);
                        break;
                    default:
                }
            }
            
            @Override
            public void onPasswordAlarm(final int day, final int simState)
            {
                // The message is posted after simAuthOk is set, so the handler on the main
                // thread sees the new value.
                Message msg = messageHandler.obtainMessage();
                msg.what = 8;
                // arg1 is the remaining day count passed as is; the handler finishes on 0 and
                // shows the confirm dialog on -2.
                if (day == 0)
                {
                    msg.arg1 = 0;
                }
                else
                {
                    msg.arg1 = day;
                }
                
                // simState 1 clears simAuthOk and any other value sets it; this runs before the
                // message is sent.
                if (simState == 1)
                {
                    simAuthOk = false;
                }
                else
                {
                    simAuthOk = true;
                }
                messageHandler.sendMessage(msg);
            }
        });
    }
    
    /**
     * Completes a login: authType 1 forces simAuthOk true, the setting leaves the auto-load list,
     * the SIM flag is saved, and the setting goes back as RESULT_OK. certFile is read when
     * getGmAlgorithm is 0, so it must be set by then.
     */
    private void finishWithResult()
    {
        
        if (authType == 1)
        {
            simAuthOk = true;
        }
        removeFromAutoLoadList();
        saveSimAuth(simAuthOk);
        Intent intent = new Intent();
        if (0 == vpnSetting.getGmAlgorithm())
        {
            // Keeps the saved name unless the current certificate has one, so the caller receives
            // the certificate used for this login.
            if (!TextUtils.isEmpty(certFile.getName()))
            {
                vpnSetting.setCertName(certFile.getName());
            }
        }
        intent.putExtra("vpnDetails", vpnSetting);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private void showLoginFailDialog()
    {
        CommonDialog.Builder builder = new CommonDialog.Builder(NameAndCertLoginActivity.this);
        builder.setMessage(R.string.login_fail);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 移除自动登录的地址
     */
    public void removeFromAutoLoadList()
    {
        // The flag is cleared on this object, and list entries are matched by VpnSettingModel
        // equals, because ArrayList.remove(Object) compares with equals.
        vpnSetting.setAutoLoad(false);
        
        // Reads the stored JSON list, with an empty string when nothing is saved.
        String vpnSettingsStr = (String)PrefsUtil.get(this, "com.huewei.secolient.auto", "");
        Type autoLoadListType = new TypeToken<ArrayList<VpnSettingModel>>()
        {
        }.getType();
        ArrayList<VpnSettingModel> autoLoadList =
                (ArrayList<VpnSettingModel>)JsonUtil.fromJson(vpnSettingsStr, autoLoadListType);
        // The list is written back below even when it is null, empty or nothing matched.
        if (autoLoadList != null && autoLoadList.size() > 0)
        {
            autoLoadList.remove(vpnSetting);
        }
        PrefsUtil.put(this, "com.huewei.secolient.auto", JsonUtil.toJson(autoLoadList));
    }
    
    @Override
    protected void initContent(Bundle saveBundle)
    {
        setContentView(R.layout.activity_name_cert_login);
        vpnSetting = (VpnSettingModel)getIntent().getSerializableExtra("vpnDetails");
        // Default 1 gives the certificate-only layout and login path.
        authType = getIntent().getIntExtra("CauthType", 1);
        appContext = this;
        // The callback and binder are set before the views, and the views need vpnSetting and
        // authType from the lines above.
        registerAuthCallback();
        initViews();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        showNotice();
        // A result other than OK, from either the SIM check or the chooser, is ignored after
        // showNotice.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case 375:
                // sim_auth "0" completes the login, "1" shows login failure, "2" shows the cancel
                // warning, and any other value does nothing; data must be present for RESULT_OK.
                String simCheckResult = data.getExtras().getString("sim_auth");
                if ("0".equals(simCheckResult))
                {
                    simAuthOk = true;
                    finishWithResult();
                }
                else if ("1".equals(simCheckResult))
                {
                    simAuthOk = false;
                    showAlert(R.string.login_fail);
                }
                else if ("2".equals(simCheckResult))
                {
                    simAuthOk = false;
                    showAlert(R.string.sim_warning_cancle);
                }
                break;
            case 1002:
                CertFileModel model = (CertFileModel)data.getSerializableExtra("certModel");
                // The chooser result replaces certFile even when it is null; the login checks then
                // report a missing certificate.
                this.certFile = model;
                if (model == null)
                {
                    return;
                }
                certChooseText.setText(model.getName());
                break;
            default:
        }
    }
    
    @Override
    protected void onCancelClicked()
    {
    }
    
    @Override
    protected void onContinueClicked()
    {
        // Retries the login with the trusted-server flag forced to "0" and without the 2-second
        // guard.
        doLogin("0", true);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_cert_choose:
                Intent certChooseIntent = new Intent(this, CertChooseActivity.class);
                // Asks the chooser to filter its list; the pick comes back under request code
                // 1002.
                certChooseIntent.putExtra("filtercert", true);
                startActivityForResult(certChooseIntent, 1002);
                break;
            default:
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the key-down of back is consumed: the screen closes with RESULT_OK and no data,
        // like the toolbar cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers again on each resume, so this screen's callback and a fresh binder are in
        // place whenever it is in front.
        registerAuthCallback();
    }
}
