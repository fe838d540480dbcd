package com.huawei.secoclient.base;

import android.content.DialogInterface;

import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.CommonDialog;
import com.leagsoft.uniconnect.R;

/**
 * Base of the screens that log in: asks whether to go on when the gateway could not be verified
 * as a trusted server.
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * Shown for login result 196619. Continue calls onContinueClicked, cancel onCancelClicked.
     */
    public void showLoginDialog(VpnSettingModel vpnSetting) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(getString(R.string.base_untrusted_server, vpnSetting.getConnectIp()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.base_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onContinueClicked();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCancelClicked();
            }
        });
        builder.create().show();
    }

    /**
     * Logs in again without the trusted-server check.
     */
    protected abstract void onContinueClicked();

    /**
     * Gives up the login.
     */
    protected abstract void onCancelClicked();
}
