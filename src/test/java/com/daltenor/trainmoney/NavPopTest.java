/*
 * Tests for PopActivity, which picks a fragment by the int type extra (1 to 10) and finishes at
 * once for type 0. The tests click through the policy, permission, tip, novice red packet, app
 * update, invite code and reward pops. Each pop's results are checked by the screen it starts, by
 * what it stores in preferences or the session, and by the TaskCode events it posts on the default
 * EventBus, recorded as "code/progress" strings. Every pop is built from the same intent, carrying
 * an update of version 109 and a reward, so any type has its data.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.ui.activity.BindMobileActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.ui.fragment.AppUpdateFragment;
import com.daltenor.trainmoney.ui.fragment.DeviceTipFragment;
import com.daltenor.trainmoney.ui.fragment.GrantTipFragment;
import com.daltenor.trainmoney.ui.fragment.InviteCodeFragment;
import com.daltenor.trainmoney.ui.fragment.LoginConfirmFragment;
import com.daltenor.trainmoney.ui.fragment.NoviceFragment;
import com.daltenor.trainmoney.ui.fragment.NoviceHongbaoFragment;
import com.daltenor.trainmoney.ui.fragment.PolicyFragment;
import com.daltenor.trainmoney.ui.fragment.QueryBindMobileFragment;
import com.daltenor.trainmoney.ui.fragment.RemindFragment;
import com.daltenor.trainmoney.ui.fragment.RewardFragment;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NavPopTest extends AppTestBase {

    /** Records the TaskCode events the pops post, as "code/progress". */
    public static class Events {
        /**
         * Each entry is code and progress joined by a slash, such as "100/1003", in the order the
         * events were posted.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(TaskCode code) {
            seen.add(code.getCode() + "/" + code.getProgress());
        }
    }

    private final Events events = new Events();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void listen() {
        // Registering before each test and unregistering after keeps every test's list to its own
        // events and leaves no stale subscriber on the shared bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
    }

    // Each pop type shows its fragment; an unknown type closes at once.
    @Test
    public void popTypePicksFragment() {
        // The array index is the pop type; slot 0 is null because type 0 shows nothing and just
        // closes.
        Class<?>[] byType = {null, LoginConfirmFragment.class, InviteCodeFragment.class, GrantTipFragment.class,
                DeviceTipFragment.class, NoviceHongbaoFragment.class, QueryBindMobileFragment.class,
                AppUpdateFragment.class, RemindFragment.class, PolicyFragment.class, RewardFragment.class};
        for (int type = 1; type < byType.length; type++) {
            PopActivity pop = pop(type, false);
            assertEquals(byType[type], shown(pop).getClass());
            assertFalse(pop.isFinishing());
        }
        // Type 0 has no fragment, so the pop finishes at once.
        assertTrue(pop(0, false).isFinishing());
    }

    // Policy: disagree only warns; agree stores user_policy, then opens the permission pop, or with permissions closes and reports 1003.
    @Test
    public void policyAgree() {
        PopActivity pop = pop(9, false);
        // Disagree only shows a toast; the policy flag stays false and the pop stays open.
        pop.findViewById(R.id.disagree).performClick();
        assertEquals(pop.getString(R.string.policy_tip_disagree), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getBoolean(app, "user_policy", false));
        // Without permissions, agree opens the permission pop (3) and keeps the policy pop open,
        // with no event posted yet.
        Intent next = NavAccountTest.click(pop, R.id.agree);
        assertTrue(PrefsHelper.getBoolean(app, "user_policy", false));
        NavHomeTest.assertPop(next, 3);
        assertFalse(pop.isFinishing());
        assertTrue(events.seen.isEmpty());
        // Once permissions are granted, agree skips the permission pop, closes, and posts
        // 100/1003.
        shadowOf(app).grantPermissions(NavHomeTest.PERMISSIONS);
        pop = pop(9, false);
        pop.findViewById(R.id.agree).performClick();
        assertTrue(pop.isFinishing());
        assertEquals("[100/1003]", events.seen.toString());
    }

    // Grant tip's OK runs the permission request; answered (granted here) it closes the pop and reports 1003.
    @Test
    public void grantTipReportsWhenAnswered() {
        // Granting first means the request made by OK is answered straight away.
        shadowOf(app).grantPermissions(NavHomeTest.PERMISSIONS);
        PopActivity pop = pop(3, false);
        pop.findViewById(R.id.ok).performClick();
        waitUntil(pop::isFinishing);
        assertEquals("[100/1003]", events.seen.toString());
    }

    // Device tip goes to login (type 100); login confirm OK reports 300/3001, cancel reports nothing; query-bind opens bind mobile.
    @Test
    public void tipButtons() {
        PopActivity pop = pop(4, false);
        // The device tip's OK opens login with type 100 and closes the pop.
        Intent login = NavAccountTest.click(pop, R.id.ok);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(100, login.getIntExtra("type", 0));
        assertTrue(pop.isFinishing());
        pop = pop(1, false);
        // Cancel closes the login confirm pop without posting an event; OK below posts 300/3001.
        pop.findViewById(R.id.cancel).performClick();
        assertTrue(pop.isFinishing());
        assertTrue(events.seen.isEmpty());
        pop = pop(1, false);
        pop.findViewById(R.id.ok).performClick();
        assertTrue(pop.isFinishing());
        assertEquals("[300/3001]", events.seen.toString());
        pop = pop(6, false);
        assertEquals(BindMobileActivity.class.getName(), NavAccountTest.click(pop, R.id.bind).getComponent().getClassName());
        assertTrue(pop.isFinishing());
    }

    // Novice red packet: take swaps in the novice task, which claims the packet from the stand-in; start closes with 1004.
    @Test
    public void noviceHongbaoClaimsPacket() {
        // Fixing the device id lets server.useridOf find the account used for the claim.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "nav-novice-device");
        UserSession.getInstance().updateRegister("{\"userid\":1}");
        PopActivity pop = pop(5, false);
        // The take button swaps the novice fragment in; idle(1) lets that transaction run before
        // the fragment is checked.
        pop.findViewById(R.id.takeMoney).performClick();
        idle(1);
        assertEquals(NoviceFragment.class, shown(pop).getClass());
        // 200/2004 is posted once the packet claim has been handled.
        waitUntil(() -> events.seen.contains("200/2004"));
        int userid = server.useridOf("nav-novice-device");
        // The session's gold text must match the server's balance, 2000 after the claim.
        assertEquals(String.valueOf(server.goldOf(userid)), UserSession.getInstance().getUserGoldCoinText());
        assertEquals(2000, server.goldOf(userid));
        // Start closes the pop and posts 100/1004.
        pop.findViewById(R.id.start).performClick();
        assertTrue(pop.isFinishing());
        assertTrue(events.seen.contains("100/1004"));
    }

    // App update: a normal update offers update/cancel and cancel closes; a forced one shows only the force button.
    @Test
    public void appUpdateButtons() {
        PopActivity pop = pop(7, false);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_update).getVisibility());
        assertEquals("1. 修复已知问题", ((TextView) pop.findViewById(R.id.update_content)).getText().toString());
        pop.findViewById(R.id.cancelUpdate).performClick();
        assertTrue(pop.isFinishing());
        // With force true the update, cancel and close controls are all gone, leaving only the
        // force-update button.
        pop = pop(7, true);
        assertEquals(View.GONE, pop.findViewById(R.id.ll_update).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.ll_cancel).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.close).getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.forceUpdate).getVisibility());
    }

    // Invite code: a full code enables OK; the stand-in refuses an unknown code, shown as a toast, and the pop closes.
    @Test
    public void inviteCodeSubmits() {
        PopActivity pop = pop(2, false);
        View ok = pop.findViewById(R.id.ok);
        EditText code = pop.findViewById(R.id.edit_solid);
        code.setText("ZZZ");
        // Three characters leave OK disabled; six enable it.
        assertFalse(ok.isEnabled());
        code.setText("ZZZZZ1");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitUntil(pop::isFinishing);
        // The server's refusal message is shown as the toast, and the pop still closes.
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
    }

    // rule: a reward pop whose view is gone before its ad answers starts no rotation on the dead view
    @Test
    public void rewardAdAnsweringAfterViewGone() {
        // Ads must be on for the reward pop to request an ad at all.
        MyApp.setAdEnabled(true);
        // The activity is created, started and resumed but not yet made visible, so the views are
        // not attached and the ad request has not run.
        ActivityController<PopActivity> c = Robolectric.buildActivity(PopActivity.class, intent(10, false))
                .create().start().resume();
        Fragment reward = shown(c.get());
        View anim = reward.getView().findViewById(R.id.anim);
        // queued right behind the ad request, which runs once the view is attached
        reward.getView().findViewById(R.id.rl_ad).post(() ->
                c.get().getSupportFragmentManager().beginTransaction().detach(reward).commitNow());
        // Making the activity visible attaches the views, runs the ad request, and then the queued
        // detach.
        c.visible();
        idle(1500);
        // A rotation of 0 shows that no animation was started on the detached view.
        assertEquals(0f, anim.getRotation(), 0f);
    }

    private PopActivity pop(int type, boolean force) {
        return Robolectric.buildActivity(PopActivity.class, intent(type, force)).setup().get();
    }

    /**
     * Every pop gets the same extras: an update with version 109, its change text and the force
     * flag, plus a reward with a title.
     */
    private Intent intent(int type, boolean force) {
        CAppUpdate update = new CAppUpdate();
        update.setVersionCode(109);
        update.setVersionContent("1. 修复已知问题");
        update.setForce(force);
        JsReward reward = new JsReward();
        reward.setTitle("恭喜获得100金币");
        return new Intent(app, PopActivity.class).putExtra("type", type)
                .putExtra("data", update).putExtra("reward", reward);
    }

    /**
     * Returns the fragment currently in the pop's container, or null if there is none.
     */
    private static Fragment shown(PopActivity pop) {
        return pop.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}
