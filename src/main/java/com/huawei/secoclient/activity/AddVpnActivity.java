/*
 * Builds one VPN connection profile from a form and returns it to the caller as a "vpnModel"
 * extra, with a "certModel" extra for the chosen client certificate and its password. Several rows
 * launch chooser screens through startActivityForResult, and onActivityResult stores each answer
 * in a field, keyed by the same request code. saveVpn then checks the form against those fields
 * and against the saved profiles loaded in initContent, and builds the model only if every check
 * passes.
 */
package com.huawei.secoclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增VPN便捷连接中的配置项
 */
public class AddVpnActivity extends BaseActivity implements View.OnClickListener {

    private EditText connectNameEdit;
    private TextView gatewayAddrText;
    private TextView portText;
    private TextView tunnelMoldText;
    private TextView moldText;
    private RelativeLayout gmSigLayout;
    private RelativeLayout gmEncLayout;
    private LinearLayout gmShowLayout;
    private CheckBox certChooseBox;
    private RelativeLayout certChooseLayout;
    private RelativeLayout certPasswordLayout;
    private TextView certChooseText;
    private RelativeLayout serverAddrLayout;
    private RelativeLayout serverPortLayout;
    private EditText certPasswordEdit;
    private CheckBox algorithmBox;
    private CheckBox routeCoverBox;
    private TextView gmEncText;
    private TextView gmSigText;
    private CheckBox tcpBufferBox;

    /**
     * Defaults to 2 and is sent to the tunnel chooser as "tunnelmodel"; onActivityResult labels 0
     * as safe, 1 as fast and any other value as adaptive.
     */
    private int tunnelMold = 2;
    private String vpnMold = "SSL";
    /**
     * Full paths of the GM encryption and signing certificates chosen under request codes 377 and
     * 378; both must be set to save while the algorithm box is checked.
     */
    private String gmEncPath;
    private String gmSigPath;
    /**
     * Both flags start at 0, and saveVpn sets each to 1 when its box is checked at save time.
     */
    private int routeCoverFlag;
    private int algorithmFlag;
    /**
     * The gateway list, preferred flag and selected entry come back from ServerAddrActivity
     * through handleServerResult; the list and flag are sent back to that screen on the next visit
     * and stored in the saved model.
     */
    private List<ServerAddrMold> serverList;
    private boolean preferredServer;
    private ServerAddrMold selectedServer;

    /**
     * The certificate picked under request code 1002; certName and certInfo are derived from it
     * only inside saveVpn.
     */
    private CertFileModel selectedCert;
    private CertInfoModel certInfo;
    private String certName;

    /**
     * Checks the path exactly as given, so callers pass the certificate folder joined with the
     * file name.
     */
    private boolean certFileExists(String certName) {
        File file = new File(certName);
        return file.exists();
    }

