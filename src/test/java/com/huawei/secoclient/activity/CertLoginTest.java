/*
 * Robolectric tests of NameAndCertLoginActivity, reached when the gateway's first connect result
 * asks for a certificate. The gateway port picks the case, as the visibility checks show: 9444
 * hides the user and password rows, 9445 shows only the password, and 9443 needs a user, a
 * password and a certificate picked in the chooser. Saved certificate passwords come from the same
 * store the configuration screens use, and statics are reset around each test.
 */
package com.huawei.secoclient.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.huawei.secoclient.activity.ConnectJobTest.connect;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logins that the gateway's first-connect result asks a certificate for (auth types 1, 2, 3).
 */
@RunWith(RobolectricTestRunner.class)
public class CertLoginTest {

    /**
     * Runs both before and after each test, so static tunnel and login state stays within one
     * test.
     */
    @Before
    @After
    public void reset() {
        resetStatics();
    }

    /** Keeps the certificate's password as the configuration screens do. */
    private static void savedCertPassword(String password) {
        // Replaces the whole certificate list with one entry for grace.p12, so each call changes
        // its saved password.
        new CertStore(RuntimeEnvironment.getApplication(), "secoClientVpn").saveCertList("com.leagsoft.uniconnect.cert",
                Arrays.asList(new CertInfoModel("grace.p12", password)));
    }

    /**
     * Connects with a configuration naming the certificate. It expects the certificate login
     * screen and asserts the visibility of its user and password rows, given as View constants.
     */
    private static NameAndCertLoginActivity certLogin(String port, String certName, int userShown, int passwordShown)
            throws Exception {
        VpnSettingModel config = new VpnSettingModel("cert", port, "127.0.0.1", 0, "SSL", true, 0, 0, null, null, false, null);
        config.setCertName(certName);
        NameAndCertLoginActivity login = next(connect(config), NameAndCertLoginActivity.class);
        assertEquals(userShown, login.findViewById(R.id.ll_cert_user).getVisibility());
        assertEquals(passwordShown, login.findViewById(R.id.ll_cert_password).getVisibility());
        return login;
    }

    private static void loggedIn(NameAndCertLoginActivity login) throws Exception {
        finished(login);
        // A successful login finishes the screen, and its result carries the configuration under
        // "vpnDetails" with the certificate name.
        VpnSettingModel result = (VpnSettingModel) shadowOf(login).getResultIntent().getSerializableExtra("vpnDetails");
        assertEquals("grace.p12", result.getCertName());
    }

    @Test
    public void certificateAlonePasswordOrUserLogin() throws Exception {
        certificate("grace.p12", "grace", "secret1");
        // With the wrong saved password, the certificate-only login gets the failure dialog;
        // saving the right one lets the same login pass.
        savedCertPassword("wrong1");
        NameAndCertLoginActivity login = certLogin("9444", "grace.p12", View.GONE, View.GONE);
        login(login, null, null);
        shows(login.getString(R.string.login_fail));
        savedCertPassword("secret1");
        login = certLogin("9444", "grace.p12", View.GONE, View.GONE);
        login(login, null, null);
        loggedIn(login);

        login = certLogin("9445", "grace.p12", View.GONE, View.VISIBLE);
        login(login, null, "Grace@9445");
        loggedIn(login);

        // User, password and a certificate chosen from the filtered list.
        MainActivity main = connect("127.0.0.1", "9443");
        login = next(main, NameAndCertLoginActivity.class);
        login(login, "grace", "Grace@2024");
        assertEquals(login.getString(R.string.not_user_name_cert), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.rl_cert_choose).performClick();
        CertChooseActivity chooser = next(login, CertChooseActivity.class);
        ListView certs = (ListView) chooser.findViewById(R.id.language_list);
        // Row 0 of the chooser's list is taken as the certificate to choose, then the chooser
        // returns to the login screen.
        certs.getAdapter().getView(0, null, certs).performClick();
        back(login, chooser);
        assertEquals("grace.p12", ((TextView) login.findViewById(R.id.tv_cert_choose)).getText().toString());
        login(login, "grace", "Grace@2024");
        back(main, login);
        tunnelUp(main);
        assertEquals("[10.30.0.20/16]", ShadowVpnServiceBuilder.getAddresses().toString());
        // This gateway's high password policy refuses a new password without another character.
        ModifyPasswordActivity change = changeScreen(main);
        // "Secret2025" meets the length rule, but this gateway refuses it under its high password
        // policy.
        change(change, "Grace@2024", "Secret2025", "Secret2025");
        shows(main.getString(R.string.newPass_is_high_error));
    }
}
