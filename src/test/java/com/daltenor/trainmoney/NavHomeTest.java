/*
 * Tests for the home screen: its three tabs, and the startup task that opens at most one follow-up
 * screen when home is shown. The startup chain is checked by changing one input at a time (the
 * stored policy flag, granted permissions, the registration JSON, the cached update and its
 * last-check time) and rebuilding home each time through startupScreen. The last part points the
 * network at a one-off NetHost whose reply is sealed the way the backend seals it, then points it
 * back at the shared server. assertPop and PERMISSIONS are also used by the account and pop tests.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.ui.fragment.ProfileFragment;
import com.daltenor.trainmoney.ui.fragment.SportsFragment;
import com.daltenor.trainmoney.ui.fragment.TaskFragment;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

public class NavHomeTest extends AppTestBase {

    /**
     * Granting all three permissions is what makes the startup chain skip the permission pop (type
     * 3).
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Home has the sports, money and me tabs; picking one moves the pager and lights only that tab.
    @Test
    public void homeTabsSwitchPages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SmartTabLayout tabs = home.findViewById(R.id.viewpagertab);
        ViewPager pager = home.findViewById(R.id.viewpager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        Class<?>[] pages = {SportsFragment.class, TaskFragment.class, ProfileFragment.class};
        String[] names = {"运动", "赚钱", "我的"};
        // Index i links a tab label, its page class and its position in the pager.
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabText(tabs, i).getText().toString());
            assertEquals(pages[i], adapter.getPage(i).getClass());
        }
        tabs.getTabAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        int active = home.getResources().getColor(R.color.tab_text_active_color);
        assertEquals(active, tabText(tabs, 2).getCurrentTextColor());
        // Only the picked tab has the active colour; the first tab, which was active before, must
        // have lost it.
        assertNotEquals(active, tabText(tabs, 0).getCurrentTextColor());
    }

    // The startup task opens policy (9), else permissions (3), else novice (5), else login for a pending bind, else the update pop (7).
    @Test
    public void startupChainFollowsPriority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a fresh install no user_policy flag is stored, so the policy pop (9) comes first.
        assertPop(startupScreen(), 9);
        PrefsHelper.putBoolean(app, "user_policy", true);
        assertPop(startupScreen(), 3);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // isNew true in the registration makes the novice pop (5) next once policy and permissions
        // are settled.
        UserSession.getInstance().updateRegister("{\"userid\":1,\"isNew\":true}");
        assertPop(startupScreen(), 5);
        // isTel true sends the user to login instead of any pop.
        UserSession.getInstance().updateRegister("{\"userid\":1,\"isTel\":true}");
        assertEquals(LoginActivity.class.getName(), startupScreen().getComponent().getClassName());
        // With neither flag set, the update check runs and finds version 109, newer than the app's
        // 1.0.8 (108 in the cached JSON below).
        UserSession.getInstance().updateRegister("{\"userid\":1}");
        Intent update = startupScreen();
        assertPop(update, 7);
        assertEquals(109, update.<CAppUpdate>getParcelableExtra("data").getVersionCode());
        assertTrue(PrefsHelper.getString(app, "self_update_info", "").contains("109"));
        // A cached update that is not newer and a check less than a day ago: nothing opens.
        PrefsHelper.putString(app, "self_update_info", "{\"versionCode\":108}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(3000);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A day later the backend answers 200 for a version that is not newer: it is cached, and nothing opens.
        PrefsHelper.putLong(app, "update_last_time", 0L);
        // The seal method is reached through reflection, and is used to wrap the reply the way the
        // backend would.
        Method seal = Class.forName("stubs.backend.Envelope").getDeclaredMethod("seal", String.class);
        seal.setAccessible(true);
        // data holds a JSON string inside the JSON reply, hence the escaped quotes.
        String answer = "{\"resultCode\":200,\"message\":\"\",\"data\":\"{\\\"versionCode\\\":108,\\\"versionName\\\":\\\"1.0.8\\\"}\"}";
        // The try-with-resources block closes the one-off host even if an assertion fails.
        try (NetHost host = new NetHost(200, JSON.toJSONString(seal.invoke(null, answer)))) {
            HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idle(1500);
            // The new version name shows up in the cache only after the reply has been handled.
            waitUntil(() -> PrefsHelper.getString(app, "self_update_info", "").contains("1.0.8"));
            // A short extra idle gives any pop that would follow the caching time to start before
            // the null check.
            idle(100);
            assertNull(shadowOf(fresh).getNextStartedActivity());
        }
        // Points the network back at the shared test server so later tests are not routed to the
        // closed host.
        NetHost.proxyTo(server.port());
    }

    /**
     * Builds a fresh home screen, lets the startup delay pass, then polls until it starts a screen
     * and returns that intent.
     */
    private static Intent startupScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1500);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Checks that the intent opens PopActivity with this type; a missing type extra reads as 0.
     */
    static void assertPop(Intent intent, int type) {
        assertEquals(PopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
    }

    private static TextView tabText(SmartTabLayout tabs, int i) {
        return tabs.getTabAt(i).findViewById(R.id.tab_text);
    }
}
