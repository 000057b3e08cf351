/*
 * Tests the home screen's money tab, where a BridgeWebView page talks to the app. Each test opens
 * HomeActivity, selects the tab and takes its web view. It then acts as the page would: it feeds
 * jsbridge URLs to the WebViewClient, calls the named JavaScript interface objects directly, or
 * posts EventBus events. After each action it reads back the last evaluated script, started
 * intents, toasts and UserSession. The fields hold the opened screen between helpers and tests.
 * openTaskTab must run before bridge, call or any use of web. The After method tears down the
 * activity and resets the static WeChat profile.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.RewardActivity;
import com.daltenor.trainmoney.ui.activity.RewardVideoActivity;
import com.daltenor.trainmoney.ui.activity.ShareActivity;
import com.daltenor.trainmoney.ui.fragment.TaskFragment;
import com.daltenor.trainmoney.util.UserSession;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.webframe.data.JsEvent;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import web.bridge.AppBridge;
import web.bridge.PlatformBridge;
import web.bridge.ThirdPartyBridge;

public class WebTaskTest extends AppTestBase {
    /**
     * Kept so closeHome can run the activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private TaskFragment task;
    private BridgeWebView web;
    /**
     * Bridge callback id. JUnit 4 makes a new instance per test method, so ids start at 1 in every
     * test.
     */
    private int callId;

    /**
     * setup drives the activity through create, start and resume. The loop keeps the last
     * TaskFragment found; if there is none, task stays null and the return line throws. Returns
     * the container the web view is later added to.
     */
    private ViewGroup openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) {
                task = (TaskFragment) f;
            }
        }
        return task.getView().findViewById(R.id.ll_container_web);
    }

    /**
     * Selecting page 1 makes the fragment add its web view, which then becomes the container's
     * first child. The cast fails if that child is some other view.
     */
    private void openTaskTab() {
        ViewGroup container = openHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(10);
        web = (BridgeWebView) container.getChildAt(0);
    }

    @After
    public void closeHome() {
        // The profile is static and one test sets it, so clearing it keeps later tests on the
        // no-profile path.
        UMShareAPI.setWeixinProfile(null);
        // Null when a test failed before openHome, in which case there is nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private String bridge(String handler, String data) throws Exception {
        String id = String.valueOf(++callId);
        String prefix = "window.JsBridgeCallback(\"" + id + "\",";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "jsbridge://" + handler + "/" + id + "?data=" + URLEncoder.encode(data, "UTF-8")));
        waitUntil(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix);
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply arguments are wrapped in brackets to parse them as a JSON array. For example,
        // window.JsBridgeCallback("3","{\"resultCode\":200}") becomes
        // ["3","{\"resultCode\":200}"], and element 1 is the handler's answer string.
        return new JSONArray("[" + js.substring("window.JsBridgeCallback(".length(), js.length() - 1) + "]")
                .getString(1);
    }

    private JSONObject call(String handler, String data) throws Exception {
        // Throws JSONException when the answer is not a JSON object, such as the empty answer to
        // an unknown handler, which is why that case uses bridge directly.
        return new JSONObject(bridge(handler, data));
    }

    /**
     * Each call removes one intent from the shadow's queue and gives null once the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Empties the queue so the next nextStarted sees only intents from the steps that follow.
     */
    private void drainStarted() {
        while (nextStarted() != null) {
            ;
        }
    }

    // job: the money tab loads its page lazily, and a "get" bridge call round-trips through api.service.example
    @Test
    public void taskTabLoadsPageAndAnswersBridgeCall() throws Exception {
        // The container is still empty before the tab is selected, which shows the page is not
        // loaded up front.
        assertEquals(0, openHome().getChildCount());
        openTaskTab();
        assertEquals("http://tasks.example/app/#/earn", shadowOf(web).getLastLoadedUrl());
        // Simulates the page finishing loading. The fragment must answer by calling onPageFinish()
        // in the page and hiding the loading animation.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("onPageFinish()", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(View.GONE, task.getView().findViewById(R.id.lottie_loading).getVisibility());

        // The backend splits the query out of the api path, so task/list?day=3 comes back as api
        // task/list with query day 3. The answer's data is a JSON string and needs a second parse.
        JSONObject answer = call("get", "{\"api\":\"task/list?day=3\"}");
        assertEquals(200, answer.getInt("resultCode"));
        JSONObject data = new JSONObject(answer.getString("data"));
        assertEquals("task/list", data.getString("api"));
        assertEquals("3", data.getJSONObject("query").getString("day"));
    }

    // rule: getUrl/postUrl/post answers, -300 bad JSON, -400 failure, -100 offline, unknown handler, tel: link,
    // another app's link
    @Test
    public void bridgeHandlersAnswerEachBranch() throws Exception {
        openTaskTab();
        JSONObject raw = call("getUrl", "{\"api\":\"http://api.service.example/raw?a=1\"}");
        assertEquals(200, raw.getInt("resultCode"));
        // The getUrl answer nests JSON inside strings twice: data holds an object whose own data
        // field is another JSON string.
        assertEquals("raw", new JSONObject(new JSONObject(raw.getString("data")).getString("data"))
                .getString("api"));

        String tracker = "http://stats.tracker.example/track/retention.php";
        // postUrl takes data as a JSON string inside the JSON message, hence the escaped quotes.
        // Sent as a form, the tracker echoes android_id back.
        JSONObject form = call("postUrl", "{\"api\":\"" + tracker
                + "\",\"data\":\"{\\\"pkgName\\\":\\\"p\\\",\\\"android_id\\\":\\\"web-a\\\"}\"}");
        assertEquals(200, form.getInt("resultCode"));
        assertEquals("web-a", new JSONObject(form.getString("data")).getString("android_id"));
        JSONObject json = call("postUrl", "{\"api\":\"" + tracker
                + "\",\"type\":\"json\",\"data\":\"{\\\"pkgName\\\":\\\"p\\\",\\\"android_id\\\":\\\"web-a\\\"}\"}");
        // The same body with type json gets HTTP status 400 from the server, which is passed
        // through as the result code.
        assertEquals(400, json.getInt("resultCode"));
        // With no data field the handler answers -300, the same code it gives for bad JSON.
        assertEquals(-300, call("postUrl", "{\"api\":\"" + tracker + "\"}").getInt("resultCode"));

        JSONObject sealed = call("post", "{\"api\":\"task/echo\",\"data\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        assertEquals(200, sealed.getInt("resultCode"));
        JSONObject echo = new JSONObject(sealed.getString("data"));
        assertEquals("task/echo", echo.getString("api"));
        assertEquals("v", echo.getJSONObject("params").getString("k"));

        assertEquals(-300, call("get", "not json").getInt("resultCode"));
        assertEquals(-300, call("post", "not json").getInt("resultCode"));
        JSONObject failed = call("getUrl", "{\"api\":\"no_such_url\"}");
        assertEquals(-400, failed.getInt("resultCode"));
        assertTrue(failed.has("message"));
        // An unknown handler is still claimed, and its answer is an empty string.
        assertEquals("", bridge("noSuchHandler", "x"));

        drainStarted();
        // A tel: link is claimed and opened with ACTION_VIEW instead of being loaded in the web
        // view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Open");
        // Registers an activity of another app that accepts otherapp: links, so the link below
        // resolves to a handler and is started.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("otherapp");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(other, filter);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "otherapp://open?id=1"));
        assertEquals("otherapp://open?id=1", nextStarted().getDataString());

        // The same request that gave -400 while online now gives -100, so connectivity is checked
        // before any request is made.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(-100, call("getUrl", "{\"api\":\"no_such_url\"}").getInt("resultCode"));
    }

    // rule: the page's JS interfaces (platform, app, thirty) do what their code says
    @Test
    public void jsInterfacesAct() throws Exception {
        openTaskTab();
        drainStarted();
        PlatformBridge platform = (PlatformBridge) shadowOf(web).getJavascriptInterface("platform");
        AppBridge app = (AppBridge) shadowOf(web).getJavascriptInterface("app");
        ThirdPartyBridge thirty = (ThirdPartyBridge) shadowOf(web).getJavascriptInterface("thirty");

        platform.toast("任务完成");
        assertEquals("任务完成", ShadowToast.getTextOfLatestToast());
        assertTrue(platform.clipboard("CODE42"));
        assertEquals("CODE42", home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0)
                .getText().toString());
        // A file: URL starts nothing, while the http URL below starts a viewer for it.
        platform.openBrowser("file:///sdcard/x.html");
        assertNull(nextStarted());
        platform.openBrowser("http://www.example.com/a");
        assertEquals("http://www.example.com/a", nextStarted().getDataString());

        // A valid reward message starts RewardActivity with the parsed JsReward as a parcelable
        // extra. Text that is not JSON starts nothing.
        app.onReward("{\"rid\":\"r7\",\"money\":\"50\"}");
        Intent reward = nextStarted();
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("r7", ((JsReward) reward.getParcelableExtra("reward")).getRid());
        app.onVideoReward("{\"rid\":\"v1\"}");
        assertEquals(RewardVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
        app.onReward("not json");
        assertNull(nextStarted());

        // One call updates both the session's coin text and the home screen's gold view.
        app.updateCoinSum(4321);
        assertEquals("4321", UserSession.getInstance().getUserGoldCoinText());
        assertEquals("4321", ((TextView) home.findViewById(R.id.myGold)).getText().toString());
        app.track("task_click", "sign");
        // The event is recorded as its id and label joined by a colon.
        assertTrue(MobclickAgent.EVENTS.contains("task_click:sign"));

        thirty.share("wx", "{}");
        // The idle is needed because the share screen is started only after the main looper runs.
        idle(10);
        ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // Started for a result, with request code 199.
        assertEquals(199, share.requestCode);

        platform.closePage();
        assertTrue(home.isFinishing());
    }

    // rule: thirty.login binds WeChat and its JsEvent, like any JsEvent, reaches the page via quickCallJs
    @Test
    public void wechatBindAndEventsReachPage() throws Exception {
        openTaskTab();
        ThirdPartyBridge thirty = (ThirdPartyBridge) shadowOf(web).getJavascriptInterface("thirty");
        // With no WeChat profile set, the bind fails with the failure toast and leaves the account
        // unbound.
        thirty.login("wx");
        idle(10);
        assertEquals(home.getString(R.string.tip_bind_wx_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(thirty.isBinder("wx"));

        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "u1");
        profile.put("openid", "o1");
        profile.put("name", "小明");
        UMShareAPI.setWeixinProfile(profile);
        thirty.login("wx");
        idle(10);
        assertEquals(home.getString(R.string.tip_bind_wx_success), ShadowToast.getTextOfLatestToast());
        assertTrue(thirty.isBinder("wx"));
        assertEquals("o1", thirty.getWxOpenId());
        // State 0 counts as tourist, and isLogin("wx") stays false even after a successful bind.
        UserSession.getInstance().setUserState(0);
        assertTrue(thirty.isTourist());
        assertFalse(thirty.isLogin("wx"));
        // A successful bind reports event 101 to the page with an empty argument.
        assertEquals("onEventResult(\"101\",\"\")", shadowOf(web).getLastEvaluatedJavascript());

        drainStarted();
        // Login with mobile opens LoginActivity instead of binding a third-party account.
        thirty.login("mobile");
        idle(10);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Checked straight after post with no idling, so the page call must happen within the post
        // itself.
        EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD, "r9"));
        assertEquals("onEventResult(\"102\",\"r9\")", shadowOf(web).getLastEvaluatedJavascript());
        EventBus.getDefault().post(new JsEvent(JsEvent.EVT_REFRESH, 0, null));
        assertEquals("onRefresh()", shadowOf(web).getLastEvaluatedJavascript());
    }

    // rule: back key goes to the page's history; pull-to-refresh reloads then closes; a scrolled page disables the pull
    @Test
    public void backKeyAndPullToRefreshReachPage() {
        openTaskTab();
        shadowOf(web).setCanGoBack(true);
        // Back is consumed and sent to the page's history when the web view can go back.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        SmartRefreshLayout refresh = task.getView().findViewById(R.id.refreshLayout);
        // Scrolling the page away from the top turns pull-to-refresh off, and scrolling back to 0
        // turns it on again.
        web.scrollTo(0, 80);
        assertFalse(refresh.isEnabled());
        web.scrollTo(0, 0);
        assertTrue(refresh.isEnabled());

        refresh.autoRefresh();
        // Runs one main-looper task at a time, at most 200, so the reload count is checked while
        // the layout is still in the Refreshing state.
        for (int i = 0; i < 200 && refresh.getState() != RefreshState.Refreshing; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(RefreshState.Refreshing, refresh.getState());
        // After the reload, the layout closes the refresh by itself.
        idle(2000);
        assertEquals(RefreshState.None, refresh.getState());
    }
}
