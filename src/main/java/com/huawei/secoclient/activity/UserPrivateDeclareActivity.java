/*
 * Shows a privacy document stored as an HTML asset in a WebView. launch passes a title and two
 * asset names. initContent reads the saved language first, then setupWebView picks the Chinese
 * name when the language index is 1 and the English one otherwise, reads the asset as UTF-8 and
 * loads it as HTML.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;
import com.huawei.secoclient.util.StringUtil;
import com.leagsoft.uniconnect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 用户隐私声明界面
 */
public class UserPrivateDeclareActivity extends BaseActivity {

    private WebView webView;
    private String title;
    private String urlCh;
    private String urlEn;
    private int languageIndex;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
     * Activity, such as the application context.
     */
    public static void launch(Context context, String title, String urlCH, String urlEN) {
        Intent intent = new Intent(context, UserPrivateDeclareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("urlCH", urlCH);
        intent.putExtra("urlEN", urlEN);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void loadLanguage() {
        //加载语言相关数据
        SharedPreferences languageInfo = this.getSharedPreferences("language", Context.MODE_PRIVATE);
        // The raw code defaults to 0 when none was saved, and LanguageUtil maps it to the index
        // used in setupWebView.
        int languageCode = languageInfo.getInt("languageIndex", 0);
        languageIndex = LanguageUtil.getLanguageIndex(languageCode, this);
    }


    private void setupWebView() {
        // An empty or missing title falls back to the user_privacy string.
        if (TextUtils.isEmpty(title)) {
            setTitleRes(R.string.user_privacy);
        } else {
            setTitleText(title);
        }
        setLeftTitle(true, R.string.back);
        webView = findViewById(R.id.webView_user_private_declare);

        //第一步：获取AssetManager对象
        AssetManager am = getAssets();
        //第二步：获取InputStream对象
        try {
            // An IOException here, such as from a missing asset, is only printed, and the page
            // stays empty.
            InputStream is = am.open(languageIndex == 1 ? StringUtil.toAssetPath(urlCh) : StringUtil.toAssetPath(urlEn), AssetManager.ACCESS_BUFFER);
            String str = readStream(is);
            is.close();
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            //第三步：利用webView加载协议
            webView.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream in 1024-char chunks decoded as UTF-8; a null stream gives an empty string.
     */
    private String readStream(InputStream is) throws IOException {
        if (is == null)
            return "";
        final StringBuilder out = new StringBuilder();
        final char[] buffer = new char[1024];
        final Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        int rsz = 0;
        while ((rsz = in.read(buffer)) != -1) {
            out.append(new String(buffer, 0, rsz));
        }
        in.close();
        return out.toString();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_private_declare);
        // Must run before setupWebView, which depends on languageIndex.
        loadLanguage();

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            urlCh = intent.getStringExtra("urlCH");
            urlEn = intent.getStringExtra("urlEN");
        }
        setupWebView();
    }
}
