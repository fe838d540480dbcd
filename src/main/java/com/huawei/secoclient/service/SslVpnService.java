/*
 * Runs a VPN service that builds a virtual network interface from parameters supplied by
 * JniCallBack and moves packets between that interface and native code. onStartCommand stores the
 * profile from the intent and starts VpnThread, whose run calls startTunnel. startTunnel resets
 * the counters, calls establishVpn to set the address, DNS and routes, opens streams on the
 * interface descriptor and starts StreamFromVnetThread, which passes outgoing packets to
 * nativeSSLSendPacket. Incoming packets arrive through onPacketReceived and are written back to
 * the interface. A static connectionState, byte counters saved by flowHandler and local broadcasts
 * report progress, and stopVpn tears everything down when called from cleanSession, onRevoke or
 * the network receiver.
 */
package com.huawei.secoclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.callBack.IVpnCallBackPacket;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.AddressUtil;
import com.huawei.secoclient.util.IpAddressUtil;
import com.huawei.secoclient.util.IpConverter;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.NetMaskUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.huawei.secoclient.util.RouteUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Android VPN隧道建立服务
 */
public class SslVpnService extends VpnService implements Runnable, IVpnCallBackPacket {
 
    /**
     * 系统虚拟网卡实例
     */
    private ParcelFileDescriptor vnetFd;
   
    /**
     * 从虚拟网卡读线程实例
     */
    private Thread readThread;

    /**
     * vpn隧道建立线程
     */
    private Thread vpnThread;

    /**
     * 虚拟网卡读虚拟句柄
     */

    private FileInputStream vnetInput;

    /**
     * 虚拟网卡写虚拟句柄
     */

    private FileOutputStream vnetOutput;

    /**
     * vpn当前状态标识,默认为 VPN 未连接
     */

    private static int connectionState = 0;

    /**
     * 网络状态标识，检测到移动网络时置为false
     */
    private boolean wifiActive = true;

    /**
     * 虚拟网卡读线程运行标识
     */

    private volatile boolean running;

    /**
     * 网络状态变化监听
     */
    private NetWorkStateReceiver networkReceiver;

    /**
     * 上行流量、下行流量及连接开始时间
     */

    private long uploadBytes = 0, downloadBytes = 0, connStartTime = 0;

    /**
     * 定时保存流量统计
     */

