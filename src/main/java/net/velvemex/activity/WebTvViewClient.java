/*
 * WebViewClient that loads every followed link into the same WebView.
 */
package net.velvemex.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links followed in WebTvActivity's WebView inside that view.
 */
public class WebTvViewClient extends WebViewClient {
    final WebTvActivity activity;

    public WebTvViewClient(WebTvActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView the URL is handled, so it opens nowhere else; the
        // loadUrl call above does the loading.
        return true;
    }
}
