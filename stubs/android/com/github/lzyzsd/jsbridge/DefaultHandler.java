// Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd.jsbridge): takes the bridge calls whose handler name is
// not registered. It answers with an empty string, so the page's callback still runs instead of waiting forever.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
