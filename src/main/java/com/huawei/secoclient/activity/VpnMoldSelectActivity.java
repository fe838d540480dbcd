/*
 * Mode picker used when adding a VPN configuration. It lists a single "SSL" entry through
 * VpnMoldAdapter, and the toolbar confirm returns "SSL" under "vpn_mold" with RESULT_OK.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.huawei.secoclient.adapter.VpnMoldAdapter;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnMoldBean;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加vpn中的模式选择
 */
public class VpnMoldSelectActivity extends BaseActivity {

    private ListView listView;

    /**
     * The list always holds exactly one entry, so there is nothing to choose between.
     */
    private void populateList() {
        List<VpnMoldBean> data = new ArrayList<>();

        data.add(new VpnMoldBean("SSL", true));
        VpnMoldAdapter adapter = new VpnMoldAdapter(this, data, R.layout.item_vpn_mold_layout);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        setLeftTitle(true, R.string.add_config);
        setTitleRes(R.string.mold);
        setRightTitle(R.string.confirm);
        listView = findViewById(R.id.listView);

        findViewById(R.id.toolbar_right_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is fixed to "SSL" and does not read the adapter's state.
                Intent intent = new Intent();
                intent.putExtra("vpn_mold", "SSL");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vpn_mold_select);
        initViews();

        populateList();
    }

}
