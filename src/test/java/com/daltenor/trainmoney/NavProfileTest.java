/*
 * Drives the home screen's me tab through user states with Robolectric and checks what it shows
 * and which screen each entry opens. The first test sets the state through UserSession and then
 * posts a TaskCode on the default EventBus so the tab reads it again. It reads labels and click
 * targets through the text and opens helpers. The second test detaches and re-attaches the profile
 * fragment before posting, so the check runs against a newly built view.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.ui.activity.H5Activity;
import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.UserCenterActivity;
import com.daltenor.trainmoney.ui.fragment.ProfileFragment;
import com.daltenor.trainmoney.util.UserSession;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NavProfileTest extends AppTestBase {

    // The me tab shows tourist (0), account (1), logged out (2) and nothing yet (3) apart, with gold and money; entries go by state.
    @Test
    public void profileFollowsUserState() {
        UserSession s = UserSession.getInstance();
        // With 12345 gold and exchange 10000 the money label reads 1.23: 12345 / 10000 is 1.2345,
        // cut (not rounded) to two decimals.
        String reg = "{\"userid\":7,\"userName\":\"跑者\",\"userCode\":\"NAV777\",\"userGoldCoin\":12345,\"exchange\":10000}";
        s.updateRegister(reg);
        // Spends the one true answer shouldRequest gives per ten minutes (see NavSessionTest), so
        // a call made while the home screen is set up answers false.
        s.shouldRequest();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((SmartTabLayout) home.findViewById(R.id.viewpagertab)).getTabAt(2).performClick();
        assertEquals("跑者", text(home, R.id.user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_invite_code).getVisibility());
        assertEquals("12345", text(home, R.id.myCoin));
        assertEquals("1.23", text(home, R.id.myCash));
        // In state 0 (registered only) the portrait opens the login screen, while the body opens
        // the web page screen.
        assertEquals(LoginActivity.class.getName(), opens(home, R.id.user_portrait));
        assertEquals(H5Activity.class.getName(), opens(home, R.id.user_body));

        s.loginFromJson(reg);
        // The assertions below rely on this event to make the tab read the new state 1.
        EventBus.getDefault().post(new TaskCode(200, 2004, null));
        assertEquals(View.GONE, home.findViewById(R.id.login).getVisibility());
        assertEquals("邀请码：NAV777", text(home, R.id.user_invite));
        assertEquals(UserCenterActivity.class.getName(), opens(home, R.id.user_portrait));

        s.setUserState(2);
        EventBus.getDefault().post(new TaskCode(200, 2003, null));
        assertEquals("未登录", text(home, R.id.user_name));
        assertEquals(View.GONE, home.findViewById(R.id.ll_invite_code).getVisibility());
        // Lets queued work run, so the login screen started after logging out is already in the
        // activity's started list.
        idle(500);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // In state 2 the body opens the login screen, where in state 0 it opened the web page
        // screen.
        assertEquals(LoginActivity.class.getName(), opens(home, R.id.user_body));

        s.setUserState(3);
        EventBus.getDefault().post(new TaskCode(100, 1006, null));
        assertEquals("游客", text(home, R.id.user_name));
    }

    // rule: the me tab's rebuilt view still follows session events
    @Test
    public void rebuiltProfileViewFollowsSession() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment me = null;
        // Keeps the last ProfileFragment found; if none is attached, me stays null and the detach
        // below throws.
        for (Fragment f : fm.getFragments()) {
            me = f instanceof ProfileFragment ? f : me;
        }
        // commitNow applies each change at once; the detach destroys the fragment's view and the
        // attach builds a new one, so the assertion reads the rebuilt view.
        fm.beginTransaction().detach(me).commitNow();
        fm.beginTransaction().attach(me).commitNow();
        UserSession.getInstance().setUserState(2);
        EventBus.getDefault().post(new TaskCode(100, 1006, null));
        assertEquals("未登录", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String opens(Activity a, int id) {
        return NavAccountTest.click(a, id).getComponent().getClassName();
    }
}
