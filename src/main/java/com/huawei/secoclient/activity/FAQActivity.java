/*
 * Shows the bundled FAQ page in a WebView with JavaScript disabled. It loads the Chinese or the
 * English asset depending on the stored language setting, which initContent resolves before
 * loading the page.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

public class FAQActivity extends BaseActivity {

    private WebView webView;
    private int languageIndex;

    private void loadLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
        int index = sharedPreferences.getInt("languageIndex", 0);

        // The stored index (default 0) is passed through LanguageUtil. Only a resolved value of 1
        // picks the Chinese page, and every other value shows the English one.
        languageIndex = LanguageUtil.getLanguageIndex(index, this);
    }

    private void loadHelpPage() {
        setLeftTitle(true, R.string.help);
        setTitleRes(R.string.faq);

        webView = findViewById(R.id.webView_faq);
        webView.getSettings().setJavaScriptEnabled(false);

        if (languageIndex == 1)
            webView.loadUrl("file:///android_asset/help_doc_page03_zh.html");
        else
            webView.loadUrl("file:///android_asset/help_doc_page03_en.html");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_frequent_ask_question);
        loadLanguage();
        loadHelpPage();
    }
}
