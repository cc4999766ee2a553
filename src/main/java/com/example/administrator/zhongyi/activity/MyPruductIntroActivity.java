/*
 * Shows the product introduction page from a fixed URL in a WebView, with JavaScript enabled and
 * the page scaled to fit the screen width.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.administrator.zhongyi.R;

public class MyPruductIntroActivity extends BaseActivity {
    private WebView wv_product;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_product_intro, 1,0);
        setTitle("产品简介","",0);
        wv_product = (WebView) findViewById(R.id.wv_product);
        WebSettings webSettings = wv_product.getSettings();
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);
        wv_product.loadUrl("http://203.0.113.10:8080/zhongyi/Introduction.html");
        // Loading the URL in the same view and returning true keeps every followed link inside
        // this WebView instead of handing it to another app.
        wv_product.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
