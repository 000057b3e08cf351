// Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge): the native side of one named bridge call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
