/*
 * Tests the help, about and document screens. Each test reaches screens by clicking views or
 * clickable spans, then builds whatever activity was started from the recorded intent. assertPage
 * checks the toolbar title and the asset the web view loaded. The privacy and agreement page loads
 * asset text as data; the others load an asset URL. Language comes from a saved language index
 * applied through LanguageUtil, or from the resource qualifiers, which are restored to en-rUS
 * afterwards.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help and About: each page opens from Settings with its title and the asset of the app's
 * language; the links of the login screen and the privacy dialog open the same documents.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    /** Builds the screen the last tap or link started, as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        // These screens are started with plain starts, not for a result.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded by name from the intent's component, so any screen a tap opens can
        // be built without naming its type.
        return buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    private static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Checks the page's title and the asset its web view loaded. */
    private static void assertPage(Activity page, String title, int webId, String asset) throws Exception {
        assertEquals(title, ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = (WebView) page.findViewById(webId);
        // The privacy and agreement page loads the asset text through loadDataWithBaseURL, so its
        // data is compared with the asset's contents; other pages are compared by URL.
        if (webId == R.id.webView_user_private_declare) {
            // The "\\A" delimiter makes next() return the whole asset.
            Scanner in = new Scanner(page.getAssets().open(asset), "UTF-8").useDelimiter("\\A");
            assertEquals(in.next(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        } else {
            assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        }
    }

    private static Activity link(Activity from, TextView links, int span) throws Exception {
        Spanned text = (Spanned) links.getText();
        // span picks one of the clickable spans in the link text; the tests use 0 for the privacy
        // policy and 1 for the user agreement.
        text.getSpans(0, text.length(), ClickableSpan.class)[span].onClick(links);
        return next(from);
    }

    @Test
    public void helpPagesFollowTheChosenChinese() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so applyLanguage reads the new index; 1 is Chinese's row
        // in the language list.
        app.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putInt("languageIndex", 1).commit();
        LanguageUtil.applyLanguage(app);
        Activity help = tap(buildActivity(SettingActivity.class).setup().get(), R.id.tv_help);
        assertEquals("帮助", ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        assertPage(tap(help, R.id.tv_product_introductions), "产品介绍", R.id.web_view_product_instruction,
                "help_doc_page01_zh.html");
        // This page's title is the same in every language.
        assertPage(tap(help, R.id.tv_application_scenarios), "SSL VPN", R.id.webView_apply_condition,
                "help_doc_page02_zh.html");
        assertPage(tap(help, R.id.tv_faq), "常见问题", R.id.webView_faq, "help_doc_page03_zh.html");
    }

    @Test
    public void aboutShowsVersionAndEnglishDocuments() throws Exception {
        Activity about = tap(buildActivity(SettingActivity.class).setup().get(), R.id.tv_about);
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertPage(tap(about, R.id.tv_directions), "Open Source Notice", R.id.webView_open_source_instruction,
                "openSource.html");
        // No language is saved here, so the English documents load.
        assertPage(tap(about, R.id.tv_license), "Software License", R.id.webView_license, "licenceENG.html");
        assertPage(tap(about, R.id.tv_privacy_policy), "Privacy Policy", R.id.webView_user_private_declare,
                "privacy_policy_en.html");
        assertPage(tap(about, R.id.tv_user_agreement), "User Agreement", R.id.webView_user_private_declare,
                "user_agreement_en.html");
    }

    @Test
    public void loginAndPrivacyDialogLinksOpenTheDocuments() throws Exception {
        Activity login = buildActivity(LoginActivity.class,
                new Intent().putExtra("vpnDetails", new VpnSettingModel())).setup().get();
        TextView links = (TextView) login.findViewById(R.id.tv_user_privacy);
        assertPage(link(login, links, 0), "Privacy Policy", R.id.webView_user_private_declare, "privacy_policy_en.html");
        assertPage(link(login, links, 1), "User Agreement", R.id.webView_user_private_declare, "user_agreement_en.html");

        // The resource qualifiers switch to Chinese; finally restores en-rUS so later tests see
        // English.
        RuntimeEnvironment.setQualifiers("zh");
        try {
            Activity welcome = buildActivity(WelcomeActivity.class).setup().get();
            // The welcome screen shows a privacy dialog, and its links are read from that dialog.
            links = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_links);
            assertPage(link(welcome, links, 0), "隐私政策", R.id.webView_user_private_declare, "privacy_policy_zh.html");
            assertPage(link(welcome, links, 1), "用户协议", R.id.webView_user_private_declare, "user_agreement_zh.html");
        } finally {
            RuntimeEnvironment.setQualifiers("en-rUS");
        }
    }
}
