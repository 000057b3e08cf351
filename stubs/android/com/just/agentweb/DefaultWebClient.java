// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): only its OpenOtherPageWays, the way links that other
// apps open are handled. This stand-in installs no default web client of its own (the app's WebViewClient decides
// about such links itself), so AgentWeb.Builder.setOpenOtherPageWays accepts the way and nothing further reads it.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
