/*
 * Edits one saved VPN configuration that is not currently connected and returns the result to the
 * calling screen. initContent reads the VpnSettingModel from the "vpnDetails" extra, and initViews
 * fills the widgets from it. Taps open picker screens whose results arrive in onActivityResult,
 * keyed by request codes 1001 (tunnel mode), 1002 (client certificate), 377 and 378 (GM encryption
 * and signing certificates) and 1003 (server addresses); these update the fields and labels.
 * Saving validates the form, writes the fields back into vpnSetting and returns it with RESULT_OK,
 * while deleting returns the same model flagged with "delete_vpn". Both results also carry
 * "isSelect", copied from vpnSetting.isSelected().
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户未连接页面--基础配置，高级设置页面
 */
public class UnConnectedVpnSettingDetailActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox autoLoadCheck; //自动登录选项
    private RelativeLayout autoStatusLayout; //是否显示自动登录项
    /**
     * Set to true when the user unchecks the auto-login box in this session, and back to false if
     * it is rechecked; saveVpnSettings then calls clearAutoLoad.
     */
    private boolean autoLoadDisabled = false;
    private CheckBox algorithmCheck; //国密选项
    private CheckBox routeCoverCheck;
    private CheckBox tcpBufferCheck;
    private LinearLayout gmLayout; //国密算法显示项
    private RelativeLayout gmEncLayout; //国密加密证书选择项
    private RelativeLayout gmSigLayout; //国密签名证书选择项
    private TextView gmEncText;
    private TextView gmSigText;
    /**
     * Holds 0 or 1. It starts at 0, and saveVpnSettings only ever sets it to 1, when the GM box is
     * checked and both GM certificate paths are present.
     */
    private int gmAlgorithm = 0; //默认关闭状态
    /**
     * Uses the same 0/1 scheme as gmAlgorithm and is set to 1 in saveVpnSettings when the
     * route-cover box is checked.
     */
    private int routeCover = 0;
    /**
     * Full paths of the chosen GM certificates, loaded from vpnSetting or returned by the picker
     * under request codes 377 and 378; the labels show only the file name.
     */
    private String gmEncCertPath;
    private String gmSigCertPath;
    private TextView tunnelMoldText;//隧道模式

    private TextView modeText; //模式
    private TextView connectNameText; //连接名称
    private TextView gatewayIpText; //网关IP
    private TextView portText; //端口
    /**
     * A value of 0 shows the safe label, 1 the fast label, and any other value the adapter label.
     * initViews copies the saved value and request 1001 replaces it.
     */
    private int tunnelMold = 2;
    private CheckBox certChooseCheck; //证书选择checkbox
    private RelativeLayout certChooseLayout; //证书选择
    private TextView certChooseText; //证书名称
    private RelativeLayout certPasswordLayout; //证书密码布局
    private EditText certPasswordEdit; //证书密码文本框
    private VpnSettingModel vpnSetting;
    private RelativeLayout serverAddrLayout; //ip输入框所在布局
    private RelativeLayout serverPortLayout; //端口输入框所在布局

    /**
     * serverAddr, serverList and preferred come from the ServerAddrActivity result (request 1003).
     * serverList stays null until that screen returns, and only a non-empty list is copied into
     * vpnSetting on save.
     */
    private ServerAddrMold serverAddr;
    private List<ServerAddrMold> serverList;
    private boolean preferred;
    /**
     * Built only after the picked certificate's password passes the native check; otherwise it
     * stays null and is still put into the result as "certModel".
     */
    private CertInfoModel certInfo;
    /**
     * The last certificate returned by the picker under request 1002; a null result from the
     * picker also resets it to null.
     */
    private CertFileModel certFile;

    /**
     * Confirmation dialog for btn_logout. Cancel only dismisses it, while Confirm calls
     * deleteVpnSetting, which finishes the activity with the delete result.
     */
    private void showLogoutDialog() {
        CommonDialog.Builder alete = new CommonDialog.Builder(this);
        alete.setMessage(R.string.exit_login_hint);
        alete.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alete.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVpnSetting();
                dialog.dismiss();
            }
        });
        alete.create().show();
    }


    /**
     * Applies the ServerAddrActivity result in one of three cases. With nothing usable (not
     * preferred, no single address, and an empty or missing list), it clears the address label. In
     * preferred mode it hides the port row and shows the enable_auto_preferred text. Otherwise it
     * shows the chosen address and port, falling back to the first list entry; for example, with
     * serverModle absent and serverList [A, B], it shows A.
     */
    private void applyIntentExtras(Intent intent) {
        preferred = intent.getBooleanExtra("preferred", false);
        serverAddr = (ServerAddrMold) intent.getSerializableExtra("serverModle");
        serverList = (List<ServerAddrMold>) intent.getSerializableExtra("serverList");
        if (!preferred && serverAddr == null && (serverList == null || serverList.size() == 0)) {
            this.gatewayIpText.setText("");
        } else {
            if (preferred) {
                serverPortLayout.setVisibility(View.GONE);
                this.gatewayIpText.setText(R.string.enable_auto_preferred);
            } else {
                if (serverAddr == null) {
                    serverAddr = serverList.get(0);
                }

                serverPortLayout.setVisibility(View.VISIBLE);
                this.gatewayIpText.setText(serverAddr.getServerAddress());
                this.portText.setText(serverAddr.getServerPort());

            }
        }
    }

    /**
     * 保存信息
     */
    private void saveVpnSettings() {
        // Only this attempt's certificate password is saved, not one kept from a failed save.
        certInfo = null;
        // An unchecked certificate box clears the stored name. When the box is checked, a
        // non-empty name must match an existing file in getCertFilesPath(), or saving stops with a
        // toast; an empty name passes this check.
        if (!certChooseCheck.isChecked()) {
            vpnSetting.setCertName("");
        } else {
            String certName = certChooseText.getText().toString();
            if (!TextUtils.isEmpty(certName)) {
                if (!certFileExists(getCertFilesPath() + File.separator + certName)) {
                    ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.cert_file_null);
                    return;
                }
            }
        }
        //判断证书选择项
        if (certFile != null && certChooseCheck.isChecked()) {
            if (certFile.getName() != null) {
                vpnSetting.setCertName(certFile.getName());
            }
            //判断证书口令
            if (certFile.isNeedPassword()) {
                String certPassword = certPasswordEdit.getText().toString();
                //判断证书口令是否为空
                if (TextUtils.isEmpty(certPassword)) {
                    ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.cert_password_null);
                    return;
                }

                //判断证书口令是否正确
                int result = VpnConfiguration.nativeSSLcheckCertPasswd(getCertFilesPath() + File.separator + certFile.getName(), certPassword);
                if (result != 0) {
                    ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.cert_password_error);
                    return;
                }

                certInfo = new CertInfoModel(certFile.getName(), certPassword);
            }
        }
        //编辑后的gateway值
        String connectAddr = gatewayIpText.getText().toString().trim();
        //判断gateway是否为空
        if (connectAddr == null || TextUtils.isEmpty(connectAddr)) {
            ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.please_input_connect_address);
            return;
        }
        // The port is stored as typed; the input filter on portText limits it to digits that
        // IpAddressUtil.isInRange accepts for 0 to 65535.
        String port = portText.getText().toString().trim();
        //判断国密算法被选属性
        if (algorithmCheck.isChecked()) {
            //判断国密证书是否为空
            if (TextUtils.isEmpty(gmEncCertPath) || TextUtils.isEmpty(gmSigCertPath)) {
                ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.please_select_gm_cert);
                return;
            }
            gmAlgorithm = 1;
        }
        if (routeCoverCheck.isChecked()) {
            routeCover = 1;
        }
        // The TCP buffer box is stored as 1 when checked and 0 otherwise.
        vpnSetting.setTCPBufferSize(tcpBufferCheck.isChecked() ? 1 : 0);
        vpnSetting.setConnectIp(connectAddr);
        vpnSetting.setConnectPort(port);
        vpnSetting.setTunnelMold(tunnelMold);
        vpnSetting.setGmAlgorithm(gmAlgorithm);
        vpnSetting.setRouteCover(routeCover);
        // Empty GM paths leave the model's previous paths untouched instead of clearing them.
        if (!TextUtils.isEmpty(gmEncCertPath))
            vpnSetting.setGmEncCertPath(gmEncCertPath);
        if (!TextUtils.isEmpty(gmSigCertPath))
            vpnSetting.setGmSigCertPath(gmSigCertPath);

        // The list and preferred flag are written only when ServerAddrActivity returned a
        // non-empty list in this session; otherwise vpnSetting keeps its saved values.
        if (serverList != null && serverList.size() > 0) {
            vpnSetting.setPreferred(preferred);
            vpnSetting.setServerAddrMoldList(serverList);
        }

        Intent intent = new Intent();
        intent.putExtra("vpnDetails", vpnSetting);
        intent.putExtra("certModel", certInfo);
        if (vpnSetting.isSelected()) {
            intent.putExtra("isSelect", true);
        } else {
            intent.putExtra("isSelect", false);
        }

        // clearAutoLoad runs only if the auto-login box was last toggled off. It updates the
        // stored auto-login list before the result is set and the screen finishes.
        if (autoLoadDisabled) {
            clearAutoLoad();
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 文字显示证书文件名
     *
     * @param filePath
     * @param textView
     */
    private void showCertFileName(final String filePath, final TextView textView) {
        // Shows only the last path segment, so "/sdcard/certs/enc.cer" displays "enc.cer"; an
        // empty path or a null view does nothing. runOnUiThread runs the update at once when
        // already on the UI thread.
        if (TextUtils.isEmpty(filePath) || textView == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                textView.setText(file.getName());
            }
        });
    }

    /**
     * 判断证书文件是否存在
     *
     * @param certPath
     * @return
     */
    private boolean certFileExists(String certPath) {
        // True whenever File.exists reports the path, which also holds for a directory with that
        // name.
        File file = new File(certPath);
        //如果文件存在
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 删除VpnSetting
     */
    private void deleteVpnSetting() {
        // Returns the unchanged model with "delete_vpn" set to true. This method only builds the
        // result and finishes; nothing is removed here.
        Intent intent = new Intent();
        intent.putExtra("vpnDetails", vpnSetting);
        intent.putExtra("delete_vpn", true);
        if (vpnSetting.isSelected()) {
            intent.putExtra("isSelect", true);
        } else {
            intent.putExtra("isSelect", false);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the views and click targets, then fills them from vpnSetting. The checked-change
     * listeners are attached only after the initial setChecked calls, so loading the saved state
     * neither sets autoLoadDisabled nor changes layouts through the listeners.
     */
    private void initViews() {
        setLeftTitle(true, R.string.homepage);
        setTitleRes(R.string.edit);
        setRightTitle(R.string.save);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.rl_tunnel).setOnClickListener(this);
        tunnelMoldText = findViewById(R.id.tv_tunnel_mold);

        modeText = findViewById(R.id.tv_mode);
        connectNameText = findViewById(R.id.tv_connect_name);
        gatewayIpText = findViewById(R.id.et_gateway_ip);
        portText = findViewById(R.id.et_port);
        autoLoadCheck = findViewById(R.id.cbx_auto_load);
        autoStatusLayout = findViewById(R.id.auto_status_lay);
        algorithmCheck = findViewById(R.id.cbx_algorithm);
        routeCoverCheck = findViewById(R.id.cbx_routecover);
        tcpBufferCheck = findViewById(R.id.cbx_tcp_buffer);
        gmLayout = findViewById(R.id.ll_gm_show);
        gmEncText = findViewById(R.id.tv_gm_enc);
        gmSigText = findViewById(R.id.tv_gm_sig);
        gmSigLayout = findViewById(R.id.rl_gm_sig);
        gmEncLayout = findViewById(R.id.rl_gm_enc);
        gmSigLayout.setOnClickListener(this);
        gmEncLayout.setOnClickListener(this);

        certChooseCheck = findViewById(R.id.cbx_cert_choose);
        certChooseLayout = findViewById(R.id.rl_cert_choose);
        certPasswordLayout = findViewById(R.id.rl_cert_password);
        certChooseText = findViewById(R.id.tv_cert_choose);
        certPasswordEdit = findViewById(R.id.ed_cert_password);

        serverAddrLayout = findViewById(R.id.rl_server_addr);
        serverPortLayout = findViewById(R.id.rl_server_port);

        serverAddrLayout.setOnClickListener(this);
        serverPortLayout.setOnClickListener(this);

        if (vpnSetting != null) {
            if (vpnSetting.isAutoLoad()) {
                // The auto-login row is shown only for configurations already set to auto-login,
                // so the box can only be used to turn auto-login off.
                autoStatusLayout.setVisibility(View.VISIBLE);
                autoLoadCheck.setChecked(true);
            } else {
                autoStatusLayout.setVisibility(View.GONE);
                autoLoadCheck.setChecked(false);
            }
            // When GM is off, gmLayout keeps its layout-defined visibility. When GM is on, the
            // stored paths are both displayed and copied into the fields, so saving keeps them.
            if (vpnSetting.getGmAlgorithm() == 0) {
                algorithmCheck.setChecked(false);
            } else {
                algorithmCheck.setChecked(true);
                gmLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(vpnSetting.getGmEncCertPath())) {
                    showCertFileName(vpnSetting.getGmEncCertPath(), gmEncText);
                    gmEncCertPath = vpnSetting.getGmEncCertPath();
                }
                if (!TextUtils.isEmpty(vpnSetting.getGmSigCertPath())) {
                    showCertFileName(vpnSetting.getGmSigCertPath(), gmSigText);
                    gmSigCertPath = vpnSetting.getGmSigCertPath();
                }
            }
            if (!TextUtils.isEmpty(vpnSetting.getCertName())) {
                certChooseCheck.setChecked(true);
                certChooseLayout.setVisibility(View.VISIBLE);
                certChooseText.setText(vpnSetting.getCertName());
            } else {
                certChooseLayout.setVisibility(View.GONE);
                certPasswordLayout.setVisibility(View.GONE);
            }
            if (vpnSetting.getRouteCover() == 0) {
                routeCoverCheck.setChecked(false);
            } else {
                routeCoverCheck.setChecked(true);
            }
            tcpBufferCheck.setChecked(vpnSetting.getTCPBufferSize() == 1 ? true : false);
        }
        algorithmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gmLayout.setVisibility(View.VISIBLE);
                } else {
                    gmLayout.setVisibility(View.GONE);
                }
            }
        });
        autoLoadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking marks auto-login for removal on save; rechecking cancels that.
                autoLoadDisabled = !isChecked;
            }
        });

        // The filter parses the text the edit would leave (the new characters in place of dest's
        // dstart..dend, wherever the cursor is) and accepts the edit by returning null only when
        // IpAddressUtil.isInRange(0, 65535, value) is true; otherwise it returns "" and drops the
        // edit. For example, with "8080" typing "0" at the end tests 80800 and is dropped, and
        // non-digits throw NumberFormatException and are dropped.
        portText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    String text = dest.toString();
                    if (IpAddressUtil.isInRange(0, 65535, Integer.parseInt(text.substring(0, dstart) + source.subSequence(start, end) + text.substring(dend))))
                        return null;
                } catch (NumberFormatException e) {
                }

                return "";
            }
        }});

        // Preferred mode hides the port row and shows the enable_auto_preferred text in place of
        // an address.
        if (vpnSetting != null) {
            modeText.setText(vpnSetting.getMode());

            if (vpnSetting.isPreferred()) {
                serverPortLayout.setVisibility(View.GONE);
                gatewayIpText.setText(R.string.enable_auto_preferred);
            } else {
                serverPortLayout.setVisibility(View.VISIBLE);
                gatewayIpText.setText(vpnSetting.getConnectIp());
                portText.setText(vpnSetting.getConnectPort());
            }

            connectNameText.setText(vpnSetting.getConnectName());
            // Saved tunnel modes 0 and 1 keep their value, and any other value becomes 2.
            if (vpnSetting.getTunnelMold() == 0) {
                tunnelMold = 0;
                tunnelMoldText.setText(R.string.tunnel_mold_safe);
            } else if (vpnSetting.getTunnelMold() == 1) {
                tunnelMold = 1;
                tunnelMoldText.setText(R.string.tunnel_mold_fast);
            } else {
                tunnelMold = 2;
                tunnelMoldText.setText(R.string.tunnel_mold_adapter);
            }
        }

        certChooseLayout.setOnClickListener(this);
        certChooseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Rechecking restores the saved certificate name, not one picked earlier in this
                // session.
                if (isChecked) {
                    //选中
                    certChooseLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(vpnSetting.getCertName())) {
                        certChooseText.setText(vpnSetting.getCertName());
                    } else {
                        certChooseText.setText("");
                    }
                } else {
                    //不选中
                    certChooseLayout.setVisibility(View.GONE);
                    certPasswordLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // vpnSetting must be read before initViews, which fills the widgets from it.
        setContentView(R.layout.activity_unconnect_vpn_setting_detail);
        Intent intent = getIntent();
        vpnSetting = (VpnSettingModel) intent.getSerializableExtra("vpnDetails");
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored, and resultCode is never checked.
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否为空数据
        if (data == null)
            return;
        switch (requestCode) {
            case 1001: {
                // A missing "tunnel_model" extra sets tunnelMold to -1, which the label shows as
                // the adapter mode.
                tunnelMold = data.getIntExtra("tunnel_model", -1);
                if (tunnelMold == 0) {
                    tunnelMoldText.setText(R.string.tunnel_mold_safe);
                } else if (tunnelMold == 1) {
                    tunnelMoldText.setText(R.string.tunnel_mold_fast);
                } else {
                    tunnelMoldText.setText(R.string.tunnel_mold_adapter);
                }
                break;
            }
            case 1002: {
                CertFileModel certModel = (CertFileModel) data.getSerializableExtra("certModel");
                certFile = certModel;
                // certFile has already been overwritten, so a null model clears the earlier choice
                // while the label keeps its old text.
                if (certModel == null) {
                    return;
                }
                certChooseText.setText(certFile.getName());
                // A password-protected certificate shows the password row with the not_null hint,
                // and saveVpnSettings then requires a password.
                if (certFile.isNeedPassword()) {
                    certPasswordLayout.setVisibility(View.VISIBLE);
                    certPasswordEdit.setHint(R.string.not_null);
                } else {
                    certPasswordLayout.setVisibility(View.GONE);
                    certPasswordEdit.setHint("");
                }
            }
            break;
            case 377: {
                // The path comes from the picker and may be null, in which case showCertFileName
                // leaves the label unchanged.
                gmEncCertPath = data.getStringExtra("gmFilePath");
                showCertFileName(gmEncCertPath, gmEncText);
            }
            break;
            case 378: {
                gmSigCertPath = data.getStringExtra("gmFilePath");
                showCertFileName(gmSigCertPath, gmSigText);
            }
            break;
            case 1003:
                applyIntentExtras(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_cert_choose: {
                intent = new Intent(this, CertChooseActivity.class);
                startActivityForResult(intent, 1002);
            }
            break;
            case R.id.toolbar_right_title: {
                saveVpnSettings();
            }
            break;
            case R.id.btn_logout: {
                showLogoutDialog();
            }
            break;
            case R.id.rl_tunnel: {
                intent = new Intent(this, TunnelModelChooseActivity.class);
                intent.putExtra("tunnelmodel", tunnelMold);
                startActivityForResult(intent, 1001);
            }
            break;
            case R.id.rl_gm_enc: {
                intent = new Intent(this, CertChooseActivity.class);
                startActivityForResult(intent, 377);
            }
            break;
            case R.id.rl_gm_sig: {
                intent = new Intent(this, CertChooseActivity.class);
                startActivityForResult(intent, 378);
            }
            break;
            case R.id.rl_server_addr:
            case R.id.rl_server_port: {
                intent = new Intent(this, ServerAddrActivity.class);
                // Passes the list from the last ServerAddrActivity result if there is one,
                // otherwise the saved configuration's list and preferred flag; with neither, the
                // screen starts without extras.
                if (serverList != null && serverList.size() > 0) {
                    intent.putExtra("serverList", (Serializable) serverList);
                    intent.putExtra("preferred", preferred);
                } else if (vpnSetting.getServerAddrMoldList() != null) {
                    intent.putExtra("serverList", (Serializable) vpnSetting.getServerAddrMoldList());
                    intent.putExtra("preferred", vpnSetting.isPreferred());
                }
            }
            startActivityForResult(intent, 1003);
                break;
        }

    }

    /**
     * Turns auto-login off on vpnSetting, removes that model from the JSON list stored in
     * preferences under the shown key, and writes the list back. The removal uses List.remove, so
     * it matches by VpnSettingModel.equals.
     */
    public void clearAutoLoad(){
        vpnSetting.setAutoLoad(false);
        String autoInfo = (String) PrefsUtil.get(this, "com.huewei.secolient.auto", "");
        List<VpnSettingModel> dataList = (List<VpnSettingModel>) JsonUtil.fromJson(autoInfo, new TypeToken<ArrayList<VpnSettingModel>>() {}.getType());
        if (dataList != null && dataList.size() > 0) {
            dataList.remove(vpnSetting);
        }
        PrefsUtil.put(this, "com.huewei.secolient.auto", JsonUtil.toJson(dataList));
    }
}
