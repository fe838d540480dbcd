package com.huawei.secoclient.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.secoclient.util.AgreementUtils;
import com.leagsoft.uniconnect.R;

/**
 * Privacy terms shown before first use: the terms with links to the privacy policy and the user
 * agreement, and agree / disagree buttons. Either button closes the dialog and then runs the
 * listener set for it; the back key does not close it, so one of the two has to be chosen.
 */
public class PrivacyDialog {

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    /**
     * Runs when the user disagrees.
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Runs when the user agrees.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy);
        dialog.setCancelable(false);

        TextView linkText = dialog.findViewById(R.id.tv_privacy_links);
        AgreementUtils.setupPrivacyText(activity, linkText);

        dialog.findViewById(R.id.btn_privacy_disagree).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(v);
                        }
                    }
                });
        dialog.findViewById(R.id.btn_privacy_agree).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }
                    }
                });
        dialog.show();
    }
}
