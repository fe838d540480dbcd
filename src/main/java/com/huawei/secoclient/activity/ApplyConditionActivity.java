/*
 * Shows the SSL VPN application-conditions help page in a WebView, choosing the Chinese or English
 * asset page from the stored language setting. loadLanguage must run before initWebView, because
 * the page is picked from the languageType it sets.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

/**
 * 显示“申请条件”界面
 */
public class ApplyConditionActivity extends BaseActivity {
    private WebView webView;
    private int languageType;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_condition);
        loadLanguage();
        initWebView();
    }

    private void loadLanguage() {
        SharedPreferences languageSp = this.getSharedPreferences("language", MODE_PRIVATE);
        // A missing setting reads as index 0 and is mapped through LanguageUtil.getLanguageIndex,
        // whose result of 1 selects Chinese.
        int languageIndex = languageSp.getInt("languageIndex", 0);
        languageType = LanguageUtil.getLanguageIndex(languageIndex, this);
    }

    private void initWebView() {
        setTitleRes(R.string.ssl_vpn);
        setLeftTitle(true, R.string.help);
        webView = findViewById(R.id.webView_apply_condition);
        // JavaScript is turned off before the page loads; any languageType other than 1 gets the
        // English page.
        webView.getSettings().setJavaScriptEnabled(false);
        // 1: 中文
        if (languageType == 1) {
            webView.loadUrl("file:///android_asset/help_doc_page02_zh.html");
        } else {
            webView.loadUrl("file:///android_asset/help_doc_page02_en.html");
        }
    }
}
