// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb): the chrome client the app subclasses and hands to
// AgentWeb.Builder.setWebChromeClient; AgentWeb installs it on the WebView as it is.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
