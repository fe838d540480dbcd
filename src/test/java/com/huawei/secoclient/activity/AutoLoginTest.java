/*
 * Robolectric tests of auto login. A configuration saved with auto login ticked connects again
 * when a new main screen launches, and no login screen opens. The settings screen can cancel auto
 * login. A failed auto login opens the login screen with the save-password and auto-login boxes
 * unticked. Static connection and login state is reset around each test.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.PrefsUtil;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.huawei.secoclient.activity.ConnectJobTest.until;
import static com.huawei.secoclient.activity.ConfigFlow.press;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A configuration saved with auto-login connects and logs in by itself when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    /**
     * The reset runs both before and after each test, so static tunnel and login state left by
     * other test classes neither reaches these tests nor leaks out of them.
     */
    @Before
    @After
    public void reset() {
        resetStatics();
    }

    private static CertStore store() {
        return new CertStore(RuntimeEnvironment.getApplication(), "secoClientVpn");
    }

    private static boolean checked(LoginActivity login, int id) {
        return ((CheckBox) login.findViewById(id)).isChecked();
    }

    @Test
    public void savedAutoLoginLogsInAtLaunchUntilCancelledInSettings() throws Exception {
        store().saveVpnList("com.huawei.secoclient.vpn.config",
                Arrays.asList(new VpnSettingModel("office", "443", "127.0.0.1", 0, "SSL", true, 0, 0, null, null, false, null)));
        ActivityController<MainActivity> first = launch();
        MainActivity main = first.get();
        main.findViewById(R.id.cbx_Connect).performClick();
        grant(main);
        LoginActivity login = next(main, LoginActivity.class);
        // Ticking auto login must also tick save password.
        login.findViewById(R.id.cbx_auto_load).performClick();
        assertTrue(checked(login, R.id.cbx_save_password));
        login(login, "alice", "Alice@2024");
        back(main, login);
        tunnelUp(main);

        // The app ends, which tears the tunnel down, and starts again.
        first.pause().stop().destroy();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return SslVpnService.getConnectionState() == 0 && !JniCallBack.getLoginState();
            }
        });
        // The second launch must bring the tunnel up by itself, and no login screen may be
        // started.
        MainActivity again = launch().get();
        tunnelUp(again);
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        again.findViewById(R.id.toolbar_right_image).performClick();
        // The settings screen is built from the intent the toolbar tap started, so it sees the
        // same extras the app would pass.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        assertTrue(settings.findViewById(R.id.tv_cancel_auto_load).isClickable());
        settings.findViewById(R.id.tv_cancel_auto_load).performClick();
        shadowOf(getMainLooper()).idle();
        // Cancelling must empty the auto-login list in the app-wide preferences to "[]", and it
        // must also clear the flag on the stored configuration.
        assertEquals("[]", PrefsUtil.get(settings, "com.huewei.secolient.auto", ""));
        assertFalse(store().getVpnList("com.huawei.secoclient.vpn.config").get(0).isAutoLoad());
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreenWithoutSavedPassword() throws Exception {
        // The saved password differs from the one the first test logs in with, so the automatic
        // login gets a failure dialog.
        savedAutoLogin("443", "alice", "Alice@2023");
        MainActivity main = launch().get();
        shows(main.getString(R.string.login_fail));
        press(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = next(main, LoginActivity.class);
        // After a failed auto login, neither save password nor auto login may stay ticked.
        assertFalse(checked(login, R.id.cbx_save_password) || checked(login, R.id.cbx_auto_load));
    }
}
