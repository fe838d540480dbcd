/*
 * Drives the welcome screen under Robolectric through its three launch outcomes: first launch with
 * the privacy dialog agreed, first launch with it declined, and a later launch once agreement is
 * already stored. Agreement is read back through AgreementUtils on the activity context. Each test
 * then inspects the intent the activity started and whether the activity is finishing.
 */
package com.huawei.secoclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.huawei.secoclient.util.AgreementUtils;
import com.leagsoft.uniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch job: privacy dialog on the first launch, the timed path afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstLaunchAgreeOpensEmptyMainScreen() {
        // setup() runs create, start and resume, so the privacy dialog is already showing when the
        // latest dialog is fetched on the next line.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_privacy_agree).performClick();

        assertTrue(AgreementUtils.isAgreed(welcome));
        assertTrue(welcome.isFinishing());
        // The agreed path hands over by starting MainActivity and finishing itself. Building
        // MainActivity from that same intent shows it opens with an empty connection list and the
        // add prompt visible.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, ((ListView) main.findViewById(R.id.vpn_setting_list)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tv_add_vpn_setting).isShown());
    }

    @Test
    public void firstLaunchDisagreeEndsTheActivity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Declining is expected to end the process with exit status 0. A temporary security
        // manager turns System.exit into a SecurityException the test can catch, and its empty
        // checkPermission lets every other check pass. The previous manager is restored in
        // finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_disagree).performClick();
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // After the caught exit, nothing is stored as agreed and no next screen was started.
        assertTrue(welcome.isFinishing());
        assertFalse(AgreementUtils.isAgreed(welcome));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensMainAfterDelayWithoutDialog() throws Exception {
        AgreementUtils.saveAgreed(RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = null;
        // The main screen is started later rather than during setup, so this loop polls every 20
        // ms of real time for up to 10 s. The check after it requires at least 1200 ms to have
        // passed before MainActivity appeared.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(20);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= 1200);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
