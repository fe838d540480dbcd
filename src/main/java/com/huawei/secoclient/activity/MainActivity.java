/*
 * Drives the main VPN screen: it lists saved VPN configurations, persists them through CertStore,
 * and runs the connect and disconnect sequence. Connecting asks for VPN permission, opens a native
 * first connection on a worker thread, then logs in either automatically or through a login
 * screen, starts the tunnel, and finally starts SslVpnService for the virtual interface. Native
 * callbacks run on other threads, so they only post numbered messages to eventHandler, which does
 * all UI work on the main thread. Sub-screens report back through onActivityResult by request
 * code, and service events arrive as local broadcasts.
 */
package com.huawei.secoclient.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.adapter.VpnListAdapter;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.base.BaseLoginActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnConnectCallBack;
import com.huawei.secoclient.callBack.VpnNetAuthenticateCallBack;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.ConnectModel;
import com.huawei.secoclient.mode.LoginModel;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.huawei.secoclient.mode.StartNemModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.NotificationClickReceiver;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.ui.CommonDialog;
import com.huawei.secoclient.ui.DialogUtil;
import com.huawei.secoclient.util.ActivityTracker;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.DomainResolver;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LanguageUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.NativeLibInstaller;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.ToastUtil;
import com.leagsoft.uniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * app主窗口
 */
