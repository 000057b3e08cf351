/*
 * Hosts a web page inside webContainer through AgentWeb, on top of a JsBridge BridgeWebView, and
 * links the page to the native side. initAgentWeb builds the view with this class's client, chrome
 * client and settings, then loads url. It exposes three bridge objects to JavaScript and registers
 * four bridge handlers that run requests through ApiBridge off the main thread and answer on it.
 * Lifecycle callbacks and EventBus JsEvents are relayed to the page as JavaScript calls, and links
 * that are not http(s) are handed to other apps. Subclasses must set webContainer (done in
 * onViewCreated) and url before calling initAgentWeb.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.LogUtils;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.daltenor.trainmoney.R;
import com.webframe.data.JsEvent;

import app.bridge.ApiBridge;
import web.bridge.AppBridge;
import web.bridge.PlatformBridge;
import web.bridge.ThirdPartyBridge;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseUrlFragment extends BaseFragment {

    protected ViewGroup webContainer;

    protected LottieAnimationView loadingView;

    protected RelativeLayout titleLayout;

    protected TextView titleView;

    protected ImageView backButton;

    /**
     * Address loaded by initAgentWeb; the subclass must set it before that call.
     */
    protected String url;

    protected String baseUrl;

    protected AgentWeb agentWeb;

    protected BridgeWebViewClient bridgeClient;

    protected BridgeWebView bridgeWebView;

    /**
     * Title shown in the bar; once it is non-empty, titles reported by the page no longer replace
     * it.
     */
    protected String title;

    /**
     * Holds the subscriptions of in-flight bridge requests so onDestroyView can drop them
     * together.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set by any main load, HTTP or SSL error; while true, titles from the page are not copied
     * into the bar.
     */
    protected boolean hasError;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // This client is the one AgentWeb installs on the WebView, so the bridge client only
            // sees page-finished events that are forwarded here.
            bridgeClient.onPageFinished(webView,
                    url);
            if (agentWeb != null) {
                // Tells the page it is loaded by calling its global onPageFinish function, then
                // stops and hides the loading animation.
                agentWeb.getJsAccessEntrace().quickCallJs("onPageFinish");
            }
            if (loadingView != null) {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            hasError = true;
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            hasError = true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The handler is answered with cancel before anything else, so a page with a
            // certificate error is not loaded.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            hasError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Non-web links are settled first; any URL not consumed there goes on to the bridge
            // client.
            if (handleUrlOverride(url)) {
                return true;
            }
            return bridgeClient.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            hasError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Newer WebView versions call this request-based overload; it applies the same rule to
            // the request's URL.
            String url = webResourceRequest.getUrl().toString();
            if (handleUrlOverride(url)) {
                return true;
            }
            return bridgeClient.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    };

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String pageTitle) {
            super.onReceivedTitle(webView, pageTitle);
            // Only the first title is taken, and not after an error, so an error page's title does
            // not reach the bar.
            if (TextUtils.isEmpty(title) && !hasError
                    && titleView != null) {
                title = pageTitle;
                titleView.setText(pageTitle);
            }
        }
    };

    // Non-http(s) links are handed to other apps instead of being loaded in the page.
    private boolean handleUrlOverride(String url) {
        if (url == null
                ||
                url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        if (openExternalScheme(url)) {
            return true;
        }

        if (url.startsWith("intent://")) {
            handleIntentScheme(url);
            return true;
        }
        return countIntentActivities(url) > 0 && shouldLaunchExternally(url);
    }

    /**
     * Returns true for these four prefixes even when no app can take them, so the WebView never
     * tries to load such a link itself.
     */
    private boolean openExternalScheme(String url) {
        if (url.startsWith("tel:") || url.startsWith("sms:")
                || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Any failure, including a malformed intent URI, is swallowed and logged only in debug builds;
     * the caller consumes the link either way.
     */
    private void handleIntentScheme(String url) {
        try {
            if (!TextUtils.isEmpty(url)
                    &&
                    url.startsWith("intent://")) {
                boolean launched = startIntentActivity(url);
                if (launched)
                    return;
            }
        } catch (Throwable e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    private boolean shouldLaunchExternally(String url) {
        ResolveInfo info = resolveIntentActivity(url);
        if (info == null) {
            return false;
        }
        ActivityInfo activityInfo = info.activityInfo;
        // When the best match lives in this app's own package, the launch result decides whether
        // the page keeps the link.
        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.packageName)
                && activityInfo.packageName.equals(getActivity().getPackageName())) {
            return startIntentActivity(url);
        }
        // Another app handles the link: hand it over, and the page does not load it.
        startIntentActivity(url);
        return true;
    }

    private Intent parseBrowsableIntent(String url) throws URISyntaxException {
        // Parses the URL in the intent: URI syntax.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, resolution goes only by action, data and categories
        // and never straight to a class named in the URL; the BROWSABLE category limits matches to
        // activities that accept links from a browser.
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private boolean startIntentActivity(String url) {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = parseBrowsableIntent(url);
            // MATCH_DEFAULT_ONLY limits matches to activities with the DEFAULT category, the ones
            // an implicit startActivity can reach; with no match nothing starts and the method
            // returns false.
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Null when nothing matches or the URL cannot be parsed.
     */
    private ResolveInfo resolveIntentActivity(String url) {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = parseBrowsableIntent(url);
            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Throwable e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private int countIntentActivities(String url) {
        try {
            Intent intent = parseBrowsableIntent(url);
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> results = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Only a malformed URI is caught here, and it counts as zero matches.
            return results == null ? 0 : results.size();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The settings hand null to the downloader in place of the listener AgentWeb offers, so no
     * download listener is set through the settings.
     */
    public IAgentWebSettings createWebSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb agentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.agentWeb = agentWeb;
            }

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                return super.setDownloader(webView, null);
            }
        };
    }


    /**
     * Needs an attached activity, webContainer and url. go(url) starts loading at once, so those
     * fields must already be set.
     */
    protected void initAgentWeb() {
        bridgeWebView = new BridgeWebView(getActivity());
        bridgeClient = new BridgeWebViewClient(bridgeWebView);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebView(bridgeWebView)
                .setAgentWebWebSettings(createWebSettings())
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.web_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .go(url);

        // Cleared again after creation, so any download listener left on the WebView is removed
        // and downloads the page starts are not handled.
        agentWeb.getWebCreator().getWebView().setDownloadListener(null);
        AppBridge appBridge = new AppBridge(getActivity(), bridgeWebView);
        PlatformBridge platformBridge = new PlatformBridge(getActivity(), bridgeWebView);
        ThirdPartyBridge thirdPartyBridge = new ThirdPartyBridge(getActivity(), bridgeWebView);

        // Each bridge object is exposed to page JavaScript under the name it reports for itself.
        agentWeb.getJsInterfaceHolder().addJavaObject(thirdPartyBridge.getJsDelegateName(), thirdPartyBridge);
        agentWeb.getJsInterfaceHolder().addJavaObject(appBridge.getJsDelegateName(), appBridge);
        agentWeb.getJsInterfaceHolder().addJavaObject(platformBridge.getJsDelegateName(), platformBridge);

        // Messages for handler names not registered below go to the library's DefaultHandler.
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        // The four handlers differ only in the ApiBridge call: getUrl uses fetchRaw, postUrl uses
        // postForm, get uses fetchFromHost and post uses fetchEncrypted. Each one runs the request
        // on the io scheduler, delivers the result to the page callback on the main thread, and
        // keeps its subscription in disposables.
        bridgeWebView.registerHandler("getUrl",
                new BridgeHandler() {
                    @Override
                    public void handler(String data,
                                        CallBackFunction callback) {
                        disposables.add(ApiBridge.fetchRaw(data)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeWith(ApiBridge.createCallbackObserver(callback)));
                    }
                });
        bridgeWebView.registerHandler("postUrl",
                (String data,
                 CallBackFunction callback) -> disposables.add(ApiBridge.postForm(data)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(ApiBridge.createCallbackObserver(callback))));
        bridgeWebView.registerHandler("get",
                (String data,
                 CallBackFunction callback) -> disposables.add(ApiBridge.fetchFromHost(data)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(ApiBridge.createCallbackObserver(callback))));
        bridgeWebView.registerHandler("post", (String data,
                                               CallBackFunction callback) -> disposables.add(ApiBridge.fetchEncrypted(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(ApiBridge.createCallbackObserver(callback))));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; the check skips unregistering when no
        // registration took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Bridge requests still pending would answer into the destroyed page. clear() keeps the
        // container usable for the next view.
        disposables.clear();
        if (agentWeb != null) {
            // Passes the destroy step to AgentWeb's lifecycle so the WebView is torn down together
            // with this view.
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(JsEvent data) {
        int eventId = data.getEvent();
        int code = data.getParam();
        String resp = data.getData();
        if (data != null && agentWeb != null) {
            if (eventId == JsEvent.EVT_CALLBACK) {
                agentWeb.getJsAccessEntrace().quickCallJs("onEventResult", String.valueOf(code), resp);
            } else if (eventId == JsEvent.EVT_REFRESH) {
                agentWeb.getJsAccessEntrace().quickCallJs("onRefresh");
            }

        }
    }

    /**
     * Callable only after initAgentWeb has built agentWeb; returns whether AgentWeb consumed the
     * key, such as a back press within page history.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return agentWeb.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (agentWeb != null) {
            // The page hears onPagePause on every pause but onPageResume only while userVisible is
            // set, so a hidden fragment's page is not told it resumed.
            agentWeb.getJsAccessEntrace().quickCallJs("onPagePause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (agentWeb != null) {
            if (userVisible) {
                agentWeb.getJsAccessEntrace().quickCallJs("onPageResume");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (agentWeb != null) {
            // onPageStop follows every stop, whatever the visibility flag says.
            agentWeb.getJsAccessEntrace().quickCallJs("onPageStop");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super marks the view as created for the lazy-load check. The container must be looked up
        // here, before any initAgentWeb call attaches the web view to it.
        webContainer = (ViewGroup) view.findViewById(R.id.ll_container_web);
        // Registered with each view, as onDestroyView unregisters with it.
        EventBus.getDefault().register(this);
    }
}
