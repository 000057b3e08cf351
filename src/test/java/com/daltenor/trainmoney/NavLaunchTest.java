/*
 * Tests for app launch: the manifest's launcher intent opens the splash screen, which registers
 * this device with the backend and moves on to home after about two seconds. The first test checks
 * what the splash stores along the way: the userid matching the server's record for the device id,
 * a user code and an oaID. The second turns the backend's ad switch on, lets one splash fetch the
 * config that enables ads, and then checks that the next splash shows an ad whose skip control
 * goes home.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.SplashActivity;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bridge.DeviceInfo;

public class NavLaunchTest extends AppTestBase {

    // The manifest's launcher opens the splash, which stores the device identifier, registers with the backend and opens home 2 s later.
    @Test
    public void launcherGoesThroughSplashToHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so a change of launcher activity fails
        // this test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // User state 0 marks that registration with the backend has finished.
        waitUntil(() -> UserSession.getInstance().getUserState() == 0);
        idle(2000);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The "-1" default parses cleanly, so a missing userid fails as a mismatch and not as a
        // parse error.
        assertEquals(server.useridOf(DeviceInfo.getAndroidId(app)), Integer.parseInt(PrefsHelper.getString(app, "userid", "-1")));
        assertFalse(UserSession.getInstance().getUserCode().isEmpty());
        assertFalse(PrefsHelper.getString(app, "oaID", "").isEmpty());
    }

    // Ad switch on: the config turns ads on, the next splash shows the ad and skipping it goes home.
    @Test
    public void adSwitchOnShowsSplashAdAndSkipGoesHome() {
        server.setAdSwitch(true);
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The first splash only has to fetch the config that turns ads on; it is destroyed so it
        // cannot start home itself.
        waitUntil(MyApp::isAdEnabled);
        first.destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup box = splash.findViewById(R.id.fl_container);
        waitUntil(() -> box.getChildCount() > 0);
        // Drains anything started so far, so the next intent read comes from the skip click.
        while (shadowOf(splash).getNextStartedActivity() != null) {
        }
        ((ViewGroup) box.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
