// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView carrying a small message bridge.
//
// Page -> app: the page navigates (a hidden iframe) to
//     jsbridge://<handlerName>/<callbackId>?data=<encodeURIComponent(data)>
// BridgeWebViewClient.shouldOverrideUrlLoading hands that URL to dispatch(), which calls the handler registered
// under <handlerName> (the default handler when the name is unknown) with the decoded data.
// App -> page: the handler's CallBackFunction.onCallBack(answer) runs, by evaluateJavascript,
//     window.JsBridgeCallback("<callbackId>", "<answer>")
// (both arguments as quoted JavaScript strings).
// BridgeWebViewClient.onPageFinished puts PAGE_SCRIPT into the page: it defines
// window.JsBridge.callHandler(name, data, callback), which builds such a URL, and window.JsBridgeCallback, which
// hands an answer to the callback kept under its id.
//
// setOnScrollListener: b.a(0) when the page is scrolled to its top, b.a(1) otherwise (from onScrollChanged).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String SCHEME = "jsbridge://";

    static final String PAGE_SCRIPT = "(function(){if(window.JsBridge)return;var seq=0,calls={};"
            + "window.JsBridge={callHandler:function(name,data,cb){var id=String(++seq);if(cb)calls[id]=cb;"
            + "var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "'+name+'/'+id+'?data='+encodeURIComponent(data==null?''"
            + ":(typeof data==='string'?data:JSON.stringify(data)));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}};"
            + "window.JsBridgeCallback=function(id,data){var cb=calls[id];delete calls[id];if(cb)cb(data);};})();";

    public interface b {
        void a(int status);
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    /**
     * This is null until set, so calls to unknown names go unanswered, while JsBridge starts it as
     * a DefaultHandler.
     */
    private BridgeHandler defaultHandler;

    private b scrollListener;

    /**
     * Unlike JsBridge's constructor, this stub installs no BridgeWebViewClient, and without one no
     * bridge URL is ever dispatched.
     */
    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void setOnScrollListener(b listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.a(t == 0 ? 0 : 1);
        }
    }

    // Runs the handler named by a bridge URL (see the top of this file) and sends its answer back into the page.
    void dispatch(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        final String callbackId = segments.isEmpty() ? "" : segments.get(0);
        String data = uri.getQueryParameter("data");
        BridgeHandler handler = handlers.get(uri.getHost());
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data == null ? "" : data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                evaluateJavascript("window.JsBridgeCallback(" + JSONObject.quote(callbackId) + ","
                        + JSONObject.quote(answer) + ")", null);
            }
        });
    }
}
