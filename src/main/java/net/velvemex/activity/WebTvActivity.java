/*
 * Shows a web page full-screen with JavaScript enabled. The URL comes from the WEB_CONTENT extra
 * that the link listeners set on TV devices.
 */
package net.velvemex.activity;

import android.os.Bundle;
import android.webkit.WebView;

import net.velvemex.R;

public class WebTvActivity extends BaseActivity {

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webtv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebTvViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("WEB_CONTENT"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and leaves the activity only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
