package com.huawei.secoclient.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.stubs.PhoneRunner;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.leagsoft.uniconnect.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.huawei.secoclient.activity.ConnectJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follows the login screens as Android would, for the login job tests.
 */
final class LoginFlow {

    /**
     * Resets the app's static state that the login jobs change, before and after each test: main
     * screens left by other tests also stay registered with the local broadcasts.
     */
    static void resetStatics() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SslVpnService.setConnectionState(0);
        JniCallBack.haveLoginSusess = false;
        JniCallBack.routeList.clear();
        JniCallBack.dnsserverList.clear();
        JniCallBack.exceptionList.clear();
        JniCallBack.setVpnConnectResult(null);
        JniCallBack.setVpnNetAuthenticateResult(null);
        JniCallBack.setVpnSmsAuthenticateResult(null);
        JniCallBack.setVpnModifyPassResult(null);
    }

    /** Waits for the screen that parent starts for a result, and starts it. */
    static <T extends Activity> T next(Activity parent, Class<T> cls) throws Exception {
        final ShadowActivity shadow = shadowOf(parent);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadow.getNextStartedActivityForResult();
                return next[0] != null;
            }
        });
        assertEquals(cls.getName(), next[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0].intent).setup().get();
    }

    /** Starts the main screen as the app's start does, granting the VPN prompt if it asks. */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        grant(main.get());
        return main;
    }

    /** Grants the VPN prompt that the main screen asked for, if any, as the user would. */
    static void grant(MainActivity main) {
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        if (prompt != null) {
            assertEquals(100, prompt.requestCode);
            shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        }
    }

    /** Waits until the screen finishes. */
    static void finished(final Activity screen) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Waits until child finishes and hands its result to parent. */
    static void back(Activity parent, Activity child) throws Exception {
        finished(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        screen.findViewById(id).requestFocus();
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Fills the given fields of a login screen and taps login, past its double-tap guard. */
    static void login(Activity screen, String user, String password) {
        if (user != null) {
            type(screen, R.id.et_user_name, user);
        }
        if (password != null) {
            type(screen, R.id.et_password, password);
        }
        CheckBox privacy = (CheckBox) screen.findViewById(R.id.cbx_user_privacy);
        if (privacy != null) {
            privacy.setChecked(true);
        }
        ReflectionHelpers.setField(screen, "lastLoginClickTime", 0L);
        screen.findViewById(R.id.bt_login).performClick();
    }

    /** Waits until the latest dialog shows this text as its title or message. */
    static void shows(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog == null || !dialog.isShowing()) {
                    return false;
                }
                TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                return title != null && text.contentEquals(title.getText())
                        || message != null && text.contentEquals(message.getText());
            }
        });
    }

    /** Hands the started service its start until the main screen shows the tunnel up. */
    static void tunnelUp(MainActivity main) throws Exception {
        connectSays(main, R.string.connected);
    }

    static void disconnected(Activity main) throws Exception {
        connectSays(main, R.string.not_connect);
    }

    private static void connectSays(final Activity main, final int text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PhoneRunner.deliverStartedServices();
                return main.getString(text).contentEquals(((CheckBox) main.findViewById(R.id.cbx_Connect)).getText());
            }
        });
    }

    /** Saves one configuration as a login with auto-login checked leaves it. */
    static void savedAutoLogin(String port, String user, String password) {
        VpnSettingModel config = new VpnSettingModel("auto", port, "127.0.0.1", 0, "SSL", true, 0, 0, null, null, false, null);
        config.setUserName(user);
        config.setPassWord(password);
        config.setSavePassWord(true);
        config.setAutoLoad(true);
        Application app = RuntimeEnvironment.getApplication();
        new CertStore(app, "secoClientVpn").saveVpnList("com.huawei.secoclient.vpn.config", Arrays.asList(config));
        PrefsUtil.put(app, "com.huewei.secolient.auto", JsonUtil.toJson(Arrays.asList(config)));
    }

    /** Waits for the next screen of this class that the app starts, passing over others. */
    static Intent started(final Class<? extends Activity> cls) throws Exception {
        final Intent[] found = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (cls.getName().equals(found[0].getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Opens the password change from the connected main screen's details, where it is enabled. */
    static ModifyPasswordActivity changeScreen(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_vpn_detail).performClick();
        Activity details = next(main, ConetctedVpnSettingDetailActivity.class);
        assertTrue(details.findViewById(R.id.tv_password).isEnabled());
        details.findViewById(R.id.tv_password).performClick();
        return Robolectric.buildActivity(ModifyPasswordActivity.class, started(ModifyPasswordActivity.class)).setup().get();
    }

    /** Fills the old, new and confirmation fields of the password change and commits. */
    static void change(Activity screen, String old, String password, String confirmation) {
        type(screen, R.id.et_old_password, old);
        type(screen, R.id.et_new_password, password);
        type(screen, R.id.et_again_old_password, confirmation);
        screen.findViewById(R.id.btn_commit).performClick();
    }

    /** A PKCS#12 file made by the JDK's keytool in the certificate folder. */
    static File certificate(String name, String commonName, String password) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cert/" + name);
        file.getParentFile().mkdirs();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password, "-keypass", password,
                "-alias", commonName, "-dname", "CN=" + commonName, "-keyalg", "RSA", "-keysize", "2048")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return file;
    }
}
