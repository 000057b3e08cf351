// Stand-in for AgentWeb's IAgentWebSettings (com.just.agentweb): settings that AgentWeb applies to its WebView
// when it gets ready.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);
}
