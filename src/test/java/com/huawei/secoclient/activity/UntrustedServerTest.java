/*
 * Checks the prompt for a gateway whose certificate is not trusted once the Settings switch is on,
 * first on the login screen and then on the main screen at the next start. On the login screen the
 * negative button ends the attempt and the positive one goes on to bring the tunnel up. The saved
 * auto-login configuration then makes a fresh main screen show the same prompt, and its negative
 * button leaves the screen disconnected.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.service.SslVpnService;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import static com.huawei.secoclient.activity.ConnectJobTest.connect;
import static com.huawei.secoclient.activity.ConfigFlow.press;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A gateway whose certificate is not trusted, with Settings' verify-trusted-servers switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class UntrustedServerTest {

    @Before
    @After
    public void reset() {
        resetStatics();
    }

    @Test
    public void promptContinuesWithoutTheCheckOrEndsTheAttempt() throws Exception {
        // The switch starts off, so one click on a settings screen turns it on for everything
        // after it.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.cbx_verify_trusted_servers).performClick();
        MainActivity main = connect("127.0.0.1", "8443");
        LoginActivity login = next(main, LoginActivity.class);
        // The prompt text names the gateway address.
        String prompt = login.getString(R.string.base_untrusted_server, "127.0.0.1");
        login(login, "frank", "Frank@2024");
        shows(prompt);
        press(DialogInterface.BUTTON_NEGATIVE);
        // After the negative button the login screen stays open and no login is recorded.
        assertFalse(login.isFinishing() || JniCallBack.getLoginState());
        login(login, "frank", "Frank@2024");
        shows(prompt);
        press(DialogInterface.BUTTON_POSITIVE);
        back(main, login);
        tunnelUp(main);

        // The main screen's own prompt, for an automatic login at the next start.
        SslVpnService.setConnectionState(0);
        ShadowVpnService.setPrepareResult(new Intent());
        savedAutoLogin("8443", "frank", "Frank@2024");
        Activity again = launch().get();
        shows(prompt);
        press(DialogInterface.BUTTON_NEGATIVE);
        disconnected(again);
        CheckBox connect = (CheckBox) again.findViewById(R.id.cbx_Connect);
        // The connect box can be clicked again and is unchecked, ready for a new attempt.
        assertTrue(connect.isClickable() && !connect.isChecked());
        assertFalse(JniCallBack.getLoginState());
    }
}
