/*
 * Drives the app's activities under Robolectric the way the platform would. A tap records a
 * start-for-result on the parent's shadow. open idles the main looper, checks the recorded target
 * class and builds that activity from the recorded intent. back hands the finished child's result
 * code and intent back to the parent. Dialog, list-row and text helpers act on the latest dialog
 * or on views found by id. start stores configurations through CertStore before the main screen is
 * built so that it loads them. cert copies one keytool-made PKCS#12 keystore, generated while the
 * static cache is empty, into the certificate folder.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moves between the app's screens as Android would, and makes certificates for the runs.
 */
final class ConfigFlow {

    /**
     * Bytes of the first keystore generated in this JVM; once set it is never cleared, so later
     * cert calls copy these bytes instead of running keytool again.
     */
    private static byte[] p12;

    /** Taps the view with this id and starts the screen it asked for (for a result). */
    static <T extends Activity> T tap(Activity parent, int id, Class<T> cls) {
        click(parent, id);
        return open(parent, cls);
    }

    static <T extends Activity> T open(Activity parent, Class<T> cls) {
        // Idling first runs main-looper work the click posted, so a start made from a posted task
        // is recorded before it is read.
        shadowOf(getMainLooper()).idle();
        // Takes the recorded start and consumes it, so a second call sees the next one.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        // Comparing class names makes a tap that opened a different screen fail here rather than
        // later.
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned screen has
        // its views ready for findViewById.
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** Hands the finished child's result back to parent. */
    static void back(Activity parent, Activity child) {
        // The child must have called finish() before its result is passed on.
        assertTrue(child.isFinishing());
        // The child's own intent is the request intent, which lets the parent's shadow match it to
        // the pending request and deliver onActivityResult with that request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Runs what onActivityResult posted before the caller checks the parent.
        shadowOf(getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog, which runs its listener through the looper. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the framework and the support-library AlertDialog; which is a
        // DialogInterface button constant such as BUTTON_POSITIVE.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String dialogMessage() {
        // android.R.id.message is the message view that an alert dialog's layout uses.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row is built fresh from the adapter with no recycled view, so it is not attached to
        // the list, and a click on it reaches only listeners the adapter set on the row.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertToast(Activity activity, int resId) {
        assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    static VpnSettingModel config(String name, boolean selected) {
        // Every field except the name and the selected flag is fixed, pointing at the local
        // loopback address.
        return new VpnSettingModel(name, "443", "127.0.0.1", 2, "SSL", selected, 0, 0, null, null, false, null);
    }

    /** Starts the main screen, over these configurations when given (stored first). */
    static MainActivity start(VpnSettingModel... configs) {
        // With no arguments nothing is written, and the main screen starts over whatever list is
        // already stored.
        if (configs.length > 0) {
            // Written before the activity is built so that its creation reads this list.
            new CertStore(RuntimeEnvironment.getApplication(), "secoClientVpn").saveVpnList(
                    "com.huawei.secoclient.vpn.config", Arrays.asList(configs));
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rows' names, the selected one marked with '*'. */
    static String rows(MainActivity main) {
        StringBuilder rows = new StringBuilder();
        // Example: configs "a" (selected) and "b" give "a" then "* ", then "b" then " ", so the
        // result is "a* b ".
        for (int i = 0; i < ((ListView) main.findViewById(R.id.vpn_setting_list)).getCount(); i++) {
            View row = row(main, R.id.vpn_setting_list, i);
            rows.append(((TextView) row.findViewById(R.id.tv_vpn_name)).getText())
                    .append(((RadioButton) row.findViewById(R.id.rb_vpn_selected)).isChecked() ? "* " : " ");
        }
        return rows.toString();
    }

    /** Adds address:port to an open gateway list through its add screen. */
    static void addGateway(ServerAddrActivity list, String address, String port) {
        // The toolbar's right title opens the add screen here and saves the entry on the add
        // screen.
        AddServerAddrActivity add = tap(list, R.id.toolbar_right_title, AddServerAddrActivity.class);
        type(add, R.id.et_gateway_add, address);
        type(add, R.id.et_port, port);
        click(add, R.id.toolbar_right_title);
        // back asserts the add screen finished, so an entry the add screen refuses makes the test
        // fail here.
        back(list, add);
    }

    /** Opens the certificate chooser with the view id, taps the named file, returns the result. */
    static void pick(Activity parent, int id, String name) {
        CertChooseActivity chooser = tap(parent, id, CertChooseActivity.class);
        // The chooser lists its files under the language list's id.
        ListView list = (ListView) chooser.findViewById(R.id.language_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose name matches is clicked; when none matches, no row is clicked.
            if (name.equals(((CertFileModel) list.getAdapter().getItem(i)).getName())) {
                row(chooser, R.id.language_list, i).performClick();
            }
        }
        back(parent, chooser);
    }

    /** A PKCS#12 certificate (password "secret1", made once by keytool) in the certificate folder. */
    static File cert(String name) throws Exception {
        if (p12 == null) {
            // The first call's name only decides where keytool writes; every later call copies
            // these same bytes, so all certificates share one key pair and password.
            p12 = Files.readAllBytes(LoginFlow.certificate(name, "client", "secret1").toPath());
        }
        File file = new File(certDir(), name);
        // Creates the certificate folder when it is absent.
        file.getParentFile().mkdirs();
        // Files.write replaces any existing file of this name.
        return Files.write(file.toPath(), p12).toFile();
    }

    static File certDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "cert");
    }
}
