/*
 * Help menu that maps three rows to ProductInstructionActivity, ApplyConditionActivity and
 * FAQActivity, and opens the chosen one through BaseActivity.openActivity.
 */
package com.huawei.secoclient.activity;

import android.os.Bundle;
import android.view.View;

import com.huawei.secoclient.base.BaseActivity;
import com.leagsoft.uniconnect.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private void initViews() {
        setLeftTitle(true, R.string.setting);
        setTitleRes(R.string.help);

        findViewById(R.id.tv_product_introductions).setOnClickListener(this);
        findViewById(R.id.tv_application_scenarios).setOnClickListener(this);
        findViewById(R.id.tv_faq).setOnClickListener(this);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Any unmatched id returns in the default branch, so openActivity is only reached with a
        // class set.
        Class<?> cls = null;
        switch (v.getId()) {
            case R.id.tv_product_introductions:
                cls = ProductInstructionActivity.class;
                break;
            case R.id.tv_application_scenarios:
                cls = ApplyConditionActivity.class;
                break;
            case R.id.tv_faq:
                cls = FAQActivity.class;
                break;
            default:
                return;
        }
        openActivity(cls);
    }
}
