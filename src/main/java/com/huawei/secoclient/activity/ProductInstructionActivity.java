/*
 * Shows the product help page in a WebView with JavaScript off, picking a Chinese or English asset
 * page by language index. onCreate sets the layout, applies the saved language and then loads the
 * page, so languageIndex is set before initWebView reads it. initContent sets the layout and loads
 * the page without applying the language, so there initWebView reads whatever languageIndex holds,
 * 0 by default, which gives the English page.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.leagsoft.uniconnect.R;

/**
 * 产品说明页面
 */
public class ProductInstructionActivity extends BaseActivity
{
    
    private WebView webView;
    
    private int languageIndex;
    
    private void initLanguage()
    {
        // 读取已保存的语言设置
        SharedPreferences setInfo = getSharedPreferences("language", MODE_PRIVATE);
        int currentValue = setInfo.getInt("languageIndex", 0);
        // Keeps the value returned by applyLanguage rather than the raw saved one, and initWebView
        // reads it.
        languageIndex = LanguageUtil.applyLanguage(currentValue, this);
    }
    
    private void initWebView()
    {
        setTitleRes(R.string.product_introductions);
        setLeftTitle(true, R.string.help);
        webView = findViewById(R.id.web_view_product_instruction);
        webView.getSettings().setJavaScriptEnabled(false);
        // Index 1 loads the Chinese page; every other value, including the default 0, loads the
        // English one.
        if (languageIndex == 1)
        {
            webView.loadUrl("file:///android_asset/help_doc_page01_zh.html");
        }
        else
        {
            webView.loadUrl("file:///android_asset/help_doc_page01_en.html");
        }
    }
    
    @Override
    protected void initContent(Bundle saveBundle)
    {
        setContentView(R.layout.activity_product_instrution);
        initWebView();
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_instrution);
        initLanguage();
        initWebView();
    }
}
