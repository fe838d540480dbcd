/*
 * Lets the user change the VPN account password, then opens the main screen with the new
 * credentials. Three password fields are filtered and watched, and the commit button is enabled
 * only while all three have text. On commit, submitModify validates the fields, encrypts the old
 * and new passwords through the native layer and sends them as JSON over the application's binder
 * on a background thread. The result comes back through the callback registered in
 * setModifyPassCallback. That callback posts a numeric code to resultHandler, which re-enables the
 * button and either opens MainActivity or shows an error dialog.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnModifyPassCallBack;
import com.huawei.secoclient.mode.ModifyPasswordModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.util.InputFilterUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;
    private Button commitButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private VpnSettingModel vpnSettingModel;
    /**
     * Trimmed new password captured by submitModify before the request is sent, and read later by
     * jumpToMain on success, so it must be set before any result arrives.
     */
    private String newPassword;
    /**
     * Read from the launching intent and forwarded unchanged to MainActivity.
     */
    private boolean isNewAccountFirstLogin;


    /**
     * Created on the thread that constructs the activity, so results posted from the native or
     * binder callback thread are handled there, where the views can be touched.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including unknown codes, re-enables the button that submitModify
            // disabled.
            commitButton.setEnabled(true);
            // Codes come from setModifyPassCallback and sendModifyRequest: 0 is success, 1 to 4
            // are specific rejections, and 5 is any other failure, including a RemoteException.
            switch (msg.what) {
                case 0:
                    jumpToMain(R.string.oldPass_modify_success);
                    break;
                case 1:
                    showErrorDialog(R.string.oldPass_error);
                    break;
                case 2:
                    showErrorDialog(R.string.newPass_is_low_error);
                    break;
                case 3:
                    showErrorDialog(R.string.newPass_is_middle_error);
                    break;
                case 4:
                    showErrorDialog(R.string.newPass_is_high_error);
                    break;
                case 5:
                    showErrorDialog(R.string.oldPass_modify_error);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Updates the shared settings model with the new password and hands it to MainActivity, using
     * the same extra keys that initContent reads.
     */
    private void jumpToMain(@StringRes int message) {
        // Saved-password and auto-load are both switched off, so the stored credentials are not
        // reused automatically after the change.
        vpnSettingModel.setSavePassWord(false);
        vpnSettingModel.setAutoLoad(false);
        // Stores the trimmed value the user typed, not the encrypted form that was sent.
        vpnSettingModel.setPassWord(newPassword);
        Intent intent = new Intent(ModifyPasswordActivity.this, MainActivity.class);
        intent.putExtra("vpnDetails",vpnSettingModel);
        intent.putExtra("is_new_account_first_login",isNewAccountFirstLogin);
        startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitleRes(R.string.modify_password);
        // Needs vpnSettingModel, so initContent must read the intent extra before calling this.
        setLeftTitle(true, vpnSettingModel.getConnectName());
        commitButton = findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        /*确认新密码*/
        confirmPasswordInput = findViewById(R.id.et_again_old_password);
        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so this field offers no copy, cut or paste menu.
        confirmPasswordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // Any edit re-evaluates whether the commit button may be enabled.
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Filters run in order: the character check first, then a cap of 127 characters on the
        // field.
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole inserted chunk is tested, so pasting "ab" plus one illegal character
                // drops all of it by returning an empty string, while a clean chunk is kept as
                // typed.
                return null != source && InputFilterUtil.containsIllegalChars(source.toString()) ? "" : source;
            }
        }, new InputFilter.LengthFilter(127)});
        /*新密码*/
        newPasswordInput = findViewById(R.id.et_new_password);
        // Same copy and paste block, watcher and filters as the confirm field.
        newPasswordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });

        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        newPasswordInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                return null != source && InputFilterUtil.containsIllegalChars(source.toString()) ? "" : source;
            }
        }, new InputFilter.LengthFilter(127)});
        /*旧密码*/
        oldPasswordInput = findViewById(R.id.et_old_password);

        // The old-password field gets the same three settings, so the three fields behave alike.
        oldPasswordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });
        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        oldPasswordInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                return null != source && InputFilterUtil.containsIllegalChars(source.toString()) ? "" : source;
            }
        }, new InputFilter.LengthFilter(127)});
    }


    /**
     * 修改密码 密码回调接口
     */
    private void setModifyPassCallback() {
        // Registers one result listener with the JNI bridge; initContent does this before the user
        // can submit, so no result is missed.
        JniCallBack.setVpnModifyPassResult(new VpnModifyPassCallBack() {

            @Override
            public void onModifyPassFail(String failMessage) {
                // Maps the native failure string to 0 to 4, and the next switch shifts that by one
                // into the handler's codes; for example, the old-password error code gives result
                // 0, then message 1, then the oldPass_error dialog.
                int result = -1;
                switch (failMessage) {
                    case JniCallBack.VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE:
                        result = 0;
                        break;
                    case JniCallBack.VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE:
                        result = 1;
                        break;
                    case JniCallBack.VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE:
                        result = 2;
                        break;
                    case JniCallBack.VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE:
                        result = 3;
                        break;
                    case JniCallBack.VPN_MODIFY_PASSWORD_OTHER_ERROR_CODE:
                        result = 4;
                        break;
                    default:
                        break;
                }
                StringBuilder sb = new StringBuilder();
                switch (result) {
                    case 0:
                        resultHandler.sendEmptyMessage(1);
                        sb.append("修改密码不成功，旧密码输入错误");
                        break;
                    case 1:
                        resultHandler.sendEmptyMessage(2);
                        sb.append("修改密码不成功，新密码不符合低密码策略");
                        break;
                    case 2:
                        resultHandler.sendEmptyMessage(3);
                        sb.append("修改密码不成功，新密码不符合中密码策略");
                        break;
                    case 3:
                        resultHandler.sendEmptyMessage(4);
                        sb.append("修改密码不成功，新密码不符合高密码策略");
                        break;
                    case 4:
                        resultHandler.sendEmptyMessage(5);
                        sb.append("修改密码不成功，其他原因");
                        break;
                    default:
                        // An unrecognised failure string posts nothing and logs nothing.
                        return;
                }
                LogUtil.e("ModifyPasswordActivity", sb.toString());

            }

            @Override
            public void onModifyPassSuccess() {
                LogUtil.e("ModifyPasswordActivity", "修改密码成功");
                // Message 0 leads the handler to jumpToMain.
                resultHandler.sendEmptyMessage(0);
            }

        });
    }


    /**
     * Shared by local validation errors in submitModify and by server rejections posted through
     * resultHandler.
     */
    private void showErrorDialog(@StringRes int messageId) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the fields fires each TextWatcher, so the commit button stays disabled
                // until all three are typed again.
                newPasswordInput.setText("");
                oldPasswordInput.setText("");
                confirmPasswordInput.setText("");

            }
        });
        builder.create().show();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views by id.
        setContentView(R.layout.activity_modify_password);
        vpnSettingModel = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        isNewAccountFirstLogin = getIntent().getBooleanExtra("is_new_account_first_login",false);
        // sendModifyRequest uses this field to reach the application object, so it must be set
        // before any submit.
        context = this;
        initViews();
        setModifyPassCallback();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submitModify();
                break;
            default:
                break;
        }
    }

    /**
     * 提交 修改密码
     */
    public void submitModify() {
        // Disabled at once so that a second tap cannot send a second request; resultHandler
        // enables it again when the outcome arrives.
        commitButton.setEnabled(false);
        String oldPassword = oldPasswordInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        // All comparisons use trimmed text, so "abc " and "abc" count as the same password.
        if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
            // Rejects a new password equal to the old one before any network work is done.
            if (oldPassword.equals(newPassword)) {
                showErrorDialog(R.string.newPass_oldPass_as_same);
                return;
            } else if (!newPassword.equals(confirmPassword)) {
                showErrorDialog(R.string.newPass_confirmPass_not_as_same);
                return;
            } else {
                // Only the old and new passwords are encrypted and sent; the confirmation is
                // checked locally and then discarded.
                oldPassword = VpnConfiguration.nativeEncryptData(oldPassword);
                String encryptedNewPassword = VpnConfiguration.nativeEncryptData(newPassword);
                String json = JsonUtil.toJson(new ModifyPasswordModel(oldPassword, encryptedNewPassword));
                sendModifyRequest(json);
            }
        } else {
            ToastUtil.show(this, R.string.no_old_new_confirm_password);
        }


    }


    /**
     * 发送 修改密码 请求
     */

    public void sendModifyRequest(final String passwords) {
        // The binder is fetched on the UI thread and then captured by the worker thread.
        final EmmApi emmApi = ((VpnApp) context.getApplicationContext()).getVpnBinder();
        // The remote call runs off the UI thread; its result does not come back here but through
        // the JniCallBack listener registered earlier.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    LogUtil.e("ModifyPasswordActivity", "修改密码");
                    emmApi.modifyPwd(passwords);
                } catch (RemoteException e) {
                    // Shown as a failed change, which also enables the commit button again.
                    e.printStackTrace();
                    resultHandler.sendEmptyMessage(5);
                }

            }
        }).start();

    }

    /**
     * Enables the button only when each trimmed field holds at least one character, so a field of
     * only spaces counts as empty.
     */
    public void updateCommitButton() {
        String oldPass = oldPasswordInput.getText().toString().trim();
        String newPass = newPasswordInput.getText().toString().trim();
        String againOldPass = confirmPasswordInput.getText().toString().trim();

        if (oldPass.length() >= 1 && newPass.length() >= 1 && againOldPass.length() >= 1) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }
}
