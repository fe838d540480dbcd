/*
 * Drives password changes against a local gateway and checks the message for each refused attempt,
 * then checks what the stored configuration holds after the accepted change. Each test gets to a
 * logged-in or first-login state through the LoginFlow and ConnectJobTest helpers, answers the
 * notice dialogs with press, and passes old, new and confirm passwords to change, checking each
 * result with shows. The helpers share static state, which is reset before and after every test so
 * that a login or dialog from one test does not carry into the next.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.huawei.secoclient.activity.ConnectJobTest.connect;
import static com.huawei.secoclient.activity.ConfigFlow.press;
import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the password on the gateway, from the connected details and from the first-login
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

    @Before
    @After
    public void reset() {
        resetStatics();
    }

    @Test
    public void changeFromConnectedDetails() throws Exception {
        MainActivity main = connect("127.0.0.1", "443");
        LoginActivity login = next(main, LoginActivity.class);
        // Auto-load is ticked before the login, yet the final assertion expects it false next to
        // the new password, so the change is expected to clear it along with the saved-password
        // flag.
        login.findViewById(R.id.cbx_auto_load).performClick();
        login(login, "bob", "Bob@2024");
        shows("Your password expires in 7 days. Change it soon.");
        press(DialogInterface.BUTTON_POSITIVE);
        back(main, login);
        tunnelUp(main);
        ModifyPasswordActivity change = changeScreen(main);
        // Wrong old password: Bob@2023 against the Bob@2024 used to log in.
        change(change, "Bob@2023", "Secret@2025", "Secret@2025");
        shows(main.getString(R.string.oldPass_error));
        // s2025 draws the too-weak message, a different one from the middle-strength message the
        // first-login test expects for "password".
        change(change, "Bob@2024", "s2025", "s2025");
        shows(main.getString(R.string.newPass_is_low_error));
        // The gateway refuses a new password that holds the user name: any other failure.
        change(change, "Bob@2024", "Bob@2025", "Bob@2025");
        shows(main.getString(R.string.oldPass_modify_error));
        // The accepted change gets no shows check; its effect is checked below through the saved
        // configuration.
        change(change, "Bob@2024", "Secret@2025", "Secret@2025");

        // Feeding the MainActivity intent that the change started into the existing screen's
        // onNewIntent takes the place of a real restart; the tunnel is then expected to be down.
        main.onNewIntent(started(MainActivity.class));
        disconnected(main);
        // The saved password is stored encrypted, so it goes through the native decrypt before the
        // comparison.
        VpnSettingModel saved = new CertStore(main, "secoClientVpn").getVpnList("com.huawei.secoclient.vpn.config").get(0);
        assertEquals("Secret@2025 false false", VpnConfiguration.nativeDecryptData(saved.getPassWord()) + " "
                + saved.isSavePassWord() + " " + saved.isAutoLoad());
    }

    @Test
    public void changeFromFirstLoginDialog() throws Exception {
        LoginActivity login = next(connect("127.0.0.1", "8443"), LoginActivity.class);
        login(login, "lena", "Lena@2024");
        shows(login.getString(R.string.vpn_new_account_first_login));
        press(DialogInterface.BUTTON_POSITIVE);
        // Building the change screen from the intent the positive button started keeps whatever
        // extras the first-login path put on it.
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class,
                started(ModifyPasswordActivity.class)).setup().get();
        change(change, "Lena@2024", "password", "password");
        shows(login.getString(R.string.newPass_is_middle_error));
        change(change, "Lena@2024", "Pass2025", "Pass2025");
        // After a first-login change, MainActivity is started with the first-login flag still set.
        assertTrue(started(MainActivity.class).getBooleanExtra("is_new_account_first_login", false));
    }

    @Test
    public void inputChecksComeBeforeTheGateway() throws Exception {
        // The configuration holds only a name and no gateway address, so each message in this test
        // is expected without a gateway being reached.
        VpnSettingModel vpn = new VpnSettingModel();
        vpn.setConnectName("office");
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("vpnDetails", vpn)).setup().get();
        // A new password of two spaces counts as missing and is reported in a toast, not through
        // the dialog that shows checks.
        change(change, "Old@2024", "  ", "  ");
        assertEquals(change.getString(R.string.no_old_new_confirm_password), ShadowToast.getTextOfLatestToast());
        // Old and new are equal while confirm differs, and the same-password message is expected,
        // so that check runs before the confirm-match check.
        change(change, "Same@2024", "Same@2024", "Other@2024");
        shows(change.getString(R.string.newPass_oldPass_as_same));
        change(change, "Old@2024", "New@2025", "New@2026");
        shows(change.getString(R.string.newPass_confirmPass_not_as_same));
    }
}
