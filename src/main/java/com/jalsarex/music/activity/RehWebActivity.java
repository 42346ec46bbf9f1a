/*
 * Shows a merchant's rehearsal-room page in a WebView with JavaScript on, using a URL built from
 * AppConstants.BASE_URL and the "superId" extra. Links load inside the same WebView. The back
 * button walks back through its history before closing the activity.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.base.BaseActivity;

/**
 * 商家排练室主页（网页）：extra "superId" 为商家用户id
 */
public class RehWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_web;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("商家排练室");
        webView = (WebView) view.findViewById(R.id.reh_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The id is appended as-is; a missing extra becomes the text "null" in the query.
        webView.loadUrl(AppConstants.BASE_URL + "roomAction_getRoomWeb.do?superId="
                + getIntent().getStringExtra("superId"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
