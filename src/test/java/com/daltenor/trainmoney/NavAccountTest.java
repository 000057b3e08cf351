/*
 * Robolectric tests that drive the settings and user-centre screens through real clicks and check
 * what each click starts, toasts, stores in preferences or changes in the user session. The
 * backend server, idle and waitUntil come from AppTestBase and are shared by every test here. The
 * static helpers click and started are reused by the other navigation tests, and this class in
 * turn uses NavHomeTest.assertPop. click empties the queue of started activities before it clicks,
 * so the intent it returns belongs to that click and not to anything the screen opened earlier.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.ui.activity.BindMobileActivity;
import com.daltenor.trainmoney.ui.activity.BindWeiXinActivity;
import com.daltenor.trainmoney.ui.activity.H5LocalActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.SettingsActivity;
import com.daltenor.trainmoney.ui.activity.UserCenterActivity;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class NavAccountTest extends AppTestBase {

    /**
     * Phone number typed into the bind screen; the server's SMS code is later looked up by this
     * same number.
     */
    private static final String TEL = "15700009090";

    // Settings shows the version; its update check finds the stand-in's newer version and opens the update pop.
    @Test
    public void settingsUpdateCheckOpensUpdatePop() {
        // setup() runs the whole create, start, resume and visible sequence, so the views can be
        // found and clicked at once.
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设置", ((TextView) a.findViewById(R.id.page_title)).getText().toString());
        assertEquals("V1.0.8", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
        View update = a.findViewById(R.id.app_update);
        // The click shows the checking toast and disables the button at once, before the check has
        // any answer.
        update.performClick();
        assertEquals(a.getString(R.string.checking), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isEnabled());
        // The check answers asynchronously, so started polls until the pop activity shows up.
        Intent pop = started(a);
        NavHomeTest.assertPop(pop, 7);
        assertEquals(109, pop.<CAppUpdate>getParcelableExtra("data").getVersionCode());
        // The button is enabled again only after the answer has arrived.
        assertTrue(update.isEnabled());
        // The answer is cached under self_update_info, the same key the startup chain in
        // NavHomeTest reads.
        assertTrue(PrefsHelper.getString(a, "self_update_info", "").contains("109"));
    }

    // No network only warns; user centre needs an account, else login; agreement and policy open their local pages.
    @Test
    public void settingsButtons() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A null active network makes the app see no connection, so the update click only toasts
        // and never disables the button.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.app_update).performClick();
        assertEquals(a.getString(R.string.tip_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.app_update).isEnabled());
        // With the default user state, user centre routes to login; state 1 set next counts as
        // logged in.
        assertEquals(LoginActivity.class.getName(), click(a, R.id.user_center).getComponent().getClassName());
        UserSession.getInstance().setUserState(1);
        assertEquals(UserCenterActivity.class.getName(), click(a, R.id.user_center).getComponent().getClassName());
        Intent agreement = click(a, R.id.user_agreement);
        assertEquals(H5LocalActivity.class.getName(), agreement.getComponent().getClassName());
        // The page to load travels in the url extra as a bundled asset path.
        assertEquals("file:///android_asset/userAgreement.html", agreement.getStringExtra("url"));
        assertEquals("file:///android_asset/privacyPolicy.html", click(a, R.id.user_policy).getStringExtra("url"));
    }

    // An unbound account's user centre opens both bind screens; binding phone (stand-in SMS code) and WeChat marks both bound there.
    @Test
    public void userCentreBindsPhoneAndWeixin() {
        // Fixing the device id lets server.useridOf find the account the backend holds for this
        // device later on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "nav-bind-device");
        // userCode NAV9 is what the invite line shows below.
        UserSession.getInstance().loginFromJson("{\"userid\":1,\"userName\":\"跑者\",\"userCode\":\"NAV9\"}");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextView mobile = uc.findViewById(R.id.bind_mobile_text);
        TextView weixin = uc.findViewById(R.id.bind_weixin_text);
        // Only checks that the unbound text is not the bound text, since the unbound wording is
        // not asserted.
        assertNotEquals("已绑定", mobile.getText().toString());
        assertEquals("邀请码：NAV9", ((TextView) uc.findViewById(R.id.user_invite)).getText().toString());
        Intent toMobile = click(uc, R.id.bind_mobile);
        assertEquals(BindMobileActivity.class.getName(), toMobile.getComponent().getClassName());
        Intent toWeixin = click(uc, R.id.bind_weixin);
        assertEquals(BindWeiXinActivity.class.getName(), toWeixin.getComponent().getClassName());

        // Building from the user centre's own intent gives the bind screen the same extras it
        // would get in the app.
        BindMobileActivity bm = Robolectric.buildActivity(BindMobileActivity.class, toMobile).setup().get();
        ((EditText) bm.findViewById(R.id.mobileNumberEdit)).setText(TEL);
        bm.findViewById(R.id.VerifyCodeGet).performClick();
        // Requesting the code is asynchronous; waitUntil polls until the server has recorded a
        // code for TEL.
        waitUntil(() -> server.smsCode(TEL) != null);
        ((EditText) bm.findViewById(R.id.verifyCodeEdit)).setText(server.smsCode(TEL));
        bm.findViewById(R.id.submit).performClick();
        // The screen finishes only after a successful bind, so this wait also proves the submit
        // succeeded.
        waitUntil(bm::isFinishing);
        assertTrue(UserSession.getInstance().isTelBound());
        // After binding, the stored userid must equal the id the server holds for this device.
        assertEquals(server.useridOf("nav-bind-device"), Integer.parseInt(PrefsHelper.getString(bm, "userid", "")));
        assertEquals(1, UserSession.getInstance().getUserState());
        // The user centre built earlier is still alive, and its label must update without being
        // rebuilt.
        assertEquals("已绑定", mobile.getText().toString());

        Map<String, String> wx = new HashMap<>();
        wx.put("uid", "nav-uid");
        wx.put("openid", "nav-openid-9");
        wx.put("name", "微信跑者");
        wx.put("accessToken", "t");
        // Sets the profile the share API returns to the WeChat bind screen, so the bind can run
        // without a real login.
        UMShareAPI.setWeixinProfile(wx);
        BindWeiXinActivity bw = Robolectric.buildActivity(BindWeiXinActivity.class, toWeixin).setup().get();
        bw.findViewById(R.id.wx_bind).performClick();
        waitUntil(bw::isFinishing);
        assertEquals("已绑定", weixin.getText().toString());
        assertEquals("nav-openid-9", UserSession.getInstance().getWeixinOpenid());
    }

    // Logout asks first; cancel keeps the account, OK sets state 2 (kept across a restart) and closes the user centre.
    @Test
    public void userCentreLogout() throws Exception {
        UserSession.getInstance().loginFromJson("{\"userid\":1}");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        uc.findViewById(R.id.exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(1) lets the dialog's posted work run before the state is checked.
        idle(1);
        assertEquals(1, UserSession.getInstance().getUserState());
        assertFalse(uc.isFinishing());
        uc.findViewById(R.id.exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(uc.isFinishing());
        // A session rebuilt by NavSessionTest.restart must still read state 2, so the logout has
        // been stored and not only held in memory.
        assertEquals(2, NavSessionTest.restart().getUserState());
    }

    /**
     * Clicks the view with this id and returns the intent started by that click, or null if the
     * click started nothing.
     */
    static Intent click(Activity a, int id) {
        // The empty loop drains intents started earlier, so they cannot be returned by mistake.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Polls until the activity starts something and returns that intent, taking it off the queue.
     */
    static Intent started(Activity a) {
        // A one-element array lets the lambda hand the intent out, since it cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
