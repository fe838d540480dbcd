package com.huawei.secoclient.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.util.LanguageUtil;

import java.io.File;

/**
 * The application: sets up the log folder and the saved language, and keeps the binder of
 * SslVpnService through which the screens talk to the native VPN library.
 */
public class VpnApp extends Application {
    private static VpnApp instance;

    /**
     * Virtual IP address of the tunnel, in dotted form; set by SslVpnService when it builds the
     * interface.
     */
    private static String virtualIp;

    /**
     * Null until the service is bound, and again after it has gone.
     */
    private EmmApi vpnBinder;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service runs in this process, so its binder is the EmmApi object itself.
            vpnBinder = (EmmApi) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnBinder = null;
        }
    };

    public static VpnApp getInstance() {
        return instance;
    }

    public static void setVirtualIp(String ip) {
        virtualIp = ip;
    }

    public static String getVirtualIp() {
        return virtualIp;
    }

    public EmmApi getVpnBinder() {
        return vpnBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.logDir = getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator;
        // The saved language is applied before any text is loaded.
        LanguageUtil.applyLanguage(this);
        AppConfig.onLanguageChanged(this);
        // Only a bind with this action receives the EmmApi binder from the service.
        bindService(new Intent(this, SslVpnService.class).setAction("application_bind_service"),
                serviceConnection, BIND_AUTO_CREATE);
    }
}
