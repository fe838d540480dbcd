/*
 * Robolectric tests of CertChooseActivity, built with or without its "filtercert" extra. The
 * fixture holds a password-protected PKCS12 file, two copies of it with right and wrong saved
 * passwords, its bare certificate and a text file. The tests compare the listed names, and they
 * compare what the chosen row returns in its result intent: whether a password is needed, and the
 * saved password after decryption.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.widget.ListView;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.mode.CertFileModel;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static com.huawei.secoclient.activity.LoginFlow.certificate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which certificates the chooser lists, and what it says about their passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class CertChooseActivityTest {

    /**
     * Builds a new chooser on each call, so every check reads the files and saved passwords as
     * they stand then.
     */
    private static ListView list(boolean filter) {
        CertChooseActivity chooser = Robolectric.buildActivity(CertChooseActivity.class,
                new Intent().putExtra("filtercert", filter)).setup().get();
        return (ListView) chooser.findViewById(R.id.language_list);
    }

    private static String names(boolean filter) {
        ListView list = list(filter);
        // A TreeSet sorts the names, so the expected strings do not depend on the order in which
        // the list shows its rows.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((CertFileModel) list.getItemAtPosition(i)).getName());
        }
        return names.toString();
    }

    /** Taps the file in the chooser: whether a password is needed, and the one saved. */
    private static String choose(String name, boolean filter) {
        ListView list = list(filter);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((CertFileModel) list.getItemAtPosition(i)).getName())) {
                // Clicks the row's view, as a tap would, so the chooser sets its result for that
                // file.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        CertFileModel chosen = (CertFileModel) shadowOf((CertChooseActivity) list.getContext())
                .getResultIntent().getSerializableExtra("certModel");
        String password = chosen.getPassword();
        // A stored password of the literal text "null" is returned as is; any other value is
        // decrypted. For example, "false secret1" means no password is needed and the saved one
        // decrypts to secret1.
        return chosen.isNeedPassword() + " " + ("null".equals(password) ? password : VpnConfiguration.nativeDecryptData(password));
    }

    @Test
    public void filterAndPasswordNeed() throws Exception {
        // certificate() creates grace.p12 under alias "grace" with password "secret1"; the other
        // fixture files go in its folder.
        File p12 = certificate("grace.p12", "grace", "secret1");
        File dir = p12.getParentFile();
        Files.copy(p12.toPath(), new File(dir, "saved.p12").toPath());
        Files.copy(p12.toPath(), new File(dir, "stale.p12").toPath());
        // The keystore is opened only to take out the certificate and write its encoded bytes as
        // grace.cer, a certificate file without a password.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Files.readAllBytes(p12.toPath())), "secret1".toCharArray());
        Files.write(new File(dir, "grace.cer").toPath(), store.getCertificate("grace").getEncoded());
        Files.write(new File(dir, "notes.txt").toPath(), "no certificate".getBytes());
        // saved.p12 gets the right password; stale.p12 gets a wrong one.
        new CertStore(RuntimeEnvironment.getApplication(), "secoClientVpn").saveCertList("com.leagsoft.uniconnect.cert",
                Arrays.asList(new CertInfoModel("saved.p12", "secret1"), new CertInfoModel("stale.p12", "wrong1")));

        // The filter drops what is no certificate and what its saved password does not open.
        assertEquals("[grace.cer, grace.p12, saved.p12]", names(true));
        // Without the filter, every file in the folder is listed, the text file included.
        assertEquals("[grace.cer, grace.p12, notes.txt, saved.p12, stale.p12]", names(false));
        // grace.p12 has no saved password, so a password is needed and the text "null" comes back.
        assertEquals("true null", choose("grace.p12", false));
        assertEquals("false null", choose("grace.cer", false));
        // A saved password that opens the file means no prompt, with or without the filter.
        assertEquals("false secret1", choose("saved.p12", false));
        assertEquals("false secret1", choose("saved.p12", true));
    }
}
