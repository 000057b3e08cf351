// Stand-in for AgentWeb's WebListenerManager (com.just.agentweb): installs a download listener on the WebView when
// AgentWeb gets ready (the stand-in AgentWeb offers none: the app's settings install none).
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {

    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
