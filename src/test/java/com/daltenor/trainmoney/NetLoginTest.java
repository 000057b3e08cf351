package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetLoginTest extends AppTestBase {
    /**
     * Controllers of every activity opened through open, in opening order, kept for teardown in
     * closeAll.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        // Clears the WeChat profile a test set, so it cannot answer the next test's login.
        UMShareAPI.setWeixinProfile(null);
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private LoginActivity login(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every field derives from openid: openid-net-1 gives uid uid-openid-net-1 and unionid
     * union-openid-net-1, so tests with different openids share no values.
     */
    private static Map<String, String> weixin(String openid, String name) {
        Map<String, String> p = new HashMap<>();
        p.put("uid", "uid-" + openid);
        p.put("openid", openid);
        p.put("unionid", "union-" + openid);
        p.put("name", name);
        p.put("gender", "男");
        p.put("iconurl", "http://img.backend.example/" + openid + ".png");
        p.put("accessToken", "token-" + openid);
        return p;
    }

    // Phone-code login, with an empty code refused first
    @Test
    public void phoneCodeLogin() {
        LoginActivity a = login("net-login-phone");
        String tel = "13912340606";
        ((CheckBox) a.findViewById(R.id.cb_policy)).setChecked(true);
        type(a, R.id.mobileNumberEdit, tel);
        a.findViewById(R.id.VerifyCodeGet).performClick();
        // The first toast answers the code request; waiting for it keeps the submit below from
        // racing that request.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        a.findViewById(R.id.submit).performClick();
        // Submitting while the code field is still empty shows the invalid code tip.
        assertEquals(a.getString(R.string.tip_invalid_verify_code), ShadowToast.getTextOfLatestToast());
        type(a, R.id.verifyCodeEdit, server.smsCode(tel));
        a.findViewById(R.id.submit).performClick();
        waitUntil(() -> UserSession.getInstance().getUserState() == 1);
        assertEquals(String.valueOf(server.useridOf("net-login-phone")), PrefsHelper.getString(a, "userid", ""));
        assertTrue(UserSession.getInstance().isTelBound());
        assertNull(server.smsCode(tel));
        assertTrue(a.isFinishing());
    }

    // WeChat login saves the profile and logs the server's account in
    @Test
    public void weChatLogin() {
        // Set before the click so the WeChat authorization started by wx_login returns this
        // profile.
        UMShareAPI.setWeixinProfile(weixin("openid-net-1", "晨跑者"));
        LoginActivity a = login("net-login-wx1");
        ((CheckBox) a.findViewById(R.id.cb_policy)).setChecked(true);
        a.findViewById(R.id.wx_login).performClick();
        waitUntil(() -> UserSession.getInstance().getUserState() == 1);
        UserSession session = UserSession.getInstance();
        assertTrue(session.isWeixinBound());
        assertEquals("openid-net-1", session.getWeixinOpenid());
        assertEquals("晨跑者", session.getUserName());
        assertTrue(PrefsHelper.getString(a, "wx_info", "").contains("openid-net-1"));
        assertEquals(String.valueOf(server.useridOf("net-login-wx1")), PrefsHelper.getString(a, "userid", ""));
    }

    // A phone held by another device answers 300; the login screen stays, the pop's OK takes it over
    @Test
    public void phoneAccountOnAnotherDevice() {
        String tel = "13912340808";
        // Creates an account bound to this number on another device and keeps its userid to
        // compare after the takeover.
        int other = server.addAccount("net-phone-other", tel, null);
        LoginActivity a = login("net-login-phone2");
        ((CheckBox) a.findViewById(R.id.cb_policy)).setChecked(true);
        type(a, R.id.mobileNumberEdit, tel);
        a.findViewById(R.id.VerifyCodeGet).performClick();
        waitUntil(() -> server.smsCode(tel) != null);
        type(a, R.id.verifyCodeEdit, server.smsCode(tel));
        confirmTakeover(a, R.id.submit, other, "net-login-phone2");
    }

    // A WeChat account held by another device answers 300; home opens the confirm pop, OK takes it over
    @Test
    public void weChatAccountOnAnotherDevice() {
        int other = server.addAccount("net-wx-other", null, "openid-net-2");
        UMShareAPI.setWeixinProfile(weixin("openid-net-2", "夜跑者"));
        LoginActivity a = login("net-login-wx2");
        ((CheckBox) a.findViewById(R.id.cb_policy)).setChecked(true);
        confirmTakeover(a, R.id.wx_login, other, "net-login-wx2");
    }

    private void confirmTakeover(LoginActivity a, int button, int other, String androidId) {
        // Home is opened first because it, not the login screen, starts the confirm pop.
        HomeActivity home = open(HomeActivity.class, null);
        a.findViewById(button).performClick();
        Intent[] pop = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the queue, so other started
        // screens are skipped until a PopActivity of TYPE_LOGIN_CONFIRM appears; the array lets
        // the lambda keep that intent.
        waitUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PopActivity.class.getName())
                    && next.getIntExtra("type", 0) == PopActivity.TYPE_LOGIN_CONFIRM) {
                pop[0] = next;
            }
            return pop[0] != null;
        });
        // a device destroys a finished screen, and with it the subscriber that retries the login
        assertFalse(a.isFinishing());
        // The 300 answer must not log in before the pop is confirmed.
        assertTrue(UserSession.getInstance().getUserState() != 1);
        open(PopActivity.class, pop[0]).findViewById(R.id.ok).performClick();
        waitUntil(() -> UserSession.getInstance().getUserState() == 1);
        assertEquals(other, server.useridOf(androidId));
        assertEquals(String.valueOf(other), PrefsHelper.getString(a, "userid", ""));
        assertTrue(a.isFinishing());
    }

    // rule: get-code checks network before number; submit checks policy, then number, then code
    @Test
    public void loginChecksInOrder() {
        LoginActivity a = login("net-login-order");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        type(a, R.id.mobileNumberEdit, "12345678901");
        shadowOf(cm).setActiveNetworkInfo(null);
        // 12345678901 fails the number check, yet the network tip shows while offline, so get-code
        // checks the network first.
        a.findViewById(R.id.VerifyCodeGet).performClick();
        assertEquals(a.getString(R.string.tip_network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.VerifyCodeGet).performClick();
        assertEquals(a.getString(R.string.tip_invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        // Two toasts in total, one for each refused click.
        assertEquals(2, ShadowToast.shownToastCount());
        type(a, R.id.mobileNumberEdit, "13912340707");
        a.findViewById(R.id.VerifyCodeGet).performClick();
        // The valid number 13912340707 sends a request, and its answer is the third toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        type(a, R.id.mobileNumberEdit, "12345678901");
        // Back to the invalid number with the policy unchecked: the policy tip shows, so the
        // policy is checked before the number.
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.tip_login_policy), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_policy)).setChecked(true);
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.tip_invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        // None of the refused submits moved the session out of state 3.
        assertEquals(3, UserSession.getInstance().getUserState());
    }
}
