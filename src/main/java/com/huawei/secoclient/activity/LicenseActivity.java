/*
 * Shows the bundled licence page in a WebView with JavaScript disabled. It picks the Chinese or
 * the English asset from the stored language setting, which initContent resolves before loading
 * the page.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

public class LicenseActivity extends BaseActivity {

    private WebView webView;
    private int languageIndex;

    private void loadLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
        int index = sharedPreferences.getInt("languageIndex", 0);

        // The stored index defaults to 0 and is resolved by LanguageUtil; the result decides which
        // licence asset is loaded.
        languageIndex = LanguageUtil.getLanguageIndex(index, this);
    }

    private void loadLicensePage(){
        setTitleRes(R.string.huawei_licence);
        setLeftTitle(true, R.string.about);

        webView = findViewById(R.id.webView_license);
        webView.getSettings().setJavaScriptEnabled(false);
        
        // Only a resolved index of 1 loads the Chinese licence, and every other value loads the
        // English one.
        if(languageIndex == 1)
            webView.loadUrl("file:///android_asset/licenceCHN.html");
        else 
            webView.loadUrl("file:///android_asset/licenceENG.html");

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_license);
        loadLanguage();
        loadLicensePage();
    }
}