    private void initViews() {
        setLeftTitle(false, R.string.cancel);
        setRightTitle(R.string.save);
        setTitleRes(R.string.add_config);
        findViewById(R.id.rl_mold).setOnClickListener(this);
        findViewById(R.id.toolbar_left_title).setOnClickListener(this);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        findViewById(R.id.rl_tunnel).setOnClickListener(this);
        moldText = findViewById(R.id.tv_mold);
        connectNameEdit = findViewById(R.id.et_connect_name);
        gatewayAddrText = findViewById(R.id.et_gateway_add);
        portText = findViewById(R.id.et_port);
        tunnelMoldText = findViewById(R.id.tv_tunnel_mold);
        algorithmBox = findViewById(R.id.cbx_algorithm);
        routeCoverBox = findViewById(R.id.cbx_routecover);
        tcpBufferBox = findViewById(R.id.cbx_tcp_buffer);

        // Each inserted chunk must pass isValidName as a whole or it is dropped entirely; the
        // length filter then caps the name at 127 characters.
        connectNameEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return source != null && IpAddressUtil.isValidName(source.toString()) ? source : "";
                    }
                }, new InputFilter.LengthFilter(127)
        });

        // Same port check as the gateway address screen: the text the edit would leave (the input
        // in place of dest's dstart..dend) must parse to a number from 0 to 65535.
        portText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            String oldstr = dest.toString();
                            String newStr = source.subSequence(start, end).toString();
                            String result = oldstr.substring(0, dstart) + newStr + oldstr.substring(dend);
                            boolean inRange = IpAddressUtil.isInRange(0, 65535, Integer.parseInt(result));
                            if (inRange) {
                                return null;
                            }
                        } catch (NumberFormatException e) {
                        }
                        return "";
                    }
                }
        });
        gmShowLayout = findViewById(R.id.ll_gm_show);
        gmEncText = findViewById(R.id.tv_gm_enc);
        gmSigText = findViewById(R.id.tv_gm_sig);
        gmSigLayout = findViewById(R.id.rl_gm_sig);
        gmEncLayout = findViewById(R.id.rl_gm_enc);
        gmSigLayout.setOnClickListener(this);
        gmEncLayout.setOnClickListener(this);
        certChooseBox = findViewById(R.id.cbx_cert_choose);
        certChooseLayout = findViewById(R.id.rl_cert_choose);
        certPasswordLayout = findViewById(R.id.rl_cert_password);
        certChooseText = findViewById(R.id.tv_cert_choose);
        certPasswordEdit = findViewById(R.id.ed_cert_password);
        certChooseLayout.setOnClickListener(this);
        serverAddrLayout = findViewById(R.id.rl_server_addr);
        serverPortLayout = findViewById(R.id.rl_server_port);
        serverAddrLayout.setOnClickListener(this);
        serverPortLayout.setOnClickListener(this);

        // Checking the algorithm box reveals the two GM certificate rows; unchecking hides them
        // without clearing the chosen paths.
        algorithmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gmShowLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Turning certificate use on clears the shown name, and turning it off hides the password
        // row. selectedCert itself is kept, and saveVpn reads it only while this box is checked.
        certChooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                certChooseLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    certChooseText.setText("");
                } else {
                    certPasswordLayout.setVisibility(View.GONE);
                }
            }
        });

        // Same 127-character cap as the connection name.
        certPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(127)});
        // Starts empty, so the first visit to the gateway chooser gets no list and no preferred
        // flag.
        serverList = new ArrayList<>();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activtiy_add_vpn);
        initViews();

        // Stored profiles are read here so that saveVpn can reject a connection name that is
        // already in use.
        settingStore = new CertStore(this, "secoClientVpn");
        //支持多vpn配置时，从本地取出原有配置
        vpnSettings = settingStore.getVpnList("com.huawei.secoclient.vpn.config");
    }

    private CertStore settingStore;
    public List<VpnSettingModel> vpnSettings;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns early, so every field keeps its previous choice.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // 隧道模式选择结果
                int temModel = data.getIntExtra("tunnel_model", -1);
                // A result without the extra gives -1, which is stored and labelled as adaptive by
                // the else branch.
                tunnelMold = temModel;
                if (tunnelMold == 0) {
                    tunnelMoldText.setText(R.string.tunnel_mold_safe);
                } else if (tunnelMold == 1) {
                    tunnelMoldText.setText(R.string.tunnel_mold_fast);
                } else {
                    tunnelMoldText.setText(R.string.tunnel_mold_adapter);
                }
                break;
            case 366:
                // VPN类型选择结果
                vpnMold = data.getStringExtra("vpn_mold");
                moldText.setText(vpnMold);
                break;
            case 377:
                // 国密加密证书
                gmEncPath = data.getStringExtra("gmFilePath");
                showFileName(gmEncPath, gmEncText);
                break;
            case 378:
                // 国密签名证书
                gmSigPath = data.getStringExtra("gmFilePath");
                showFileName(gmSigPath, gmSigText);
                break;
            case 1002:
                // 证书选择结果
                selectedCert = (CertFileModel) data.getSerializableExtra("certModel");
                if (selectedCert == null) {
                    return;
                }
                certChooseText.setText(selectedCert.getName());
                // The chooser decides whether a password is still needed. When it is, the password
                // row is shown with a required hint; when it is not, the row is hidden and saveVpn
                // does not read it.
                if (selectedCert.isNeedPassword()) {
                    certPasswordLayout.setVisibility(View.VISIBLE);
                    certPasswordEdit.setHint(R.string.not_null);
                } else {
                    certPasswordLayout.setVisibility(View.GONE);
                    certPasswordEdit.setHint("");
                }
                break;
            case 1003:
                // 网关地址选择结果
                handleServerResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        int requestCode;
        if (id == R.id.rl_tunnel) {
            intent = new Intent(this, TunnelModelChooseActivity.class);
            intent.setAction("AddVpnActivity");
            intent.putExtra("tunnelmodel", tunnelMold);
            requestCode = 1001;
        } else if (id == R.id.rl_mold) {
            requestCode = 366;
            intent = new Intent(this, VpnMoldSelectActivity.class);
        } else if (id == R.id.rl_gm_sig) {
            intent = new Intent(this, CertChooseActivity.class);
            requestCode = 378;
        } else if (id == R.id.rl_gm_enc) {
            intent = new Intent(this, CertChooseActivity.class);
            requestCode = 377;
        } else if (id == R.id.toolbar_left_title) {
            finish();
            return;
        } else if (id == R.id.toolbar_right_title) {
            saveVpn();
            return;
        } else if (id == R.id.rl_cert_choose) {
            intent = new Intent(this, CertChooseActivity.class);
            requestCode = 1002;
        } else if (id == R.id.rl_server_addr || id == R.id.rl_server_port) {
            intent = new Intent(this, ServerAddrActivity.class);
            // The current list and preferred flag are passed only when the list is non-empty, so
            // the chooser starts blank on first use.
            if (serverList != null && serverList.size() > 0) {
                intent.putExtra("serverList", (Serializable) serverList);
                intent.putExtra("preferred", preferredServer);
            }
            requestCode = 1003;
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns: certificate file
     * present, password entered and accepted by nativeSSLcheckCertPasswd when one is needed, name
     * non-empty, name not used by a stored profile, gateway non-empty, and both GM certificates
     * chosen when the algorithm box is checked. The port is taken as typed, so it may be empty.
     */
    private void saveVpn() {
        // Only this attempt's certificate is saved, not one kept from an earlier failed save.
        certName = null;
        certInfo = null;
        if (certChooseBox.isChecked() && selectedCert != null) {
            if (selectedCert.getName() != null) {
                // The picked file must still exist in the certificate folder at save time.
                if (!certFileExists(getCertFilesPath() + File.separator + selectedCert.getName())) {
                    ToastUtil.show(this, R.string.cert_file_null);
                    return;
                }
                certName = selectedCert.getName();
            }
            // A certificate whose password was saved earlier comes back from the chooser with
            // needPassword false, so no password is asked for and certInfo stays null.
            if (selectedCert.isNeedPassword()) {
                String passwd = certPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(passwd)) {
                    ToastUtil.show(this, R.string.cert_password_null);
                    return;
                } else {
                    // The native check returns 0 for an accepted password, and any other value
                    // blocks the save. On success, the typed password is kept in certInfo together
                    // with the file name.
                    if (VpnConfiguration.nativeSSLcheckCertPasswd(getCertFilesPath() + File.separator + selectedCert.getName(), passwd) != 0) {
                        ToastUtil.show(this, R.string.cert_password_error);
                        return;
                    } else {
                        certInfo = new CertInfoModel(selectedCert.getName(), passwd);
                    }
                }
            }
        }

        String connectName = connectNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(connectName)) {
            ToastUtil.show(this, R.string.please_input_connect_name);
            return;
        }

        // The comparison is exact and case-sensitive against the trimmed name, so "Office" passes
        // even when "office" is already stored.
        if (vpnSettings != null && vpnSettings.size() > 0) {
            for (VpnSettingModel vpnSetting : vpnSettings) {
                if (connectName.equals(vpnSetting.getConnectName())) {
                    ToastUtil.show(this, R.string.add_vpn_name_again);
                    return;
                }
            }
        }
        // With a preferred gateway setup, this text holds the auto-preferred label set by
        // handleServerResult, and that label is what goes into the model.
        String gwText = gatewayAddrText.getText().toString().trim();
        if (gwText == null || TextUtils.isEmpty(gwText)) {
            ToastUtil.show(this, R.string.please_input_connect_address);
            return;
        }
        String port = portText.getText().toString().trim();

        if (algorithmBox.isChecked()) {
            if (TextUtils.isEmpty(gmEncPath) || TextUtils.isEmpty(gmSigPath)) {
                ToastUtil.show(this, R.string.please_select_gm_cert);
                return;
            }
            algorithmFlag = 1;
        }
        if (routeCoverBox.isChecked()) {
            routeCoverFlag = 1;
        }
        if (routeCoverBox.isChecked()) {//分流标志
            routeCoverFlag = 1;
        }

        // The model takes the tunnel mode, VPN type, flags, GM paths, preferred flag and gateway
        // list as they stand after the choosers.
        VpnSettingModel model = new VpnSettingModel(connectName, port, gwText, tunnelMold, vpnMold, false, algorithmFlag, routeCoverFlag, gmEncPath, gmSigPath, preferredServer, serverList);
        //保存证书名
        model.setCertName(certName);
        // The TCP buffer setting is stored as 1 when checked and 0 otherwise.
        model.setTCPBufferSize(tcpBufferBox.isChecked() ? 1 : 0);
        Intent intent = new Intent();
        // The certModel extra below is null unless a password was entered and verified above.
        intent.putExtra("vpnModel", model);
        //保存证书文件名和对应密码信息
        intent.putExtra("certModel", certInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * There are three outcomes. With no preferred flag, no selection and an empty list, the
     * gateway text is cleared. A preferred flag hides the port row and shows the auto-preferred
     * label. Otherwise the selected server fills address and port, or the first server in the list
     * when none was selected; for example, a returned list of two servers with no selection shows
     * the first one's address and port.
     */
    private void handleServerResult(Intent data) {
        preferredServer = data.getBooleanExtra("preferred", false);
        selectedServer = (ServerAddrMold) data.getSerializableExtra("serverModle");
        serverList = (List<ServerAddrMold>) data.getSerializableExtra("serverList");
        if (!preferredServer && selectedServer == null && (serverList == null || serverList.size() == 0)) {
            gatewayAddrText.setText("");
            return;
        }
        if (preferredServer) {
            serverPortLayout.setVisibility(View.GONE);
            gatewayAddrText.setText(R.string.enable_auto_preferred);
            return;
        } else {
            // serverList is non-empty here, because the earlier return covers a null selection
            // together with an empty list.
            if (selectedServer == null) {
                selectedServer = serverList.get(0);
            }
            serverPortLayout.setVisibility(View.VISIBLE);
            gatewayAddrText.setText(selectedServer.getServerAddress());
            portText.setText(selectedServer.getServerPort());
        }
    }

    /**
     * Shows only the last path segment, so a chosen file "dir/enc.cer" is shown as "enc.cer"; an
     * empty path or a missing view leaves the text as it was.
     */
    private void showFileName(final String path, final TextView targetText) {
        if (TextUtils.isEmpty(path) || targetText == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                targetText.setText(file.getName());
            }
        });
    }
}
