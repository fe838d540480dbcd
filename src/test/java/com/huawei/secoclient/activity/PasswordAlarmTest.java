/*
 * Logs four users in one after another on the same login screen and checks the notice each login
 * produces. The user name picks the password state the local gateway reports, so one screen covers
 * expired, expiring, first-login and user-limit replies. Only the last dialog is answered, and
 * only its outcome is checked.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;

import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.huawei.secoclient.activity.ConnectJobTest.connect;
import static com.huawei.secoclient.activity.ConfigFlow.press;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertTrue;

/**
 * What the login screen shows after a login whose password is near or past its end, or a new
 * account's first login.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordAlarmTest {

    @Before
    @After
    public void reset() {
        resetStatics();
    }

    @Test
    public void alarmsAndFirstLoginOpenTheirDialogs() throws Exception {
        // The login screen is built once and reused for every login below; static state is reset
        // only around the whole test.
        LoginActivity login = next(connect("127.0.0.1", "443"), LoginActivity.class);
        login(login, "henry", "Henry@2024");
        shows(login.getString(R.string.vpn_password_overtime_remind_new));
        login(login, "bob", "Bob@2024");
        shows("Your password expires in 7 days. Change it soon.");
        login(login, "carol", "Carol@2024");
        shows(login.getString(R.string.vpn_new_account_first_login));
        login(login, "dave", "Dave@2024");
        shows(login.getString(R.string.vpn_login_user_over));
        // The positive button on the last notice is expected to open the change screen flagged as
        // a first login and to finish the login screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(started(ModifyPasswordActivity.class).getBooleanExtra("is_new_account_first_login", false));
        assertTrue(login.isFinishing());
    }
}
