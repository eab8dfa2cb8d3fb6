/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript, DOM storage and
 * saved form data turned on. A WebChromeClient feeds the load progress into a progress bar and
 * hides the bar once loading reaches 100.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebViewActivity extends AppCompatActivity {

    private WebView myWebView;
    private ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        final String cururl = intent.getStringExtra("url");
        myWebView = (WebView) findViewById(R.id.myWebView);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        //下面是设置WebView的相关属性
        myWebView.getSettings().setSaveFormData(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if it has expired; the network is used
        // only when nothing is cached.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 不显示缩放控件
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(cururl);
        //设置WebChromeClient类
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //设置进度值
                myProgressBar.setProgress(newProgress);
                //newProgress从0~100变化
                if (newProgress == 100) {
                    // Once hidden, the bar stays hidden; nothing in this activity makes it visible
                    // again for later pages.
                    myProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
