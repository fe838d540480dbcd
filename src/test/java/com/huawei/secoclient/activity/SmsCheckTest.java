/*
 * Drives the SMS step that follows the password for user erin: smsScreen logs in, types a code on
 * the SMS screen and submits it. A blank code is refused on the screen, cancelling returns to the
 * login screen with a notice, a wrong code ends in a failed login and the right one brings the
 * tunnel up with its address.
 */
package com.huawei.secoclient.activity;

import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.huawei.secoclient.activity.ConnectJobTest.connect;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertEquals;

/**
 * The SMS check a gateway asks for after the password (login result 196618).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCheckTest {

    @Before
    @After
    public void reset() {
        resetStatics();
    }

    /**
     * Each call logs in again from the same login screen, so every code is tried on a new SMS
     * screen.
     */
    private static SimWarningCheckActivity smsScreen(LoginActivity login, String code) throws Exception {
        login(login, "erin", "Erin@2024");
        SimWarningCheckActivity sms = next(login, SimWarningCheckActivity.class);
        type(sms, R.id.et_sim, code);
        sms.findViewById(R.id.btn_sim_submit).performClick();
        return sms;
    }

    @Test
    public void smsCodeCompletesTheLogin() throws Exception {
        MainActivity main = connect("127.0.0.1", "8443");
        LoginActivity login = next(main, LoginActivity.class);
        // A single space counts as no code: a hint toast is expected and the screen stays open for
        // the cancel below.
        SimWarningCheckActivity sms = smsScreen(login, " ");
        assertEquals(sms.getString(R.string.sim_warning_hnit), ShadowToast.getTextOfLatestToast());
        sms.findViewById(R.id.toolbar_left_title).performClick();
        back(login, sms);
        shows(login.getString(R.string.sim_warning_cancle));

        // 135791 is refused and the login fails.
        back(login, smsScreen(login, "135791"));
        shows(login.getString(R.string.login_fail));

        // 135790 is accepted; the login screen then returns to the main screen and the tunnel
        // comes up.
        back(login, smsScreen(login, "135790"));
        back(main, login);
        tunnelUp(main);
        // The tunnel's interface is built with this one address.
        assertEquals("[172.16.5.10/24]", ShadowVpnServiceBuilder.getAddresses().toString());
    }
}
