package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NavSessionTest extends AppTestBase {

    /** Drops the session singleton, as a new process would, so it is read again from the preferences. */
    static UserSession restart() throws Exception {
        // Depends on the static field being named instance. A rename breaks every test that
        // restarts the session.
        java.lang.reflect.Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return UserSession.getInstance();
    }

    // Rule: state 3 -> 0 on register, 1 on login (kept by later registers), 2 on logout (kept too); all kept across a restart.
    @Test
    public void userStatesAndRestart() throws Exception {
        UserSession s = UserSession.getInstance();
        String reg = "{\"userid\":5,\"userCode\":\"AB12\",\"isTel\":true}";
        // A session that was never registered starts at state 3.
        assertEquals(3, s.getUserState());
        assertFalse(s.isLoggedIn());
        s.updateRegister(reg);
        assertEquals(0, s.getUserState());
        assertTrue(s.isLoggedIn() && !s.isActive() && s.isPendingBind());
        s.loginFromJson(reg);
        assertEquals(1, s.getUserState());
        assertTrue(s.isActive() && !s.isPendingBind());
        s.updateRegister(reg);
        assertEquals(1, s.getUserState());
        s.setUserState(2);
        // Registering while logged out keeps state 2 and does not go back to 0.
        s.updateRegister(reg);
        assertEquals(2, s.getUserState());
        assertTrue(!s.isLoggedIn() && s.isPendingBind());
        s = restart();
        assertEquals(2, s.getUserState());
        assertEquals("AB12", s.getUserCode());
        assertTrue(s.isTelBound());
    }

    // Rule: shouldRequest says yes at most once per ten minutes.
    @Test
    public void shouldRequestOncePerTenMinutes() {
        UserSession s = UserSession.getInstance();
        assertTrue(s.shouldRequest());
        assertFalse(s.shouldRequest());
        Context app = RuntimeEnvironment.getApplication();
        // The last refresh is set 60 s short of ten minutes ago. That is still inside the window,
        // so the answer is no.
        PrefsHelper.putLong(app, "last_refresh_time", System.currentTimeMillis() - AppConstants.TEN_MINUTES_MS + 60000);
        assertFalse(s.shouldRequest());
        // Exactly ten minutes ago counts as expired, so the answer is yes once and then no again.
        PrefsHelper.putLong(app, "last_refresh_time", System.currentTimeMillis() - AppConstants.TEN_MINUTES_MS);
        assertTrue(s.shouldRequest());
        assertFalse(s.shouldRequest());
    }

    // Rule: money = gold / exchange, two decimals cut down; no exchange counts as 10000.
    @Test
    public void moneyIsGoldOverExchange() {
        UserSession s = UserSession.getInstance();
        // No exchange is given, so 10000 is used: 19999 / 10000 = 1.9999 shows as 1.99, not
        // rounded to 2.00.
        s.updateRegister("{\"userGoldCoin\":19999}");
        assertEquals("19999", s.getUserGoldCoinText());
        assertEquals("1.99", s.getUserMoneyText());
        // 19999 / 100 = 199.99.
        s.setExchange(100);
        assertEquals("199.99", s.getUserMoneyText());
    }
}
