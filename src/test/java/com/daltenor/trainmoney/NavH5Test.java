/*
 * Tests for the web-page screens: H5Activity, which hosts a WebView inside a fragment and is
 * opened through ActivityNavigator.openH5, and H5LocalActivity, which shows bundled asset pages.
 * The tests check the loaded address, whether the title bar shows, that back closes the screen,
 * and that a page fragment whose view is rebuilt still turns app events into JavaScript calls. The
 * WebView under test is found by a depth-first search of the view tree, and Robolectric's WebView
 * shadow reports the last URL loaded and the last script evaluated.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltenor.trainmoney.data.model.CWebParam;
import com.daltenor.trainmoney.ui.activity.H5Activity;
import com.daltenor.trainmoney.ui.activity.H5LocalActivity;
import com.daltenor.trainmoney.ui.activity.SettingsActivity;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.webframe.data.JsEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavH5Test extends AppTestBase {

    /**
     * The address has a hash route, which must reach the WebView unchanged.
     */
    private static final String PAGE = "http://h5.example/app/#/health";

    // openH5 as the app calls it -> H5Activity whose H5Fragment WebView loads the address (it lands in CWebParam.url); back closes.
    @Test
    public void openH5LoadsPageAndBackCloses() {
        Activity from = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the second argument true the page opens full screen (fullscreen "1") with the title
        // bar hidden; the false call further down shows the bar.
        ActivityNavigator.openH5(from, true, true, "", PAGE);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        CWebParam param = intent.getParcelableExtra("h5query");
        assertEquals(PAGE, param.getUrl());
        assertEquals("1", param.getFullscreen());
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // The WebView lives inside the fragment, so it is searched for from the window's decor
        // view.
        assertEquals(PAGE, shadowOf(webView(h5.getWindow().getDecorView())).getLastLoadedUrl());
        assertEquals(View.GONE, h5.findViewById(R.id.rl_layout_title).getVisibility());
        // A full back press is sent, key down and then key up.
        h5.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h5.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(h5.isFinishing());

        ActivityNavigator.openH5(from, false, true, "", PAGE);
        h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, h5.findViewById(R.id.rl_layout_title).getVisibility());
        h5.findViewById(R.id.action_back).performClick();
        assertTrue(h5.isFinishing());
    }

    // rule: a rebuilt page view still gets the app's events
    @Test
    public void rebuiltPageGetsEvents() {
        Activity from = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActivityNavigator.openH5(from, true, true, "", PAGE);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        FragmentManager fm = h5.getSupportFragmentManager();
        Fragment page = fm.findFragmentById(R.id.fl_container);
        // Detaching and then attaching destroys the fragment's view and creates a new one, so the
        // event below must reach the new WebView and not the old one.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        EventBus.getDefault().post(new JsEvent(JsEvent.EVT_REFRESH, 0, null));
        // A refresh event must come out as the page's onRefresh() JavaScript call.
        assertEquals("onRefresh()", shadowOf(webView(page.getView())).getLastEvaluatedJavascript());
    }

    // The user agreement opens H5LocalActivity with its title and the bundled asset page; back closes.
    @Test
    public void localPageShowsAssetWithTitle() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = NavAccountTest.click(settings, R.id.user_agreement);
        H5LocalActivity local = Robolectric.buildActivity(H5LocalActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) local.findViewById(R.id.page_title)).getText().toString());
        assertEquals("file:///android_asset/userAgreement.html", shadowOf((WebView) local.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset proves the page is really bundled; a missing file throws an
        // IOException and fails the test.
        local.getAssets().open("userAgreement.html").close();
        local.findViewById(R.id.action_back).performClick();
        assertTrue(local.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
