/*
 * Edits a list of gateway addresses passed in by the caller and returns it, along with a
 * "preferred" flag and, optionally, one chosen server. The list comes from the "serverList" extra
 * and is changed in place. Add (1004) and edit (1005) results from AddServerAddrActivity change
 * it, and delete does so directly. Each change is followed by adapter.notifyDataSetChanged().
 * Leaving through the back title returns the list without a selection; tapping a row returns it
 * with that row as "serverModle".
 */
package com.huawei.secoclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.secoclient.adapter.ServerAddrAdapter;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.leagsoft.uniconnect.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网关地址列表Activity
 */

public class ServerAddrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * serverList is the single list the adapter shows and the result returns, so every change must
     * go through it and be followed by a notify.
     */
    private ListView serverListView;
    private ServerAddrAdapter adapter;
    private boolean preferred;
    private List<ServerAddrMold> serverList;
    private CheckBox preferredCheckBox;

    /**
     * Reuses an existing adapter but always reattaches it and resets its data and listener.
     */
    private void setupList() {
        if (adapter == null) {
            adapter = new ServerAddrAdapter(this);
        }
        serverListView.setAdapter(adapter);
        adapter.setData(serverList);

        adapter.notifyDataSetChanged();

        adapter.setOnItemActionListener(new ServerAddrAdapter.OnItemActionListener() {
            @Override
            public void onItemEdit(final int position) {
                // The dialog maps the positive button to delete and the negative button to modify;
                // position is the row tapped, captured when the dialog opens.
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerAddrActivity.this);
                builder.setMessage(R.string.modify_or_del);
                builder.setTitle(R.string.tips);
                builder.setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                serverList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        });
                builder.setNegativeButton(R.string.modify,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openEditServer(position);
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onItemSelected(int position) {
                finishWithResult(position);
            }
        });
    }

    private void openAddServer() {
        Intent intent = new Intent(this, AddServerAddrActivity.class);
        startActivityForResult(intent, 1004);
    }

    /**
     * A negative position means no server was chosen; the list and checkbox state are returned
     * either way with RESULT_OK.
     */
    private void finishWithResult(int position) {
        Intent data = new Intent();
        if (position >= 0) {
            ServerAddrMold result = serverList.get(position);
            data.putExtra("serverModle", result);
        }
        // The list is sent as Serializable, so the caller gets the edited entries back through
        // serialization.
        data.putExtra("serverList", (Serializable) serverList);
        data.putExtra("preferred", preferredCheckBox.isChecked());
        setResult(RESULT_OK, data);

        finish();
    }

    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        Intent intent = getIntent();
        serverList = (List<ServerAddrMold>) intent.getSerializableExtra("serverList");
        // Both missing and empty lists are replaced by a fresh ArrayList, so later add, set and
        // remove calls work on a list this class owns. A non-empty incoming list is kept and
        // changed in place.
        if (serverList == null || serverList.size() == 0) {
            serverList = new ArrayList<>();
        }
        preferred = getIntent().getBooleanExtra("preferred", false);
    }

    private void initViews() {
        setLeftTitle(true, R.string.edit);
        setRightTitle(R.string.add);
        setTitleRes(R.string.gateway_list);
        findViewById(R.id.toolbar_left_title).setOnClickListener(this);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        findViewById(R.id.toolbar_left_image).setOnClickListener(this);

        preferredCheckBox = findViewById(R.id.cbx_preferred);
        serverListView = findViewById(R.id.server_list);

        if (preferred)
            preferredCheckBox.setChecked(true);
        else
            preferredCheckBox.setChecked(false);
        setupList();

        // The preferred box cannot be ticked while there are no servers: the tick is undone and an
        // alert is shown.
        preferredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && (serverList == null || serverList.size() == 0)) {
                    showAlert(R.string.remote_gateway_address_list_null);
                    preferredCheckBox.setChecked(false);
                    return;
                }
            }
        });
    }

    /**
     * The position is sent out and read back from the result, so the edit replaces the same row.
     */
    private void openEditServer(int position) {
        Intent intent = new Intent(this, AddServerAddrActivity.class);
        ServerAddrMold mold = serverList.get(position);
        intent.putExtra("serverModle", mold);
        intent.putExtra("position", position);

        startActivityForResult(intent, 1005);
    }


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_server_addr_list);
        loadIntentData();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {//各个请求码的处理
                case 1004:
                    // An empty address or port ends the handler without notifying the adapter,
                    // leaving the list unchanged.
                    String ipAddress = data.getStringExtra("ipAddress");
                    String port = data.getStringExtra("port");

                    if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(port))
                        return;
                    for (ServerAddrMold mold : serverList) {
                        if (mold.getServerAddress().equals(ipAddress)) {
                            Toast.makeText(this, R.string.add_server_addr_again, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    serverList.add(new ServerAddrMold(ipAddress, port));
                    break;
                case 1005:
                    String editIp = data.getStringExtra("ipAddress");
                    String editPort = data.getStringExtra("port");
                    // -1 is the fallback when no position came back, and the check below drops
                    // such results. Edits skip the duplicate-address check that adds go through.
                    int pos = data.getIntExtra("position", -1);

                    if (TextUtils.isEmpty(editIp) || TextUtils.isEmpty(editPort)) {
                        return;
                    }
                    if (pos < 0) {
                        return;
                    }
                    serverList.set(pos, new ServerAddrMold(editIp, editPort));
                    break;
                default:
                    return;
            }
            // Reached only after a successful add or edit; the default branch returns before this
            // line.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_title:
                openAddServer();
                break;
            case R.id.toolbar_left_image:
            case R.id.toolbar_left_title:
                // The back image and back title both return the list without a selected server.
                finishWithResult(-1);
                break;
            default:
                break;
        }

    }
}
