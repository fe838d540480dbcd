/*
 * Lets the user choose a tunnel mode, coded as 0 safe, 1 fast and 2 adapter, with 2 as the
 * default. The starting mode comes from the "tunnelmodel" extra and checks the matching radio
 * button. The group listener keeps selectedModel in step with the checked button. The save title
 * returns selectedModel as "tunnel_model" with RESULT_OK.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huawei.secoclient.base.BaseActivity;
import com.leagsoft.uniconnect.R;

/**
 * 隧道模式选择Activity
 */

public class TunnelModelChooseActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup modelGroup;
    /**
     * Starts at 2, so if initialModel matches no button, saving returns the adapter mode.
     */
    private int selectedModel = 2;
    private int initialModel = 2;
    private String action;
    private RadioButton adapterButton;
    private RadioButton fastButton;
    private RadioButton safeButton;

    private void initViews() {
        setLeftTitle(true, R.string.add_config);
        setRightTitle(R.string.save);
        setTitleRes(R.string.tunnel_mold);

        // Replaces the title set a few lines above: "AddVpnActivity" as the intent action shows
        // the add-config label, and anything else shows the edit label.
        setLeftTitle(true,
                "AddVpnActivity".equals(action) ? R.string.add_config : R.string.edit);

        adapterButton = findViewById(R.id.rbt_adapter);
        fastButton = findViewById(R.id.rbt_fast);
        safeButton = findViewById(R.id.rbt_safe);
        modelGroup = findViewById(R.id.rg_mold);

        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        // Attached before the initial check below, so checking the starting button also sets
        // selectedModel. An initialModel of 1 checks the fast button, and selectedModel becomes 1.
        modelGroup.setOnCheckedChangeListener(this);

        switch (initialModel) {
            case 0:
                safeButton.setChecked(true);
                break;
            case 1:
                fastButton.setChecked(true);
                break;
            case 2:
                adapterButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_tunnel_model);
        //获取进入此Activity是由于那个按钮
        action = getIntent().getAction();
        // A missing extra gives 2, the adapter mode.
        initialModel = getIntent().getIntExtra("tunnelmodel", 2);
        initViews();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rbt_safe:
                selectedModel = 0;
                break;
            case R.id.rbt_fast:
                selectedModel = 1;
                break;
            case R.id.rbt_adapter:
                selectedModel = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_title:
                Intent intent = new Intent();
                //更新当前隧道模式
                intent.putExtra("tunnel_model", selectedModel);
                // Only the save title returns a result here; leaving any other way does not set
                // one in this class.
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