public class MainActivity extends BaseLoginActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private ListView vpnListView;//展示vpn服务的列表

    private TextView addVpnText;//添加Vpn链接配置的按钮

    private CheckBox connectCheckBox;//连接按钮

    /**
     * Time of the last connect-button press that was let through; the touch listener swallows any
     * press within 2000 ms of it.
     */
    private long lastTouchTime;//最后点击连接按钮的时间

    private List<VpnSettingModel> vpnList = new ArrayList<>();

    private VpnListAdapter vpnAdapter;//vpn列表适配器

    private MyBroadcastReceiver vpnReceiver = new MyBroadcastReceiver();//广播接收者

    private LocalBroadcastManager localBroadcastManager;


    /**
     * 有修改密码重连标志
     */
    private boolean passwordChanged = false;

    /**
     * 重连进行控制
     */
    private boolean reconnectEnabled = true;

    /**
     * Created on first need by loadVpnSettings, loadSelectedVpn or saveCertificate; saveVpnSetting
     * and removeVpnSetting use it directly, so one of those must have run first.
     */
    private CertStore configStore;
    //用来存储证书信息的json文件

    private VpnSettingModel currentVpn;//当前选中的连接电脑信息

    /**
     * Configuration whose credentials loginWithTrust sends. It is set before an automatic login
     * and later removed from the auto-login list when a connected configuration is edited.
     */
    private VpnSettingModel loginVpn;

    private ImageView toolbarImage;

    /**
     * True only for the first creation of the activity. While it is set, initViews runs the
     * auto-login check and loadVpnSettings does not restore a connected look. onCreate clears it
     * on recreation and initUi clears it on rebuild.
     */
    private boolean firstLaunch = true;

    /**
     * Authentication type from the last connect result (msg.arg1 of message 0). loginWithTrust
     * later sends it as a string.
     */
    private int authType;//登陆类型的记录

    /**
     * Set while an automatic connect is under way, so the permission result does not show the
     * "connecting" notice. It is cleared when a login result or a connect failure arrives.
     */
    private boolean connecting = false;//用来标志连接准备中

    private NotificationManager notificationManager;

    /**
     * jni底层返回m结果处理
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every native event first re-enables the settings icon, which connectVpn disabled,
            // and calls showNotice, before dispatching on the message code.
            toolbarImage.setClickable(true);
            showNotice();
            // Codes are posted by the JniCallBack listeners, the auth callback, startTunnel and
            // loginWithTrust: 0 login result, 1 connect failure, 3 network-extension failure, 4
            // set up the virtual interface, 5 forced exit, 6 to 8 reconnect, DHCP or UDP failures,
            // 9 login failure, 10 or 11 start the tunnel, 12 SIM check, 13 login dialog.
            switch (msg.what) {
                case 0: //登录的驱动
                    handleLoginMessage(msg);
                    break;
                case 1: //连接失败
                    connecting = false;
                    // When getGmAlgorithm returns 1 the failure is shown as a login failure rather
                    // than a connect failure.
                    if (currentVpn != null && currentVpn.getGmAlgorithm() == 1) {
                        showErrorDialog(R.string.login_fail);
                    } else {
                        showErrorDialog(R.string.connect_fail);
                    }
                    break;
                case 3: //虚拟网卡拓展失败
                    LogUtil.e(TAG, "udp tunnel fail");
                    showErrorDialog(R.string.net_expend_fail);
                    try {
                        // After a network-extension failure the session is logged out, so the
                        // native side does not stay half-connected.
                        VpnApp.getInstance().getVpnBinder().logout(null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: //开启虚拟网卡服务
                    startVpnService();
                    break;
                case 5: //强制退出
                    // A forced exit that follows a password change (set by onNewIntent) is
                    // expected, so it only unchecks the button instead of showing an error.
                    if (passwordChanged) {
                        passwordChanged = false;
                        connectCheckBox.setChecked(false);
                    } else {
                        showErrorDialog(R.string.force_exit);
                    }
                    break;
                case 6:
                    // Cleared by the net logout broadcast, so a reconnect failure that follows a
                    // network-side logout shows no second dialog.
                    if (reconnectEnabled) {
                        showErrorDialog(R.string.reconnect_fail);
                    }
                    break;
                case 7:
                    showErrorDialog(R.string.dhcp_continue_fail);
                    break;
                case 8:
                    showErrorDialog(R.string.udp_continue_fail);
                    break;
                case 9:
                    showLoginFailDialog();
                    break;
                case 10:
                case 11:
                    startTunnel();
                    break;
                case 12:
                    Intent intent = new Intent(MainActivity.this, SimWarningCheckActivity.class);
                    intent.putExtra("authType", "4");
                    // Request code 375; the SIM check result is handled in onActivityResult.
                    startActivityForResult(intent, 375);
                    break;
                case 13:
                    showLoginDialog(loginVpn);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends a login request for loginVpn with the stored user name and password, the remembered
     * authType and the given trust flag ("1" verifies trusted servers, "0" does not). The request
     * is a LoginModel serialized to JSON and passed to the VPN binder. If the name or password is
     * empty, or no configuration is set, a toast is shown instead. If the IP or port is null,
     * nothing happens.
     */
    public void loginWithTrust(String flag) {
        if (loginVpn != null) {
            String userName = loginVpn.getUserName();
            String password = loginVpn.getPassWord();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                String connectIp = loginVpn.getConnectIp();
                String connectPort = loginVpn.getConnectPort();
                if (connectIp != null && connectPort != null) {
                    // An IP literal is sent from the calling thread; a host name is sent from a
                    // new background thread, with the same request built there.
                    boolean isIpAddress = IpAddressUtil.isIpAddress(loginVpn.getConnectIp());
                    if (isIpAddress) {
                        String ipPort = loginVpn.getConnectIp() + ":" + loginVpn.getConnectPort();
                        LoginModel loginModel = new LoginModel(null, null, null, null, null,
                                ipPort, null, loginVpn.getPassWord(), loginVpn.getUserName(), null,
                                authType + "" , flag);
                        String loginJson = JsonUtil.toJson(loginModel);
                        try {
                            VpnApp.getInstance().getVpnBinder().login(loginJson);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A binder failure is reported as message 9, which shows the
                            // login-failed dialog and reopens the login screen. Other exceptions
                            // are only printed.
                            eventHandler.sendEmptyMessage(9);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String ipPort = loginVpn.getConnectIp() + ":" + loginVpn.getConnectPort();
                                LoginModel loginModel = new LoginModel(null, null, null, null, null, ipPort,
                                        null, loginVpn.getPassWord(), loginVpn.getUserName(), null,
                                        authType + "", flag);
                                String loginJson = JsonUtil.toJson(loginModel);
                                try {
                                    VpnApp.getInstance().getVpnBinder().login(loginJson);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    eventHandler.sendEmptyMessage(9);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            } else {
                ToastUtil.show(MainActivity.this, R.string.not_user_name_password);
            }
        } else {
            ToastUtil.show(MainActivity.this, R.string.read_config_fail);
        }

    }


    /**
     * 保存证书信息
     * @param certInfoModel 证书
     */
    private void saveCertificate(CertInfoModel certInfoModel) {
        if (configStore == null) {
            configStore = new CertStore(this, "secoClientVpn");
        }
        // Reads the stored certificate list, appends the new entry and writes the whole list back.
        // No duplicate check is done here, so saving the same certificate twice stores it twice.
        List<CertInfoModel> certList = configStore.getCertList("com.leagsoft.uniconnect.cert");
        certList.add(certInfoModel);
        configStore.saveCertList("com.leagsoft.uniconnect.cert", certList);
    }

    /**
     * 保存VPN设置
     * @param vpnSettingModel vpn设置模型
     */
    private void saveVpnSetting(VpnSettingModel vpnSettingModel) {
        // Inserts or replaces a configuration, matched by connection name, and makes it the only
        // selected and current entry. The list is then persisted and the adapter refreshed.
        // Example: for [A, B, C], saving an edited B removes it at index 1 and reinserts it there,
        // giving [A, B', C] with B' selected. A new name D is appended instead.
        if (vpnList == null) {
            vpnList = new ArrayList<>();
        }
        boolean update = false;
        //判断是否更新
        int position = 0;
        for (int i = 0; i < vpnList.size(); i++) {
            VpnSettingModel savedModel = vpnList.get(i);
            if (savedModel.getConnectName().equals(vpnSettingModel.getConnectName())) {
                position = i;
                // The loop breaks right after the removal, so the list is not modified while it is
                // still being iterated.
                vpnList.remove(savedModel);
                update = true;
                break;
            }
        }
        if (update) {
            vpnList.add(position, vpnSettingModel);
            //选中状态去掉 增加选项处
            for (VpnSettingModel model : vpnList) {
                model.setSelected(false);
            }
        } else {
            vpnList.add(vpnSettingModel);
            //选中状态去掉 增加选项处
            for (VpnSettingModel model : vpnList) {
                model.setSelected(false);
            }
        }
        vpnSettingModel.setSelected(true);
        currentVpn = vpnSettingModel;
        // The whole list is written back, so selection and connect-state flags persist as well.
        configStore.saveVpnList("com.huawei.secoclient.vpn.config", vpnList);
        if (vpnAdapter == null) {
            setupAdapter();
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
    }

    /** 处理登录时返回的信息 */
    private void handleLoginMessage(Message msg) {
        // Routes the connect result: type 0 logs in automatically when auto-load is on, otherwise
        // it opens LoginActivity. Types 1 to 3 open NameAndCertLoginActivity with the type. Type 5
        // shows the server-busy dialog, and any other type shows a generic authentication notice.
        // Both login screens use request code 370.
        connecting = false;
        authType = msg.arg1;
        Intent intent;
        if (authType == 0) {
            //如果设置自动登录
            if (currentVpn != null && currentVpn.isAutoLoad()) {
                // The auth callback must be registered before the login call, so that the native
                // auth codes and results reach eventHandler.
                registerAuthCallback();
                loginVpn = currentVpn;
                loginWithTrust(getVerifyTrustedFlag());
                // Returns without opening a login screen; the login result then arrives through
                // registerAuthCallback.
                return; //去掉登录页面
            } else {
                intent = new Intent(MainActivity.this, LoginActivity.class).putExtra("vpnDetails",
                        currentVpn);
            }
            startActivityForResult(intent, 370);
        } else if (authType >= 1 && authType <= 3) {
            intent = new Intent(MainActivity.this, NameAndCertLoginActivity.class).putExtra(
                    "vpnDetails", currentVpn).putExtra("CauthType", authType);
            startActivityForResult(intent, 370);
        } else {
            if (authType == 5) {
                showAuthErrorDialog(R.string.server_is_busy);
            } else {
                showAuthErrorDialog(R.string.other_auth_remind);
            }
        }
    }

    /**
     * 错误提示，并恢复未连接状态
     */
    private void showErrorDialog(@StringRes int msg){
        // `started` comes from the base class. When it is true a dialog is shown; otherwise only a
        // toast. In both cases the button and list go back to the disconnected state.
        if (started) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            ToastUtil.show(this, msg);
        }
        resetConnectUi();
    }

    /**
     * 认证失败弹出提示
     */
    private void showAuthErrorDialog(@StringRes int msg){
        CommonDialog.Builder builder = new CommonDialog.Builder(
                this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        // Unchecking here fires the checkbox listener, which calls disconnectVpn.
                        connectCheckBox.setChecked(false);
                        addVpnText.setClickable(true);
                        addVpnText.setSelected(true);
                        connectCheckBox.setClickable(true);
                        connectCheckBox.setText(R.string.not_connect);
                        if (vpnAdapter != null) {
                            vpnAdapter.setConnectState(false);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 删除vpnSetting
     * @param vpnSettingModel vpn配置
     * @param select 是否需要选择第一个
     */
    private void removeVpnSetting(VpnSettingModel vpnSettingModel, boolean select) {
        // Removes the entry with the same connection name, breaking at once so the iteration is
        // not disturbed. With select set, the first remaining entry becomes selected and current.
        // An empty list leaves nothing current and makes the connect button unclickable.
        for (VpnSettingModel model : vpnList) {
            if (model.getConnectName().equals(vpnSettingModel.getConnectName())) {
                vpnList.remove(model);
                break;
            }
        }
        if (select && vpnList.size() > 0) {
            vpnList.get(0).setSelected(true);
            currentVpn = vpnList.get(0);
        }
        if (vpnList.size() == 0) {
            connectCheckBox.setClickable(false);
            currentVpn = null;
        }
        configStore.saveVpnList("com.huawei.secoclient.vpn.config", vpnList);
        if (vpnAdapter == null) {
            setupAdapter();
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
    }

    /** 恢复链接按钮显示为disconnected */
    private void resetConnectUi() {
        // If the box was checked, unchecking it fires disconnectVpn through the listener.
        connectCheckBox.setChecked(false);
        connectCheckBox.setClickable(true);
        if (vpnList.size() == 0) {
            connectCheckBox.setClickable(false);
        }
        addVpnText.setClickable(true);
        addVpnText.setSelected(true);
        connectCheckBox.setText(R.string.not_connect);
        if (vpnAdapter != null) {
            vpnAdapter.setConnectState(false);
        }
    }

    /** 是否校验可信服务器，"1"为校验，"0"为不校验 */
    private String getVerifyTrustedFlag() {
        // Reads a boolean from the private "verifytrustedservers" preferences file, defaulting to
        // false, so "0" is returned until the option is enabled.
        return getSharedPreferences("verifytrustedservers", MODE_PRIVATE).getBoolean("vtsb", false)
                ? "1" : "0";
    }

    /** 加载vpn设置 */
    private void loadVpnSettings() {
        // Loads the persisted configurations, binds them to the list, and makes one current: the
        // first flagged selected, or else the first entry. It also registers the listener for
        // native connect events.
        if (configStore == null) {
            configStore = new CertStore(this, "secoClientVpn");
        }
        vpnList = configStore.getVpnList("com.huawei.secoclient.vpn.config");
        setupAdapter();
        addVpnText.setSelected(true);
        if (vpnList != null && vpnList.size() > 0) {
            for (VpnSettingModel model : vpnList) {
                // Only when the activity is rebuilt (not on first launch) does a selected entry
                // that was saved as connected restore the connected button and list look.
                // setChecked(true) fires connectVpn, which returns early while SslVpnService
                // reports a non-zero state.
                if (!firstLaunch && model.isConnectStated() && model.isSelected()) {
                    connectCheckBox.setChecked(true);
                    connectCheckBox.setText(R.string.connected);
                    addVpnText.setSelected(false);
                    addVpnText.setClickable(false);
                    vpnAdapter.setConnectState(true);
                }
                if (model.isSelected()) {
                    currentVpn = model;
                    break;
                }
            }
            // The fallback to entry 0 applies only if no selected entry was found and currentVpn
            // was not already set.
            if (currentVpn == null) {
                currentVpn = vpnList.get(0);
                currentVpn.setSelected(true);
            }
        } else {
            connectCheckBox.setClickable(false);
        }
        JniCallBack.setVpnConnectResult(new VpnConnectCallBack() {
            @Override
            public void onFirstConnectSuccess(int authResult, String realIp, String realPort) {
                // Preferred configurations take the IP and port that the native side actually
                // used, so a later login sends those values.
                if (currentVpn.isPreferred()) {
                    currentVpn.setConnectPort(realPort);
                    currentVpn.setConnectIp(realIp);
                }
                // Native events may arrive off the main thread, so each is only turned into a
                // handler message; the UI changes happen in handleMessage.
                Message msg = eventHandler.obtainMessage();
                msg.what = 0;
                msg.arg1 = authResult;
                eventHandler.sendMessage(msg);
            }

            @Override
            public void onForceExit() {
                eventHandler.sendEmptyMessage(5);
            }

            @Override
            public void onNetExpendFail() {
                LogUtil.e(TAG, "csdk返回网络扩展失败");
                eventHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFirstConnectFail() {
                eventHandler.sendEmptyMessage(1);
            }

            @Override
            public void onNemInfoReceived() {
                eventHandler.sendEmptyMessage(4);
            }

            @Override
            public void onContinueUdpFail() {
                eventHandler.sendEmptyMessage(8);
            }

            @Override
            public void onContinueFail() {
                eventHandler.sendEmptyMessage(7);
            }

            @Override
            public void onInterruptReconnectFail() {
                eventHandler.sendEmptyMessage(6);
            }
        });

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Views are set up before loadVpnSettings, so the auto-login check in initViews loads the
        // current configuration itself through loadSelectedVpn.
        setContentView(R.layout.activity_main);
        setTitleRes(R.string.app_name);
        setRightImage(R.mipmap.setting);
        initViews();
        loadVpnSettings();
        registerReceiver();
    }

    /** 初始化布局 */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        addVpnText = findViewById(R.id.tv_add_vpn_setting);
        connectCheckBox = findViewById(R.id.cbx_Connect);
        vpnListView = findViewById(R.id.vpn_setting_list);
        toolbarImage = findViewById(R.id.toolbar_right_image);
        toolbarImage.setOnClickListener(this);

        addVpnText.setOnClickListener(this);
        connectCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Debounce: an ACTION_DOWN within 2000 ms of the last accepted one is consumed
                // (returns true), so the box does not toggle. Example: presses at 5000 and 6500
                // ms; the second is swallowed, and a press at 7100 ms is accepted. A swallowed
                // press does not move lastTouchTime.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    long time = System.currentTimeMillis();
                    if (time - lastTouchTime > 2000) {
                        lastTouchTime = time;
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        // Every check change, including setChecked calls from code, reaches this listener, so
        // checking starts a connection and unchecking starts a disconnect.
        connectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtil.e(TAG, "cbx_Connect :" + isChecked);
                if (isChecked) {
                    reconnectEnabled = true;
                    connectVpn();
                } else {
                    disconnectVpn();
                }
            }
        });

        //第一次登陆，根据配置的自动登陆开关去判断什么是否需要登陆
        if (firstLaunch) {
            LogUtil.e(TAG, "检查自动登录配置");
            if (currentVpn == null) {
                loadSelectedVpn();
            }
            // The auto-login list is stored as a JSON array of configurations under a preference
            // key, with an empty string as the default.
            String autoList = (String) PrefsUtil.get(MainActivity.this, "com.huewei.secolient.auto",
                    "");
            connectCheckBox.setSelected(false);
            ArrayList<VpnSettingModel> userModels = (ArrayList<VpnSettingModel>) JsonUtil.fromJson(autoList,
                    new TypeToken<ArrayList<VpnSettingModel>>() {
                    }.getType());
            if (userModels != null && userModels.size() > 0) {
                for (int i = 0; i < userModels.size(); i++) {
                    LogUtil.e(TAG, "记录自动登录的配置的连接名" + userModels.get(i).getConnectName());
                }
                // contains relies on VpnSettingModel's own equals to find the current
                // configuration in the stored list.
                if (userModels.contains(currentVpn)) {
                    Log.i(TAG, "检查到有自动登录配置并且自动登录");
                    // Marks the connect as automatic and prepares the auth callback and loginVpn
                    // before connectVpn, so handleLoginMessage can log in without the login
                    // screen.
                    connecting = true;
                    registerAuthCallback();
                    loginVpn = currentVpn;
                    reconnectEnabled = true;
                    connectVpn();
                }
            }
        }
    }

    /** 初始化activity数据 */
    private void initUi() {
        // Rebuilds the whole layout after a language change: clearing the adapter forces
        // setupAdapter to create one for the new list view, and clearing firstLaunch lets the
        // connected state be restored and skips the auto-login check.
        firstLaunch = false;//初次启动标志
        vpnAdapter = null;
        setContentView(R.layout.activity_main);
        setTitleRes(R.string.app_name);
        setRightImage(R.mipmap.setting);
        initViews();
        loadVpnSettings();
    }


    private long lastBackPressTime = 0;

    /** 双击退出app */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms; the second moves the task to the background
        // instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.showText(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A returned configuration means the password was changed elsewhere. The box is unchecked
        // (disconnecting), the new settings are saved, and passwordChanged is set so the forced
        // exit that follows stays silent.
        VpnSettingModel vpnSettingModel = (VpnSettingModel) intent.getSerializableExtra("vpnDetails");
        if (vpnSettingModel != null) {
            //修改成功返回主界面
            connectCheckBox.setChecked(false);
            currentVpn = vpnSettingModel;
            saveVpnSetting(vpnSettingModel);
            passwordChanged = true;
            DialogUtil.dismiss(this);
            LogUtil.e(TAG, "修改密码成功后返回主界面");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the system VPN permission prompt unchecks the box, which runs disconnectVpn.
        if (resultCode != RESULT_OK && requestCode == 100) {
            //取消vpn权限开关的弹出框的返回
            Log.i(TAG, "取消vpn权限开关的弹出框的返回");
            connectCheckBox.setChecked(false);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://vpn权限已获取
                    // connectVpn also calls this with RESULT_OK and null data when permission is
                    // already granted, so this case must not read data.
                    if (!connecting) {
                        showMessage(R.string.connect_now);
                    }
                    startFirstConnect();//服务器连接
                    break;
                case 367://添加VNP配置成功后
                    //保存证书信息
                    CertInfoModel certInfoModel = (CertInfoModel) data
                            .getSerializableExtra("certModel");
                    if (certInfoModel != null && certInfoModel.getName() != null) {
                        saveCertificate(certInfoModel);
                    }
                    //保存vpn信息
                    VpnSettingModel vpnSettingModel = (VpnSettingModel) data
                            .getSerializableExtra("vpnModel");
                    // Without a returned configuration only the certificate, if any, is kept, and
                    // the method returns.
                    if (vpnSettingModel == null) {
                        return;
                    }
                    saveVpnSetting(vpnSettingModel);
                    if (currentVpn == null) {
                        connectCheckBox.setClickable(false);
                    } else {
                        connectCheckBox.setClickable(true);
                    }
                    break;
                case 368://已连接后查看配置详情
                    // For a connected configuration whose details were viewed: the box is
                    // unchecked (disconnecting), the edit is saved, and loginVpn is dropped from
                    // the stored auto-login list. Any failure here is only printed.
                    connectCheckBox.setChecked(false);
                    try {
                        VpnSettingModel connectedVpn = (VpnSettingModel) data
                                .getSerializableExtra("vpnDetails");
                        saveVpnSetting(connectedVpn);
                        //检查自动登录配置，并移除
                        String autoList = (String) PrefsUtil.get(MainActivity.this,
                                "com.huewei.secolient.auto", "");
                        ArrayList<VpnSettingModel> userModels = (ArrayList<VpnSettingModel>) JsonUtil.fromJson(autoList,
                                new TypeToken<ArrayList<VpnSettingModel>>() {
                                }.getType());
                        if (userModels != null && userModels.size() > 0) {
                            userModels.remove(loginVpn);
                        }
                        String json = JsonUtil.toJson(userModels);
                        PrefsUtil.put(MainActivity.this, "com.huewei.secolient.auto", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 369: {//未连接查看配置详情
                    //保存证书信息
                    CertInfoModel certModel = (CertInfoModel) data.getSerializableExtra("certModel");
                    if (certModel != null && certModel.getName() != null) {
                        saveCertificate(certModel);
                    }
                    VpnSettingModel unconnectedVpn = (VpnSettingModel) data
                            .getSerializableExtra("vpnDetails");
                    boolean deleted = data.getBooleanExtra("delete_vpn", false);
                    // A deletion request removes the entry and returns. When the deleted entry was
                    // the selected one, the first call also selects the first remaining entry; the
                    // second call then finds nothing more to remove and saves again.
                    if (deleted) {
                        boolean isSelected = data.getBooleanExtra("isSelect", false);
                        if (isSelected) {
                            removeVpnSetting(unconnectedVpn, true);
                        }
                        removeVpnSetting(unconnectedVpn, false);
                        return;
                    }
                    if (data.getBooleanExtra("isSelect", false)) {
                        currentVpn = unconnectedVpn;
                    }

                    saveVpnSetting(unconnectedVpn);
                    break;
                }
                case 370:
                    // After the login screen: a returned configuration becomes current and is
                    // saved. The start_nem flag unchecks the box and stops. No data means the
                    // login was abandoned, so the UI is reset, the session is logged out and any
                    // dialog dismissed. Otherwise the tunnel is started.
                    if (data != null) {
                        VpnSettingModel loggedInVpn = (VpnSettingModel) data
                                .getSerializableExtra("vpnDetails");
                        if (loggedInVpn != null) {
                            currentVpn = loggedInVpn;
                            saveVpnSetting(loggedInVpn);
                        }
                        boolean startNem = data.getBooleanExtra("start_nem", false);
                        if (startNem) {
                            connectCheckBox.setChecked(false);
                            return;
                        }
                    } else {
                        resetConnectUi();
                        try {
                            LogUtil.e(TAG, "login is back null data logout");
                            VpnApp.getInstance().getVpnBinder().logout(null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        DialogUtil.dismiss(MainActivity.this);
                        return;
                    }
                    startTunnel();
                    break;
                case 375:
                    // sim_auth "0" records a passed SIM check and starts the tunnel; any other
                    // value shows the login-failed dialog.
                    String simAuth = data.getExtras().getString("sim_auth");
                    if ("0".equals(simAuth)) {
                        saveSimAuth(true);
                    } else {
                        showLoginFailDialog();
                        return;
                    }
                    startTunnel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 登录失败提示，确认后取消保存密码和自动登录并重新进入登录页面
     */
    private void showLoginFailDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(R.string.login_fail);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        connectCheckBox.setChecked(false);
                        // Save-password and auto-load are turned off before the login screen
                        // reopens, so handleLoginMessage will not retry the same credentials
                        // automatically.
                        currentVpn.setSavePassWord(false);
                        currentVpn.setAutoLoad(false);
                        startActivityForResult(new Intent(MainActivity.this, LoginActivity.class)
                                .putExtra("vpnDetails", currentVpn), 370);
                    }
                });
        builder.create().show();
    }

    /** 服务器连接 */
    private void startFirstConnect() {
        // Builds the native first-connection request on a worker thread. Preferred configurations
        // send their backup server list. Manual ones send ip:port, and a host name is first
        // checked with DomainResolver. If no request can be built, the thread returns without
        // calling native code.
        LogUtil.e(TAG, currentVpn.getConnectIp() + "连接网关ip地址");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ConnectModel connectModel;
                if (currentVpn.isPreferred()) {
                    if (currentVpn.getServerAddrMoldList() != null && currentVpn.getServerAddrMoldList().size() > 0) {
                        //设置备份地址
                        List<ServerAddrMold> serverAddrMoldList = currentVpn.getServerAddrMoldList();
                        StringBuffer stringBuffer = new StringBuffer();
                        // Joins every backup server as address:port followed by '#', then drops
                        // the last character. Example: a:443 and b:8443 give "a:443#b:8443". This
                        // needs at least one entry, which the size check above ensures.
                        for (ServerAddrMold addrMold : serverAddrMoldList) {
                            stringBuffer.append(addrMold.getServerAddress());
                            stringBuffer.append(":");
                            stringBuffer.append(addrMold.getServerPort());
                            stringBuffer.append("#");
                        }
                        String backupAddr = stringBuffer.substring(0, stringBuffer.length() - 1);//备份地址
                        connectModel = new ConnectModel( backupAddr, currentVpn.getConnectPort(), currentVpn.getGmAlgorithm() + "",
                                currentVpn.getRouteCover() + "", currentVpn.getGmEncCertPath(),
                                currentVpn.getGmSigCertPath(), getCertFilesPath(), getLibPath());
                    } else {
                        connectModel = null;
                    }
                } else {//手动添加
                    if (currentVpn.getConnectIp() != null && currentVpn.getConnectPort() != null) {
                        boolean isIpAddress = IpAddressUtil.isIpAddress(currentVpn.getConnectIp());
                        if (isIpAddress) {//ip地址
                            LogUtil.e(TAG, "ip首次连接");
                            connectModel = new ConnectModel( currentVpn.getConnectIp()
                                    + ":" + currentVpn.getConnectPort(),
                                    currentVpn.getConnectPort(),
                                    currentVpn.getGmAlgorithm() + "", currentVpn.getRouteCover() + "",
                                    currentVpn.getGmEncCertPath(), currentVpn.getGmSigCertPath(),
                                    getCertFilesPath(), getLibPath());
                        } else {
                            LogUtil.e(TAG, "域名首次连接");
                            String checkedIpAddr = DomainResolver.resolve(currentVpn.getConnectIp(), eventHandler);
                            // A failed name lookup ends the attempt here; the request still
                            // carries the host name, not the resolved address.
                            if (checkedIpAddr == null) {
                                return;
                            }
                            connectModel = new ConnectModel( currentVpn.getConnectIp()
                                    + ":" + currentVpn.getConnectPort(),
                                    currentVpn.getConnectPort(),
                                    currentVpn.getGmAlgorithm() + "", currentVpn.getRouteCover() + "",
                                    currentVpn.getGmEncCertPath(), currentVpn.getGmSigCertPath(),
                                    getCertFilesPath(), getLibPath());
                        }
                    } else {
                        connectModel = null;
                    }
                }
                if (connectModel == null) {
                    return;
                }
                // The TCP buffer size is applied after construction, so all three request variants
                // get it.
                connectModel.setTCPbuffersize(String.valueOf(currentVpn.getTCPBufferSize()));//设置tcp缓存大小
                String connectJson = JsonUtil.toJson(connectModel);
                LogUtil.e(TAG, "首次连接对象json" + connectJson);
                VpnConfiguration.nativeSSLFirstConn(connectJson);
            }
        }).start();
    }

    /** 启动隧道，开始传输网络流量 */
    private void startTunnel() {
        // The tunnel mode is sent as a string in a JSON request through the binder on a background
        // thread. A binder failure is reported as message 3, which shows the extension error and
        // logs out.
        StartNemModel startNemModel = new StartNemModel("" + currentVpn.getTunnelMold());
        LogUtil.e(TAG, currentVpn.getTunnelMold() + "隧道模式");
        final String nemJson = JsonUtil.toJson(startNemModel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VpnApp.getInstance().getVpnBinder().startNem(nemJson);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    eventHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /** 开启虚拟网卡服务 */
    private void startVpnService() {
        LogUtil.e(TAG, "设置虚拟网卡");
        // The service receives the current configuration. Its outcome comes back as the private
        // broadcast handled in MyBroadcastReceiver.
        Intent intent = new Intent(this, SslVpnService.class);
        intent.putExtra("vpnDetails", currentVpn);
        startService(intent);
    }

    /** 开始点击连接服务器 */
    public void connectVpn() {
        // Does nothing without a current configuration, or while SslVpnService reports a non-zero
        // connection state, so repeated checks cannot start a second attempt.
        if (currentVpn == null) {
            return;
        }
        if (SslVpnService.getConnectionState() != 0) {
            return;
        }
        LogUtil.e(TAG, "VpnService prepare");
        // The add button, settings icon, list and connect button are locked while connecting;
        // later results and broadcasts unlock them.
        connectCheckBox.setText(R.string.connect_now);
        toolbarImage.setClickable(false);
        addVpnText.setClickable(false);
        addVpnText.setSelected(false);
        if (vpnAdapter != null) {
            vpnAdapter.setConnectState(true);
        }
        connectCheckBox.setClickable(false);
        // prepare returns an Intent only when the user still has to grant VPN permission (request
        // code 100); null means it is already granted, so the permission path is run directly.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, 100);
        } else {
            onActivityResult(100, RESULT_OK, null);
        }
    }

    public void registerReceiver() {
        // Local broadcasts only reach receivers in this process. The filter covers the tunnel
        // result, three kinds of logout, the language change and a configuration refresh.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.secoclient.PRIVATE_BROADCAST");
        intentFilter.addAction("com.huawei.secoclient.login_out");
        intentFilter.addAction("com.huawei.secoclient.net.login_out");
        intentFilter.addAction("com.huawei.secoclient.system.login_out");
        intentFilter.addAction("com.huawei.secoclient.inform_mainActivity_change_language");
        intentFilter.addAction("com.huawei.secoclient.cancel_auto_refresh_database");
        localBroadcastManager.registerReceiver(vpnReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (vpnReceiver != null) {
            localBroadcastManager.unregisterReceiver(vpnReceiver);
        }
        // The persisted connect flag is cleared so the next start does not show this configuration
        // as connected, and a live connection is torn down.
        if (currentVpn != null && currentVpn.isConnectStated()) {
            currentVpn.setConnectStated(false);
            saveVpnSetting(currentVpn);
        }
        if (connectCheckBox.isChecked()) {
            disconnectVpn();
        }
        super.onDestroy();
    }

    private void disconnectVpn() {
        try {
            if (notificationManager != null) {
                // Removes the connected notification, which uses the same id 7745 in
                // showConnectedNotification.
                notificationManager.cancel(7745);
            }
            // Before login has succeeded there is no session to end, so only the idle UI is
            // restored. After login, logout is requested and the button stays locked; the logout
            // broadcasts restore the idle UI.
            if (!JniCallBack.getLoginState()) {

                LogUtil.e(TAG, "未登录成功后的断开处理");
                //如果断开动作在登录前面执行的处理
                addVpnText.setClickable(true);
                addVpnText.setSelected(true);
                connectCheckBox.setClickable(true);
                connectCheckBox.setText(R.string.not_connect);
                if (vpnAdapter != null) {
                    vpnAdapter.setConnectState(false);
                }
            } else {
                LogUtil.e(TAG, "登录成功后的断开处理");
                connectCheckBox.setText(R.string.connect_now_exit);
                connectCheckBox.setClickable(false);
                showMessage(R.string.connect_now_exit);
                VpnApp.getInstance().getVpnBinder().logout(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册登录回调
     */
    private void registerAuthCallback() {
        JniCallBack.setVpnNetAuthenticateResult(new VpnNetAuthenticateCallBack() {
            @Override
            public void onLoginResult(String result) {
                // Maps native auth codes to handler messages: two of them to starting the tunnel
                // and to the SIM check, one to the login-failed dialog, one to the login dialog.
                // Any other code is ignored.
                switch (result) {
                    case JniCallBack.VPN_FIRST_LOGIN_RESULT:
                        eventHandler.sendEmptyMessage(10);
                        break;
                    case JniCallBack.VPN_LOGIN_SMSCHECK_WARNING:
                        eventHandler.sendEmptyMessage(12);
                        break;
                    case JniCallBack.VPN_LOGIN_FAIL:
                        eventHandler.sendEmptyMessage(9);
                        break;
                    case JniCallBack.VPN_VERIFY_SERVER_LOGIN_RESULT:
                        eventHandler.sendEmptyMessage(13);
                    default:
                        break;
                }
            }

            @Override
            public void onPasswordAlarm(int code, int simAuth) {
                // Every auth result posts message 11, which starts the tunnel, with arg1 carrying
                // the code.
                Message msg = eventHandler.obtainMessage();
                msg.what = 11;
                if (code == 0) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = code;
                }
                eventHandler.sendMessage(msg);
                // A simAuth value of 1 stores false through saveSimAuth; any other value stores
                // true.
                if (simAuth == 1) {
                    saveSimAuth(false);
                } else {
                    saveSimAuth(true);
                }
            }
        });
    }

    /**
     * 设置已连接通知栏
     */
    private void showConnectedNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, NotificationClickReceiver.class);
        // The tap is delivered as a broadcast to NotificationClickReceiver; FLAG_UPDATE_CURRENT
        // makes a later PendingIntent with the same request code replace the extras of the
        // existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                android.R.attr.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentText;
        // The text is the connection name followed by the all-routes string resource.
        contentText = currentVpn.getConnectName() + getResources().getString(R.string.all_router);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.launcher)
                .setContentTitle(getResources().getString(R.string.notification_theme))
                .setContentText(contentText).setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(7745, notification);
    }

    /** 本地广播的处理 */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested separately, in order. The private broadcast carries the
            // virtual-interface result: on success the connected look is shown and the connect
            // flag saved; on failure the error dialog resets the UI. The router_mode extra adds
            // the ongoing notification.
            if ("com.huawei.secoclient.PRIVATE_BROADCAST".equals(intent.getAction())) {
                DialogUtil.dismiss(MainActivity.this);

                boolean result = intent.getBooleanExtra("result", false);//虚拟网卡是否开启成功
                if (result) {
                    LogUtil.e(TAG, "net car success");
                    connectCheckBox.setText(R.string.connected);
                    connectCheckBox.setClickable(true);
                    // If the box was still unchecked, this fires connectVpn, which returns early
                    // while SslVpnService reports a non-zero state.
                    connectCheckBox.setChecked(true);
                    addVpnText.setSelected(false);
                    if (vpnAdapter != null) {
                        vpnAdapter.setConnectState(true);
                    }
                    currentVpn.setConnectStated(true);
                    saveVpnSetting(currentVpn);
                } else {
                    LogUtil.e(TAG, "net car fail");
                    showErrorDialog(R.string.net_expend_fail);
                }
                boolean isRouteMode = intent.getBooleanExtra("router_mode", false);
                if (isRouteMode) {
                    showConnectedNotification();
                }
            }
            // A normal logout restores the idle UI and saves the configuration as disconnected.
            if ("com.huawei.secoclient.login_out".equals(intent.getAction())) {
                LogUtil.e(TAG, "login out success");
                showNotice();
                connectCheckBox.setText(R.string.not_connect);
                connectCheckBox.setClickable(true);
                vpnAdapter.setConnectState(false);
                addVpnText.setClickable(true);
                addVpnText.setSelected(true);
                currentVpn.setConnectStated(false);
                saveVpnSetting(currentVpn);
            }
            if ("com.huawei.secoclient.net.login_out".equals(intent.getAction())) {
                LogUtil.e(TAG, "login out net success");
                showNotice();
                connectCheckBox.setChecked(false);
                // A network-side logout also blocks the reconnect-failure dialog until the next
                // connectVpn and shows its own error.
                reconnectEnabled = false;
                connectCheckBox.setText(R.string.not_connect);
                connectCheckBox.setClickable(true);
                vpnAdapter.setConnectState(false);
                addVpnText.setClickable(true);
                addVpnText.setSelected(true);
                currentVpn.setConnectStated(false);
                saveVpnSetting(currentVpn);
                showErrorDialog(R.string.login_out_net);
            }
            // A system logout saves the disconnected state, then unchecks the box, which runs
            // disconnectVpn.
            if ("com.huawei.secoclient.system.login_out".equals(intent.getAction())) {
                currentVpn.setConnectStated(false);
                saveVpnSetting(currentVpn);
                connectCheckBox.setChecked(false);
            }
            if ("com.huawei.secoclient.inform_mainActivity_change_language".equals(intent
                    .getAction())) {
                // The language change rebuilds the layout and reloads the list.
                initUi();
            }
            if ("com.huawei.secoclient.cancel_auto_refresh_database".equals(intent.getAction())) {
                // Saving the configuration from the broadcast makes it current and selected and
                // refreshes the list.
                VpnSettingModel vpnSettingModel = (VpnSettingModel) intent.getSerializableExtra("vpnSettingModel");
                saveVpnSetting(vpnSettingModel);
            }
        }
    }

    /** 取消登陆 */
    @Override
    protected void onCancelClicked() {
        // Cancelling the login prompt unchecks the box (disconnecting) and also asks the binder to
        // log out.
        connectCheckBox.setChecked(false);
        try {
            VpnApp.getInstance().getVpnBinder().logout(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_image:
                Intent intent = new Intent(this, SettingActivity.class);
                if (currentVpn != null) {
                    intent.putExtra("vpnSettingModel", currentVpn);
                }
                startActivity(intent);
                break;
            case R.id.tv_add_vpn_setting:
                // At most 16 configurations: the add screen opens only while fewer than 16 exist,
                // and its result arrives as request code 367.
                if (vpnList != null && vpnList.size() < 16) {
                    openActivityForResult(AddVpnActivity.class, 367);
                } else {
                    ToastUtil.show(this, R.string.add_vpn_over);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same selection rule as loadVpnSettings (first selected entry, else the first entry) but
     * without touching the UI. It lets the first-launch auto-login check run before the list is
     * bound. An empty or missing list leaves currentVpn null.
     */
    public void loadSelectedVpn() {
        if (configStore == null) {
            configStore = new CertStore(this, "secoClientVpn");
        }
        vpnList = configStore.getVpnList("com.huawei.secoclient.vpn.config");
        if (vpnList != null && vpnList.size() > 0) {
            for (VpnSettingModel model : vpnList) {
                if (model.isSelected()) {
                    currentVpn = model;
                    break;
                }
            }
            if (currentVpn == null) {
                currentVpn = vpnList.get(0);
                currentVpn.setSelected(true);
            }
        } else {
            return;
        }
    }

    public void setupAdapter() {
        if (vpnAdapter == null) {
            // The adapter is created once around vpnList; later calls only refresh it.
            // saveVpnSetting and removeVpnSetting change that same list object in place, but
            // loadVpnSettings replaces it, so initUi clears vpnAdapter first.
            vpnAdapter = new VpnListAdapter(this, vpnList, R.layout.item_vpn_layout);
            vpnListView.setAdapter(vpnAdapter);
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
        // The item listener is set again on every call, so the latest one is the only one in
        // effect.
        vpnAdapter.setVpnItemListener(new VpnListAdapter.VpnItemListener() {
            @Override
            public void onItemSelected(VpnSettingModel vpnSettingModel) {
                // Selecting a row makes it current and flags only the entry with the same name;
                // the choice is stored, so the next start keeps it.
                currentVpn = vpnSettingModel;
                LogUtil.e(TAG, "当前vpn配置" + currentVpn.getConnectIp());
                for (VpnSettingModel model : vpnList) {
                    model.setSelected(model.getConnectName().equals(currentVpn.getConnectName()));
                }
                configStore.saveVpnList("com.huawei.secoclient.vpn.config", vpnList);
                vpnAdapter.notifyDataSetChanged();
                connectCheckBox.setClickable(true);
            }

            @Override
            public void onItemDetail(VpnSettingModel vpnSettingModel) {
                // While a connection exists, details open only for the current configuration
                // (request 368); otherwise any row opens the editable details (request 369).
                if (SslVpnService.getConnectionState() != 0) {
                    if (currentVpn.getConnectName().equals(vpnSettingModel.getConnectName())) {
                        startActivityForResult(new Intent(MainActivity.this,
                                ConetctedVpnSettingDetailActivity.class).putExtra("vpnDetails",
                                vpnSettingModel), 368);
                    }
                } else {
                    startActivityForResult(new Intent(MainActivity.this,
                            UnConnectedVpnSettingDetailActivity.class).putExtra("vpnDetails",
                            vpnSettingModel), 369);
                }

            }
        });
    }

    @Override
    protected void onContinueClicked() {
        // Continuing from the base class prompt logs in again with server-trust checking off.
        loginWithTrust("0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "启动app");
        // A saved state means the activity is being recreated, so the first-launch auto-login is
        // skipped.
        if (savedInstanceState != null) {
            firstLaunch = false;
        }
        ActivityTracker.getInstance().add(this);
        // Native libraries are copied from the app's native library directory to getLibPath on a
        // background thread, before super.onCreate runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeLibInstaller.install(MainActivity.this
                        .getApplicationInfo().nativeLibraryDir, getLibPath());
            }
        }).start();
        super.onCreate(savedInstanceState);
    }

    /**
     * 系统变更处理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language is applied again before the layout is rebuilt, so the new views load
        // strings in that language.
        LanguageUtil.applyLanguage(this);
        initUi();
    }
}
