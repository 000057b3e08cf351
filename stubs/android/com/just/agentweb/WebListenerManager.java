// Stand-in for AgentWeb's WebListenerManager (com.just.agentweb): installs the download listener AgentWeb offers
// (downloads handed to another app); an implementation may install another one or none.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {

    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
