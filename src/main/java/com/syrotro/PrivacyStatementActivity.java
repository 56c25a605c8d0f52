/*
 * Shows a privacy statement bundled as an HTML asset in a WebView, with JavaScript, DOM storage
 * and wide-viewport scaling turned on. The int extra "File_Type" picks the title-bar background
 * and back icon: 2 and 0 pick their own pair, and any other value, including the default -1 when
 * the extra is absent, falls back to the word-processor pair. Tapping the back icon closes the
 * activity.
 */
package com.syrotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrotro.office.R;

public class PrivacyStatementActivity extends Activity {

    WebSettings webSettings;

    private void init() {
        // With a missing extra, -1 matches neither 2 nor 0, so both lookups below keep their first
        // drawable.
        int type = getIntent().getIntExtra("File_Type",-1);

        int toolBarDrawableId = R.drawable.toolbar_wp;
        if (type == 2)
            toolBarDrawableId = R.drawable.toolbar_ppt;
        else if (type == 0)
            toolBarDrawableId = R.drawable.toolbar_ss;
        findViewById(R.id.title_layout).setBackgroundResource(toolBarDrawableId);

        int backDrawableId = R.drawable.word_icon;
        if (type == 0)
            backDrawableId = R.drawable.excel_icon;
        else if (type == 2)
            backDrawableId = R.drawable.ppt_icon;

        findViewById(R.id.iv_back).setBackgroundResource(backDrawableId);
        WebView webView = (WebView) findViewById(R.id.wv_privacy_statement);
        // This client is replaced at the end of init(), so only the later anonymous client is in
        // effect.
        webView.setWebViewClient(new WebViewClient());

        webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设计是否可以运行js脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        //设置是否要缓存，当时断开网络时有用
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置图片展示
        webSettings.setLoadsImagesAutomatically(true);
        //页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
         //设置js播放音频
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.loadUrl("file:///android_asset/PrivacyStatement_cn.htm");

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded into this same WebView; the result of the base method is
                // returned.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_privacy_statement);

        // init() looks up views by id, so it must run after setContentView has inflated the
        // layout.
        init();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen started it.
                finish();
            }
        });

    }
}
