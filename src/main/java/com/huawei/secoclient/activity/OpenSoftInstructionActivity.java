/*
 * Shows the bundled open-source notice page in a WebView with JavaScript turned off. initContent
 * sets the layout, applies the saved language index from the "language" preferences, then sets the
 * title and back label and loads the local page.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

public class OpenSoftInstructionActivity extends BaseActivity
{
    private WebView webView;
    
    private void initLanguage()
    {
        // 读取已保存的语言设置
        SharedPreferences setInfo = getSharedPreferences("language", MODE_PRIVATE);
        // Index 0 is used when no language has been saved.
        int currentValue = setInfo.getInt("languageIndex", 0);
        LanguageUtil.applyLanguage(currentValue, this);
    }
    
    private void initWebView()
    {
        setTitleRes(R.string.app_directions);
        setLeftTitle(true, R.string.about);
        webView = findViewById(R.id.webView_open_source_instruction);
        webView.getSettings().setJavaScriptEnabled(false);
        // The page is read from the app's assets, so loading it needs no network.
        webView.loadUrl("file:///android_asset/openSource.html");
    }
    
    @Override
    protected void initContent(Bundle saveBundle)
    {
        setContentView(R.layout.activity_open_source_notice);
        initLanguage();
        initWebView();
    }
}
