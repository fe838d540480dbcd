/*
 * Collects one gateway address and port and hands them back to the caller as the activity result.
 * When started with a "serverModle" extra, it fills in both fields and counts as an edit, so the
 * result also carries the "position" extra it received. Without that extra it is a new entry. The
 * port field filters each keystroke, and saving checks the address before the port.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

/**
 * 添加网关地址界面
 */
public class AddServerAddrActivity extends BaseActivity implements View.OnClickListener {
    private EditText serverAddrEdit;
    private EditText portEdit;
    /**
     * List index supplied by the caller, -1 when absent; it is sent back only in edit mode.
     */
    private int position;
    /**
     * editMode: 1: edit mode  0: new
     */
    private int editMode;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_server_addr);
        initViews();
    }

    private void initViews() {
        setLeftTitle(true, R.string.cancel);
        setRightTitle(R.string.save);
        setTitleRes(R.string.remote_gateway_address);
        findViewById(R.id.toolbar_left_title).setOnClickListener(this);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        serverAddrEdit = findViewById(R.id.et_gateway_add);
        portEdit = findViewById(R.id.et_port);
        ServerAddrMold serverModle = (ServerAddrMold) getIntent().getSerializableExtra("serverModle");
        position = getIntent().getIntExtra("position", -1);

        // A passed model switches to edit mode; a missing one leaves editMode at 0 and the fields
        // empty.
        if (serverModle != null) {
            editMode = 1;
            serverAddrEdit.setText(serverModle.getServerAddress());
            portEdit.setText(serverModle.getServerPort());
        }

        // The filter returns null to accept the edit as typed and "" to drop the inserted text.
        // With "655" in the field, typing "3" gives "6553" and is kept, while typing "36" gives
        // "65536", which is over 65535 and dropped. A result that does not parse, such as "6a" or
        // an empty string, throws NumberFormatException and is dropped the same way.
        portEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            String oldstr = dest.toString();
                            String newStr = source.subSequence(start, end).toString();
                            // The text the edit would leave: the input in place of dest's
                            // dstart..dend, wherever the cursor is.
                            String result = oldstr.substring(0, dstart) + newStr + oldstr.substring(dend);
                            boolean inRange = IpAddressUtil.isInRange(0, 65535, Integer.parseInt(result));
                            if (inRange) {
                                return null;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                }
        });
    }

    @Override
    public void onClick(View view) {
        // The left title cancels by finishing without setting a result; the right title saves.
        int id = view.getId();
        if (id == R.id.toolbar_left_title) {
            finish();
        } else if (id == R.id.toolbar_right_title) {
            submitAddress();
        }
    }

    /**
     * Validation stops at the first problem. An empty address gives a toast, an address that is
     * neither a valid domain nor an IP address gives an alert, and an empty port gives a toast.
     * Only when all checks pass are the trimmed strings returned with RESULT_OK.
     */
    private void submitAddress() {
        String ipAddress = serverAddrEdit.getText().toString().trim();
        if (ipAddress == null || TextUtils.isEmpty(ipAddress)) {
            ToastUtil.show(this, R.string.please_input_connect_address);
            return;
        }
        boolean checkIdcard = IpAddressUtil.isValidDomain(ipAddress);
        // The IP check runs only when the domain check fails, so an address accepted as a domain
        // never reaches isIpAddress.
        boolean checkIp = !checkIdcard && IpAddressUtil.isIpAddress(ipAddress);
        if (checkIdcard || checkIp) {
            String port = portEdit.getText().toString().trim();
            if (TextUtils.isEmpty(port)) {
                ToastUtil.show(this, R.string.please_input_connect_port);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("ipAddress", ipAddress);
            intent.putExtra("port", port);
            // Position is added only when editing, so the result for a new entry carries no
            // position extra.
            if (editMode == 1) {
                intent.putExtra("position", position);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showAlert(R.string.not_mather_ip_remind);
        }
    }
}
