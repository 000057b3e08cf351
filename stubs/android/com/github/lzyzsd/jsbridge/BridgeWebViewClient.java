// Stand-in for JsBridge's BridgeWebViewClient (com.github.lzyzsd.jsbridge).
// shouldOverrideUrlLoading takes the bridge URLs (see BridgeWebView: jsbridge://<handlerName>/<callbackId>?data=...)
// away from the loader and hands them to the BridgeWebView; every other URL loads as usual.
// onPageFinished puts the page side of the bridge into the page (BridgeWebView.PAGE_SCRIPT).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            webView.dispatch(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(BridgeWebView.PAGE_SCRIPT, null);
    }
}
