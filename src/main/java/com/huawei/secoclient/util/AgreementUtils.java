package com.huawei.secoclient.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.secoclient.activity.UserPrivateDeclareActivity;
import com.leagsoft.uniconnect.R;

/**
 * The privacy policy and the user agreement: whether the user accepted them, the notice text that
 * links to both, and opening each document. The documents are HTML assets in Chinese and English;
 * UserPrivateDeclareActivity shows the one of the app's resolved language.
 */
public class AgreementUtils {

    private static final String KEY_AGREED = "privacy_agreement_agreed";

    private static final String PRIVACY_POLICY_ZH = "privacy_policy_zh.html";
    private static final String PRIVACY_POLICY_EN = "privacy_policy_en.html";
    private static final String USER_AGREEMENT_ZH = "user_agreement_zh.html";
    private static final String USER_AGREEMENT_EN = "user_agreement_en.html";

    /**
     * True once the user has accepted the privacy terms.
     */
    public static boolean isAgreed(Context context) {
        return (Boolean) PrefsUtil.get(context, KEY_AGREED, false);
    }

    public static void saveAgreed(Context context) {
        PrefsUtil.put(context, KEY_AGREED, true);
    }

    /**
     * Sets the "read and agree" notice on the text view; the two document names in it are links
     * that open the documents.
     */
    public static void setupPrivacyText(final Activity activity, TextView textView) {
        String policy = activity.getString(R.string.util_privacy_policy);
        String agreement = activity.getString(R.string.util_user_agreement);
        String notice = activity.getString(R.string.util_privacy_notice, policy, agreement);
        SpannableString text = new SpannableString(notice);
        int policyStart = notice.indexOf(policy);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(activity);
            }
        }, policyStart, policyStart + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int agreementStart = notice.indexOf(agreement);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserAgreement(activity);
            }
        }, agreementStart, agreementStart + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without a movement method the spans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void openPrivacyPolicy(Context context) {
        UserPrivateDeclareActivity.launch(context, context.getString(R.string.util_privacy_policy),
                PRIVACY_POLICY_ZH, PRIVACY_POLICY_EN);
    }

    public static void openUserAgreement(Context context) {
        UserPrivateDeclareActivity.launch(context, context.getString(R.string.util_user_agreement),
                USER_AGREEMENT_ZH, USER_AGREEMENT_EN);
    }
}
