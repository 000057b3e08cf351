// Stand-in for AgentWeb's WebViewClient (com.just.agentweb): the web client the app subclasses and hands to
// AgentWeb.Builder.setWebViewClient. AgentWeb installs it on the WebView and links it to itself, so that a main
// frame load error (the subclass calls super) shows AgentWeb's error page.
package com.just.agentweb;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;

    // The framework's onReceivedError(WebView, WebResourceRequest, WebResourceError) forwards main frame errors here.
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (agentWeb != null) {
            agentWeb.showErrorPage();
        }
    }
}