    private Handler flowHandler = new Handler() {
        // Each message saves the counters and then reposts itself 2000 ms later, so the single
        // sendEmptyMessage(0) in startTunnel starts a save loop that lasts until resetFlowStats
        // removes message 0.
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Dropping any queued message 0 first keeps at most one pending repeat, even if
            // message 0 is sent again while a save is already queued.
            flowHandler.removeMessages(0);
            //实时保存流量
            saveFlowStats();
            flowHandler.sendEmptyMessageDelayed(0, 2000);
            super.handleMessage(msg);
        }

    };

    /**
     * 清零流量统计
     */
    private void resetFlowStats() {
        uploadBytes = 0;
        downloadBytes = 0;
        connStartTime = 0;
        // Removing message 0 stops the two-second save loop; startTunnel restarts it only after
        // the interface is established.
        flowHandler.removeMessages(0);
        // Zeros are written to preferences at once, so readers of these keys see an empty session
        // both before a tunnel starts and after it stops.
        PrefsUtil.put(this, "data_flow_up", uploadBytes);
        PrefsUtil.put(this, "data_flow_down", downloadBytes);
        PrefsUtil.put(this, "conn_start_time", connStartTime);
    }

    /**
     * Returns the static state shared by every instance: 0 by default and after stopVpn, 1 after
     * the interface is established, and 3 when establish returns null.
     */
    public static int getConnectionState() {
        return connectionState;
    }
    /**
     * 建立虚拟网卡，设置地址、dns及路由
     */
    private boolean establishVpn() {
        //注册报文回调
       	JniCallBack.registerPacketCallBack(this);
        //获取虚拟IP
        String vip = IpConverter.toIpString(Long.parseLong(JniCallBack.getVip()));
        // Long.parseLong reads the native virtual IP and mask strings as numbers and throws
        // NumberFormatException if they are not numeric; the converted address is published to
        // VpnApp before the builder runs.
        VpnApp.setVirtualIp(vip);
        //获取掩码位数
        int maskLen = NetMaskUtil.maskToPrefixLength(Long.parseLong(JniCallBack.getMask()));
        // The interface is built only when none is open; an existing vnetFd makes the method
        // return true without reconfiguring, which is why startVpn calls stopVpn first.
        if (vnetFd == null) {
            Builder builder = new Builder();
            builder.setSession("SSLVPN");
            // The MTU is fixed at 1300 bytes, below the 2048-byte read buffer in
            // StreamFromVnetThread.
            builder.setMtu(1300);
            LogUtil.logDebug("SslVpnService_emmapi", vip + "\u8f6c\u53d1\u7684\u865a\u62dfIP\u5730\u5740  bit:" + maskLen);
            builder.addAddress(vip, maskLen);
            addDnsServers(builder, JniCallBack.dnsserverList);
            // Route mode 1 selects split routing built from routeList and exceptionList; any other
            // value routes all traffic into the tunnel except the gateway and exception addresses.
            if (1 == JniCallBack.getRouteMode()) {
                //手动路由
                addRoutes(builder);
                vnetFd = builder.establish();
                if (null != vnetFd) {
                    // The router_mode extra is false here and true in the full-routing branch,
                    // which lets receivers of the private broadcast tell the two modes apart.
                    this.sendStatusBroadcast(true, "com.huawei.secoclient.PRIVATE_BROADCAST", false);
                    setConnectionState(1);
                    // Whether routeList is empty changes only the log text; the interface is
                    // established either way.
                    LogUtil.logDebug("SslVpnService_emmapi", 1 == JniCallBack.getRouteMode() && 0 == JniCallBack.routeList.size()
                            ? "\u6ca1\u6709\u4e0b\u53d1\u7f51\u7edc\u6269\u5c55\u7684\u624b\u52a8\u8def\u7531\u8bbe\u7f6e\u8def\u7531\u6210\u529f\uff01"
                            : "\u624b\u52a8\u8def\u7531\u8bbe\u7f6e\u8def\u7531\u6210\u529f\uff01");
                    return true;
                }
            } else {
                //全路由，网关地址不走隧道
                String sslmanageIp = IpAddressUtil.isIpAddress(this.vpnSettings.getConnectIp())
                        ? this.vpnSettings.getConnectIp() : IpConverter.toIpString(Long.parseLong(JniCallBack.getGatewayIp()));
                // The gateway is the profile's connect IP when it parses as an IP address,
                // otherwise the native gateway value converted from its numeric form; excluding it
                // keeps traffic to the gateway outside the tunnel.
                addGatewayRoute(sslmanageIp, builder);
                vnetFd = builder.establish();
                if (null != vnetFd) {
                    this.sendStatusBroadcast(true, "com.huawei.secoclient.PRIVATE_BROADCAST", true);
                    setConnectionState(1);
                    LogUtil.logDebug("SslVpnService_emmapi", "\u5168\u8def\u7531\u8bbe\u7f6e\u8def\u7531\u6210\u529f\uff01");
                    return true;
                }
            }
            // Reached only when establish returned null; the failure is broadcast with result
            // false and the state is set to 3.
            this.sendStatusBroadcast(false, "com.huawei.secoclient.PRIVATE_BROADCAST", false);
            setConnectionState(3);
            return false;
        }
        // An interface that is already open counts as success.
        return true;
    }

    /**
     * 是否为小米设备，当前对所有设备均返回false
     * @return
     */
    public static boolean isXiaomiDevice() {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        return false;
    }

    /**
     * 建立隧道并启动读线程
     */
    private boolean startTunnel() {
        // The counters are cleared before building, so a failed attempt also leaves zeroed
        // preferences.
        resetFlowStats();
        if (!establishVpn()) {
            return false;
        }
        if (vnetFd == null) {
            return false;
        }
        // 记录连接开始时间
        PrefsUtil.put(this, "conn_start_time", this.connStartTime = System.currentTimeMillis());
        // flowHandler was created with the looper of the thread that constructed the service, so
        // the periodic saves run there even though this call comes from VpnThread.
        flowHandler.sendEmptyMessage(0);
        // Both streams wrap the same descriptor: reads return packets leaving the device and
        // writes inject packets into it.
        FileDescriptor fd = vnetFd.getFileDescriptor();
        vnetInput = new FileInputStream(fd);
        vnetOutput = new FileOutputStream(fd);
        // running must be true before the thread starts, because its loop ends as soon as it reads
        // false.
        running = true;
        readThread = new StreamFromVnetThread();
        readThread.start();
        return true;
    }

    /**
     * 设置dns服务器
     * @param builder
     * @param dnsserverList
     */
    private void addDnsServers(Builder builder, List<String> dnsserverList) {
        // A null or empty list adds no DNS server to the interface.
        if (null != dnsserverList && 0 != dnsserverList.size()) {
            for (int i = 0; i < dnsserverList.size(); i++) {
                String dnsserver = dnsserverList.get(i);
                builder.addDnsServer(dnsserver);
                LogUtil.logDebug("SslVpnService_emmapi", "\u8bbe\u7f6edns\u670d\u52a1\u5668\uff1a" + dnsserver);
            }
        }

    }

    /**
     * 设置手动路由
     * @param builder
     */
    private void addRoutes(Builder builder) {
        // RouteUtil combines the pushed route and exception lists with the profile's route cover
        // setting, producing strings that addRouteList parses as address/prefix.
        List<String> needRoutes = RouteUtil.buildSplitRoutes(JniCallBack.routeList, JniCallBack.exceptionList,
                this.vpnSettings.getRouteCover());
        this.addRouteList(builder,needRoutes);
    }

    /**
     * 添加路由，格式为 地址/掩码位数
     * @param builder
     * @param routes
     * @return
     */
    private boolean addRouteList(Builder builder, List<String> routes) {
        if (routes.size() > 0) {
            for (String route : routes) {
                String[] routeInfo = route.split("/");
                if (routeInfo.length < 2) {
                    continue;
                }
                // A non-numeric prefix makes parseInt throw, and the exception propagates out of
                // establishVpn; addresses that fail AddressUtil validation are ignored.
                int mask = Integer.parseInt(routeInfo[1]);
                if (AddressUtil.isValidAddress(routeInfo[0])) {
                    builder.addRoute(routeInfo[0], mask);
                }
            }
        }
        // The result is true for every input, so the boolean that addGatewayRoute returns carries
        // no failure signal.
        return true;
    }

    /**
     * 设置vpn状态
     * @param state
     */
    public static void setConnectionState(int state) {
        // The field is static, so this state is shared across instances and read through
        // getConnectionState.
        connectionState = state;
    }

    private void startVpn() {
        // An open interface is closed first; this stopVpn call also resets the counters and sends
        // a normal logout broadcast.
        if (vnetFd != null) {
            LogUtil.logDebug("SslVpnService_emmapi", "\u7eed\u79df\u524d\u5173\u95ed\u865a\u62df\u7f51\u5361");
            stopVpn(0);
        }
        // Tunnel setup runs on VpnThread through this class's run, so establish happens off the
        // thread that delivered onStartCommand.
        vpnThread = new Thread(this, "VpnThread");
        vpnThread.start();
    }

    /**
     * 保存流量统计
     */

    private void saveFlowStats() {
        // Writes the current totals; uploadBytes grows in the read thread and downloadBytes grows
        // in onPacketReceived.
        PrefsUtil.put(this, "data_flow_up", this.uploadBytes);
        PrefsUtil.put(this, "data_flow_down", this.downloadBytes);
    }

    /**
     * 向虚拟网卡写入报文
     * @param buffer
     * @param size
     * @return
     */
    @Override
    public int onPacketReceived(byte[] buffer, int size) {
        // Returns 0 without writing while the streams are not yet opened by startTunnel or after
        // stopVpn has cleared them.
        if (vnetOutput == null) {
            return 0;
        }
        byte[] pbuffer;
        try {
            // Packets from native code start with a 14-byte Ethernet header, but the interface
            // carries IP packets, so only the bytes after the header are written.
            pbuffer = stripEthernetHeader(buffer);
            vnetOutput.write(pbuffer, 0, pbuffer.length);
            vnetOutput.flush();
            // downloadBytes adds the size reported by the caller, not the length after the header
            // is removed.
            downloadBytes += size;
            return 0;
        } catch (IOException e) {
            LogUtil.logError("SslVpnService_emmapi", "streamToVnet write hanppen a IOException ="
                    + e);
        }
        // After a failed write the output stream is closed and -1 is returned; a successful write
        // returns 0 earlier.
        try {
            if (null != vnetOutput) {
                vnetOutput.close();
            }
        } catch (IOException e) {
            LogUtil.logError("SslVpnService_emmapi", "streamToVnet close hanppen a IOException =" + e);
        }

        return -1;
    }

    /**
     * 去掉以太网头
     * @param buffer
     * @return
     */
    public byte[] stripEthernetHeader(byte[] buffer) {
        // Copies bytes from index 14 onward; for example, a 60-byte frame yields a 46-byte array,
        // and a buffer of 14 bytes or fewer returns null.
        if (buffer.length > 14) {
            byte pbuffer[] = new byte[buffer.length - 14]; // 以太网头长度为14
            for (int i = 0; i < buffer.length; i++) {
                if (i < 14) {
                    continue;
                }
                pbuffer[i - 14] = buffer[i];
            }
            return pbuffer;
        }
        return null;
    }

    /**
     * vpnProfile
     */
    private VpnSettingModel vpnSettings;

    /**
     * 绑定服务后对外提供的接口
     */
    public EmmApi.EmmCallback emmApi = new EmmApi.EmmCallback() {
        // Each login-style method logs and passes its parameter string to the matching
        // VpnConfiguration native call, returning the native result unchanged.
        @Override
        public String login(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLLogin");
            return VpnConfiguration.nativeSSLLogin(param);
        }

        @Override
        public String logout(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLLogout:" + param);
            return VpnConfiguration.nativeSSLLogout(param);
        }

        @Override
        public void cleanSession() {
            LogUtil.logDebug("SslVpnService_emmapi", "serviceCleanSession:");
            // cleanSession tears down the tunnel locally through stopVpn with the normal stop
            // type.
            stopVpn(0);
        }

        @Override
        public String modifyPwd(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLModifyPwd");
            return VpnConfiguration.nativeSSLModifyPwd(param);
        }

        @Override
        public String simCheck(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLSimCheck:" + param);
            return VpnConfiguration.nativeSSLSimCheck(param);
        }
        
        @Override
        public String linkSelConn(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLLinkSelConn:" + param);
            return VpnConfiguration.nativeSSLLinkSelConn(param);
        }

        @Override
        public String startNem(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLStartNem:" + param);
            return VpnConfiguration.nativeSSLStartNem(param);
        }
        
        @Override
        public String firstConn(String param) {
            LogUtil.logDebug("SslVpnService_emmapi", "nativeSSLFirstConn:" + param);
            return VpnConfiguration.nativeSSLFirstConn(param);
        }
        
        @Override
        public void mainTest(String param) {
        	// Calls two native routines in order with the same parameter and returns nothing.
        	VpnConfiguration.nativeMainTest(param);
        	VpnConfiguration.nativeDecryptData(param);
        	
        }
    };

    /**
     * 绑定接口
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding with the application_bind_service action returns emmApi as the binder; every
        // other action gets VpnService's default binder.
        if ("application_bind_service".equals(intent.getAction())) {
            return emmApi;
        }
        return super.onBind(intent);
    }

    /**
     * 创建vpnService
     */
    @Override
    public void onCreate() {
        //注册vpn服务回调
        JniCallBack.registerVpnService(this);
        // The receiver is created once and registered for connectivity changes here, and onDestroy
        // unregisters it, so both happen once per service lifetime.
        if (this.networkReceiver == null) {
            this.networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        //监听网络连接变化
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkReceiver, filter);
        super.onCreate();
    }

    /**
     * 销毁服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the output stream and the interface directly, then calls onRevoke, which
        // broadcasts a system logout and runs stopVpn.
        this.unregisterReceiver(this.networkReceiver);
        //关闭写句柄
        try {
            if(null != vnetOutput){
                vnetOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //关闭虚拟网卡
        if (vnetFd != null) {
            try {
                vnetFd.close();
                // Clearing vnetFd here makes the later stopVpn skip closing it a second time.
                vnetFd=null;
            } catch (IOException e) {
                LogUtil.logError("SslVpnService_emmapi", "vnetFd close hanppen IOException =" + e);
            }

        }
        this.onRevoke();
    }

    /**
     * 系统撤销vpn
     */
    @Override
    public void onRevoke() {
        super.onRevoke();
        LogUtil.logDebug("SslVpnService_emmapi", "\u7cfb\u7edf\u5173\u95edvpn");
        // onRevoke runs both when the system revokes the VPN and from onDestroy, so both paths
        // send this system logout broadcast before stopVpn sends its own logout broadcast.
        this.sendStatusBroadcast(false, "com.huawei.secoclient.system.login_out", false);
        this.stopVpn(0);
        LogUtil.logDebug("SslVpnService_emmapi", "vpnService\u9700\u8981\u91cd\u65b0prepare");
    }

    /**
     * 启动vpn
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips setup, so the tunnel is never rebuilt
        // without a profile.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        LogUtil.logDebug("SslVpnService_emmapi", "\u542f\u52a8service");
        // The profile must be stored before startVpn, because establishVpn reads the connect IP
        // and the route cover setting from it.
        this.vpnSettings = (VpnSettingModel) intent.getSerializableExtra("vpnDetails");
        this.startVpn();
        // START_STICKY asks the system to recreate the service if it is killed; that restart
        // arrives with a null intent, which is handled above.
        return START_STICKY;
    }

    /**
     * 发送应用内广播
     * @param result
     * @param action
     */

    public void sendStatusBroadcast(boolean result, String action, boolean routeMode) {
        // LocalBroadcastManager keeps the status inside the app process; every broadcast carries
        // both the result and router_mode extras.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("result", result);
        intent.putExtra("router_mode", routeMode);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 停止vpn
     * @param stopType 1 为网络切换导致的断开，其余为普通断开
     */
    public void stopVpn(int stopType) {
        // Resources are released only while the state is 1; otherwise the call just resets the
        // counters, sets the state to 0 and broadcasts again.
        if (1 == connectionState) {
            if (null != readThread) {
                // running is cleared before the interrupt so the read loop exits at its next
                // check.
                running = false;
                readThread.interrupt();
            }
            if (null != vpnThread) {
                vpnThread.interrupt();
                vpnThread = null;
            }

            if (null != vnetOutput) {
                try {
                    vnetOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vnetOutput = null;
            }

            if (null != vnetInput) {
                try {
                    vnetInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vnetInput = null;
            }

            if (null != vnetFd) {
                try {
                    vnetFd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vnetFd = null;
            }

            // Clearing the shared lists keeps old routes, DNS servers and exceptions out of the
            // next establishVpn.
            if (null != JniCallBack.routeList) {
                JniCallBack.routeList.clear();
            }
            if (null != JniCallBack.dnsserverList) {
                JniCallBack.dnsserverList.clear();
            }
            if (null != JniCallBack.exceptionList) {
                JniCallBack.exceptionList.clear();
            }

        }
        resetFlowStats();
        setConnectionState(0);
        // Stop type 1, used for network changes, selects the net logout action; every other value
        // selects the plain logout action.
        String action = 1 == stopType ? "com.huawei.secoclient.net.login_out"
                : "com.huawei.secoclient.login_out";
        this.sendStatusBroadcast(true, action, false);
    }

    /**
     * 从虚拟网卡读取报文并发送的线程
     */
    class StreamFromVnetThread extends Thread {
        @Override
        public void run() {
            // Each read takes up to 2048 bytes from the interface and passes them to native code
            // with their length; read errors are logged and the loop continues while running stays
            // true.
            byte buf[] = new byte[2048];
            while (running) {
                try {
                    int read = vnetInput.read(buf);
                    if (read > 0) {
                        LogUtil.logInfo("SslVpnService", "\u6293\u62a5\u6587");
                        VpnConfiguration.nativeSSLSendPacket(buf, read, 0);
                        uploadBytes += read;
                    }
                } catch (IOException e) {
                    LogUtil.logError("SslVpnService_emmapi",
                            "streamFromVnet read hanppen a IOException =" + e);
                }
            }

        }

    }

    /**
     * The method is synchronized on the service, so two VpnThreads started close together run
     * startTunnel one after the other; its boolean result is discarded because failures are
     * already broadcast.
     */
    @Override
    public synchronized void run() {

        // Start the tunnel
        startTunnel();

    }

    /**
     * 全路由模式下添加路由，网关地址及例外地址不走隧道
     * @param sslmanageIp
     * @param builder
     * @return
     */
    public boolean addGatewayRoute(String sslmanageIp, Builder builder) {
        // In full routing, RouteUtil turns the gateway address and the exception list into
        // address/prefix routes, which addRouteList then adds to the builder.
        List<String> needRoutes = RouteUtil.buildGatewayRoutes(sslmanageIp,
                JniCallBack.exceptionList);
        return addRouteList(builder, needRoutes);
    }

    /**
     * 监听系统网络变化
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAllNetworks is not available before Lollipop, so older releases ignore
            // connectivity changes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (null == allNetworks) {
                return;
            }
            // When the only network left is the VPN itself, the tunnel is stopped with type 1 only
            // if isXiaomiDevice returns true; otherwise nothing happens.
            if (1 == allNetworks.length) {
                //只剩一个网络时判断是否为vpn
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[0]);
                if (networkInfo == null) {
                    return;
                }
                if (!networkInfo.getTypeName().equals("VPN")) {
                    return;
                }
                if (SslVpnService.isXiaomiDevice()) {
                    wifiActive = true;
                    stopVpn(1);
                    return;
                }
                return;
            }
            for (int i = 0; i < allNetworks.length; i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                if (networkInfo == null) {
                    continue;
                }
                // wifiActive is false once a connected mobile network has been seen; on a later
                // change, a connected WIFI network with a true device check resets the flag and
                // stops the tunnel with type 1.
                if (!wifiActive) {
                    //切换到wifi
                    if (networkInfo.getTypeName().equals("WIFI") && networkInfo.isConnected()
                            && SslVpnService.isXiaomiDevice()) {
                        wifiActive = true;
                        stopVpn(1);
                        return;
                    }
                }
                //切换到移动网络
                if (networkInfo.getTypeName().equals("MOBILE") && networkInfo.isConnected()) {
                    wifiActive = false;
                }

            }
        }
    }
}
