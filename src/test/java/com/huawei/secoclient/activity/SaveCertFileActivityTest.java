/*
 * Imports a certificate shared from another app: share builds the send intent, checks that the app
 * resolves it to SaveCertFileActivity and starts that screen, and the test answers the confirm
 * dialog with press. The accepted case checks the copied file's name and bytes and that the
 * certificate chooser lists it; the other cases check that cancelling copies nothing and that a
 * share without a stream fails.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.huawei.secoclient.mode.CertFileModel;
import com.leagsoft.uniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static com.huawei.secoclient.activity.ConfigFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A certificate file shared from another app, imported after the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCertFileActivityTest {

    /** A send as another app makes it; the manifest's filter picks the screen. */
    private static SaveCertFileActivity share(Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/x-pkcs12");
        // A null uri leaves EXTRA_STREAM unset, which the second test uses for the failing case.
        if (uri != null) {
            send.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // Resolving the implicit intent checks that the screen is registered for this send;
        // setClassName then makes it explicit, naming the component that resolution chose.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(SaveCertFileActivity.class.getName(), target.activityInfo.name);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(SaveCertFileActivity.class, send).setup().get();
    }

    @Test
    public void confirmedShareIsCopiedUnderItsLastNameAndListed() throws Exception {
        // The bytes are kept and the file deleted, so the only file that can appear in the
        // certificate directory afterward is the imported one.
        File made = cert("made.p12");
        byte[] data = Files.readAllBytes(made.toPath());
        assertTrue(made.delete());
        // After two rounds of URL decoding the last segment reads ../../client.p12; the test
        // expects a file named client.p12 inside the certificate directory and nothing else.
        Uri uri = Uri.parse("content://other.app.files/share/..%252F..%252Fclient.p12");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(data));
        SaveCertFileActivity save = share(uri);
        press(DialogInterface.BUTTON_POSITIVE);

        assertToast(save, R.string.save_success);
        assertTrue(save.isFinishing());
        // Exactly one entry, so nothing else was written there.
        assertArrayEquals(new String[]{"client.p12"}, certDir().list());
        assertArrayEquals(data, Files.readAllBytes(new File(certDir(), "client.p12").toPath()));
        // The certificate chooser lists it.
        CertChooseActivity chooser = Robolectric.buildActivity(CertChooseActivity.class).setup().get();
        assertEquals("client.p12", ((CertFileModel) ((ListView) chooser.findViewById(R.id.language_list))
                .getItemAtPosition(0)).getName());
    }

    @Test
    public void cancelCopiesNothingAndMissingStreamFails() {
        SaveCertFileActivity save = share(Uri.parse("content://other.app.files/share/client.p12"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(save.isFinishing());
        // Cancelling shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(certDir(), "client.p12").exists());

        // The same screen is started again with no stream attached.
        save = share(null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertToast(save, R.string.save_failed);
        assertTrue(save.isFinishing());
    }
}
