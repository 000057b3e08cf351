// Stand-in for AgentWeb (com.just.agentweb): a WebView wrapper built by the chain
//     AgentWeb.with(fragment).setAgentWebParent(parent, params).closeIndicator().setWebView(webView)
//         .setAgentWebWebSettings(settings).setWebChromeClient(chrome).setWebViewClient(client)
//         .setMainFrameErrorView(layout, clickId).setSecurityType(type).setOpenOtherPageWays(way)
//         .createAgentWeb().ready().go(url)
// createAgentWeb puts the given WebView into the given parent and installs the clients; ready applies the settings;
// go loads the url. quickCallJs(fn, args...) runs fn("arg1","arg2",...) in the page by evaluateJavascript.
// A main frame load error shows the error layout in place of the WebView; a click on the view with the given id
// (on the whole layout when the id is -1) reloads. This stand-in draws no progress indicator.
package com.just.agentweb;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class AgentWeb {

    public enum SecurityType {
        // Only objects with at least one @JavascriptInterface method are added to the page.
        STRICT_CHECK
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    public static class Builder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebView webView;
        private IAgentWebSettings settings;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient webViewClient;
        private int errorLayout;
        private int errorClickId = -1;
        private SecurityType securityType;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        // No progress indicator is drawn by this stand-in: there is nothing to close.
        public Builder closeIndicator() {
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickId;
            return this;
        }

        public Builder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        // See DefaultWebClient: the app's WebViewClient handles links for other apps itself.
        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays way) {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    private final Builder builder;
    private final WebView webView;
    private View errorView;

    private AgentWeb(Builder builder) {
        this.builder = builder;
        this.webView = builder.webView;
        builder.parent.addView(webView, builder.layoutParams);
        if (builder.webViewClient instanceof WebViewClient) {
            ((WebViewClient) builder.webViewClient).agentWeb = this;
        }
        webView.setWebViewClient(builder.webViewClient);
        webView.setWebChromeClient(builder.chromeClient);
    }

    public AgentWeb ready() {
        IAgentWebSettings settings = builder.settings;
        settings.toSetting(webView);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        if (settings instanceof WebListenerManager) {
            // No download handler is offered: the app's settings install none (they pass null on).
            ((WebListenerManager) settings).setDownloader(webView, null);
        }
        return this;
    }

    public AgentWeb go(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return this;
    }

    void showErrorPage() {
        if (builder.errorLayout == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(builder.activity).inflate(builder.errorLayout, builder.parent, false);
            View reloadView = builder.errorClickId == -1 ? errorView : errorView.findViewById(builder.errorClickId);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
            builder.parent.addView(errorView, builder.layoutParams);
        }
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void reload() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
        webView.reload();
    }

    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    private final WebCreator webCreator = new WebCreator();
    private final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();
    private final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();
    private final UrlLoader urlLoader = new UrlLoader();
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            // Under STRICT_CHECK, an object with no @JavascriptInterface method only logs a
            // warning and is left out of the page in this stub, unlike AgentWeb, which throws a
            // JsInterfaceObjectException.
            if (builder.securityType == SecurityType.STRICT_CHECK && !hasJavascriptInterface(object)) {
                Log.w(LogUtils.TAG, name + " has no @JavascriptInterface method: not added");
                return this;
            }
            webView.addJavascriptInterface(object, name);
            return this;
        }

        private boolean hasJavascriptInterface(Object object) {
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class JsAccessEntrace {
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append(JSONObject.quote(params[i]));
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    public class UrlLoader {
        public void reload() {
            AgentWeb.this.reload();
        }
    }

    public class WebLifeCycle {
        public void onDestroy() {
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
    }
}
