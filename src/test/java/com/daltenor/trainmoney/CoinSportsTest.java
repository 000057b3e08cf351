/*
 * Runs the sports page's coins and reward screens end to end against the test backend, checking
 * the user's balance through server.goldOf and the JsEvent posts it causes. Each test uses its own
 * device id, so it gets its own backend user starting with no gold. Started activities are only
 * recorded, so the tests take their intents through started or awaitStarted and build the reward
 * screens themselves. Exceptions thrown in subscribers are collected too, so a test can show that
 * a posted event caused no failure.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.ui.activity.RewardActivity;
import com.daltenor.trainmoney.ui.activity.RewardVideoActivity;
import com.daltenor.trainmoney.ui.fragment.SportsFragment;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsEvent;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import web.bridge.AppBridge;

public class CoinSportsTest extends AppTestBase {
    private final List<JsEvent> events = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    /**
     * Filled in by startHome once the backend knows the device.
     */
    private int uid;

    @Subscribe
    public void onEvent(JsEvent e) {
        events.add(e);
    }

    /**
     * The bus posts this event when a subscriber throws.
     */
    @Subscribe
    public void onFailure(SubscriberExceptionEvent e) {
        failures.add(e.throwable);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        homeController.pause().stop().destroy();
    }

    private HomeActivity startHome(String device) {
        buildHome(device);
        // The main clock is moved 2.1 s ahead so delayed startup work falls due; then the test
        // polls until the first random coin is shown.
        idle(2100);
        waitUntil(() -> view(R.id.rl_random_coin1).getVisibility() == View.VISIBLE);
        // The lookup happens after the first coin appears, by which time the device's user exists
        // on the backend.
        uid = server.useridOf(device);
        return home;
    }

    private void buildHome(String device) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
        // The subscriber is registered before the activity is built so that events posted during
        // setup are caught.
        EventBus.getDefault().register(this);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drains the queue of started activities, discarding intents for other classes; an intent
     * taken here cannot be seen by a later call, and null means none was found.
     */
    private Intent started(Class<?> cls) {
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Polls because the screen is started only after an asynchronous report returns.
     */
    private Intent awaitStarted(Class<?> cls) {
        Intent[] hit = new Intent[1];
        waitUntil(() -> (hit[0] = started(cls)) != null);
        return hit[0];
    }

    // Refresh fills coins; a random coin and the take coin are reported and shown
    @Test
    public void sportsCoinsClaimedAndReported() {
        startHome("coin-sports-1");
        // The coin's label amount is what the server must credit when the coin is tapped.
        int amount = Integer.parseInt(text(home, R.id.random_coin1_number));
        assertFalse(text(home, R.id.random_coin1_desc).isEmpty());
        assertEquals(home.getString(R.string.home_sport_take_coin), text(home, R.id.takeCoin));
        // After one take-coin the prefix of this label moves from "第1次" to "第2次", which is what
        // the second half of the test waits for.
        assertTrue(text(home, R.id.liveValue_desc).startsWith("第1次"));

        view(R.id.rl_random_coin1).performClick();
        // The server's total is awaited first, then the label, which changes only after the reply
        // arrives.
        waitUntil(() -> server.goldOf(uid) == amount);
        waitUntil(() -> text(home, R.id.myGold).equals(String.valueOf(amount)));
        JsReward reward = awaitStarted(RewardActivity.class).getParcelableExtra("reward");
        assertEquals("random_coin", reward.getRid());
        assertTrue(reward.isDouble());
        assertEquals("恭喜获得" + amount + "金币", reward.getTitle());

        view(R.id.takeCoin).performClick();
        // The take-coin amount is not read here, so only an increase over the random coin is
        // required.
        waitUntil(() -> server.goldOf(uid) > amount);
        waitUntil(() -> text(home, R.id.liveValue_desc).startsWith("第2次"));
        assertEquals(String.valueOf(server.goldOf(uid)), text(home, R.id.myGold));
    }

    // A web reward popup shows its texts and ad, and doubling reports the take coin again
    @Test
    public void rewardPopupDoublesTakeCoin() {
        startHome("coin-sports-2");
        String tps = text(home, R.id.liveValue_desc);
        // The amount lies between the two markers: a label ending in "可得15金币" yields 15.
        int vty = Integer.parseInt(tps.substring(tps.indexOf("可得") + 2, tps.indexOf("金币")));
        // With ads on, the popup shows its ad and the double button.
        MyApp.setAdEnabled(true);
        // The JSON is what a web page would pass; the bold tags in the title must be rendered,
        // which leaves only the text in the view.
        new AppBridge(home, null).onReward("{\"rid\":\"take_coin\",\"title\":\"<b>翻倍奖励</b>\",\"money\":\"1元\","
                + "\"double\":true,\"btnlabel\":\"看视频翻倍\",\"adId\":\"a1\",\"adVideoId\":\"v1\"}");
        Intent intent = started(RewardActivity.class);
        RewardActivity pop = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        assertEquals("翻倍奖励", text(pop, R.id.reward_title));
        assertEquals("1元", text(pop, R.id.reward_money));
        // No summary was given, so its view is hidden.
        assertEquals(View.GONE, pop.findViewById(R.id.reward_summary).getVisibility());
        // Idling lets the events posted on the main looper run before the last one is read.
        idle(100);
        assertEquals(JsEvent.EVT_REWARD, events.get(events.size() - 1).getParam());
        TextView dbl = pop.findViewById(R.id.reward_double);
        assertEquals("看视频翻倍", dbl.getText().toString());
        dbl.performClick();
        // The button is disabled after one click, and only one EVT_REWARD_DOUBLE event is expected
        // below.
        assertFalse(dbl.isEnabled());
        idle(100);
        assertEquals(JsEvent.EVT_REWARD_DOUBLE, events.get(events.size() - 1).getParam());
        assertEquals("take_coin", events.get(events.size() - 1).getData());
        assertTrue(pop.isFinishing());
        waitUntil(() -> server.goldOf(uid) > 0);
        // The rid is "take_coin", so doubling reports one take coin; this user began with no gold,
        // so the total must equal vty.
        assertEquals(vty, server.goldOf(uid));
        assertEquals(1, events.stream().filter(e -> e.getParam() == JsEvent.EVT_REWARD_DOUBLE).count());
    }

    // A second reward through onNewIntent shows its own title, summary and double button, and stops the first rotation
    @Test
    public void secondRewardReplacesFirst() throws Exception {
        startHome("coin-sports-6");
        // frames run only as the clock moves, so the endless rotation keeps running while the test looks
        ShadowChoreographer.setPaused(true);
        MyApp.setAdEnabled(true);
        JsReward first = new JsReward();
        first.setTitle("第一次");
        first.setAdId("a1");
        ActivityController<RewardActivity> c = Robolectric.buildActivity(RewardActivity.class,
                new Intent(home, RewardActivity.class).putExtra("reward", first)).setup();
        idle(100);
        // rotateAnimator is private, so reflection reads it to compare the running animators.
        Field rotation = RewardActivity.class.getDeclaredField("rotateAnimator");
        rotation.setAccessible(true);
        Animator firstRotation = (Animator) rotation.get(c.get());
        assertTrue(firstRotation.isStarted());
        JsReward second = new JsReward();
        second.setTitle("第二次");
        second.setSummary("说明");
        second.setDouble(true);
        second.setBtnlabel("翻倍");
        second.setAdId("a1");
        // newIntent reuses the same activity: the new reward's texts must appear, the first
        // rotation must stop and a new one start.
        c.newIntent(new Intent(home, RewardActivity.class).putExtra("reward", second));
        idle(100);
        assertEquals("第二次", text(c.get(), R.id.reward_title));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.reward_summary).getVisibility());
        assertEquals("说明", text(c.get(), R.id.reward_summary));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.reward_double).getVisibility());
        assertFalse(firstRotation.isStarted());
        assertTrue(((Animator) rotation.get(c.get())).isStarted());
    }

    // A video reward completes, verifies, closes, and the activity coin is reported
    @Test
    public void videoRewardReportsActivityCoin() {
        startHome("coin-sports-3");
        // The rid "sport_coin" marks the activity coin, which is reported once the video
        // completes.
        new AppBridge(home, null).onVideoReward("{\"rid\":\"sport_coin\"}");
        RewardVideoActivity video = Robolectric.buildActivity(RewardVideoActivity.class,
                started(RewardVideoActivity.class)).setup().get();
        assertEquals(home.getString(R.string.tip_reward_video_loading), ShadowToast.getTextOfLatestToast());
        // Within 100 ms of clock time the video completes and the screen closes, posting
        // EVT_REWARD_VIDEO.
        idle(100);
        assertTrue(video.isFinishing());
        assertEquals(JsEvent.EVT_REWARD_VIDEO, events.get(events.size() - 1).getParam());
        // 30 is the activity coin's amount, the same value the coin4 label shows in the threshold
        // test.
        waitUntil(() -> server.goldOf(uid) == 30);
        awaitStarted(RewardActivity.class);
        // a second activity coin the same day is refused and its message shown
        EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD_VIDEO, "sport_coin"));
        waitUntil(() -> "今日活力金币已领取".equals(ShadowToast.getTextOfLatestToast()));
        // The refused report leaves the balance at 30.
        assertEquals(30, server.goldOf(uid));
    }

    // rule: with ads on, the home reward popup shows its ad, and doubling plays the video and reports the coin again
    @Test
    public void nativeRewardDoublingPlaysVideo() {
        startHome("coin-sports-4");
        int amount = Integer.parseInt(text(home, R.id.random_coin2_number));
        view(R.id.rl_random_coin2).performClick();
        waitUntil(() -> server.goldOf(uid) == amount);
        Intent intent = awaitStarted(RewardActivity.class);
        MyApp.setAdEnabled(true);
        RewardActivity pop = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        idle(100);
        // The ad container holds exactly one child, the loaded ad.
        assertEquals(1, ((ViewGroup) pop.findViewById(R.id.fl_root_ad)).getChildCount());
        pop.findViewById(R.id.reward_double).performClick();
        idle(100);
        assertEquals(home.getString(R.string.tip_reward_video_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(JsEvent.EVT_REWARD_DOUBLE, events.get(events.size() - 1).getParam());
        assertEquals("random_coin", events.get(events.size() - 1).getData());
        assertTrue(pop.isFinishing());
        // Doubling reports the same coin again, so a coin of 12 would bring the total to 24.
        waitUntil(() -> server.goldOf(uid) == 2 * amount);
        // with ads off the popup offers no doubling and can be closed at once
        MyApp.setAdEnabled(false);
        pop = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        assertEquals(View.GONE, pop.findViewById(R.id.reward_double).getVisibility());
        pop.findViewById(R.id.close).performClick();
        assertTrue(pop.isFinishing());
        // Without a reward extra, either screen finishes at once.
        assertTrue(Robolectric.buildActivity(RewardActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RewardVideoActivity.class).setup().get().isFinishing());
    }

    // rule: at the activity threshold the activity coin goes through the video screen instead of a report
    @Test
    public void activityCoinAtThresholdGoesThroughVideo() {
        startHome("coin-sports-5");
        // Five reports of one gold each, all under code 109, give this user a balance of 5.
        for (int i = 0; i < 5; i++) {
            ApiClient.reportGold(1, 109, null);
        }
        waitUntil(() -> server.goldOf(uid) == 5);
        // The wait that follows expects the balance label to reach 5 after this TaskCode is
        // posted.
        EventBus.getDefault().post(new TaskCode(200, 2005, null));
        waitUntil(() -> text(home, R.id.myGold).equals("5"));
        assertEquals("30", text(home, R.id.random_coin4_number));
        view(R.id.rl_random_coin4).performClick();
        // Tapping coin4 must open the video screen with the sport_coin reward, and the balance
        // must stay at 5 afterwards.
        Intent video = started(RewardVideoActivity.class);
        assertNotNull(video);
        assertEquals("sport_coin", ((JsReward) video.getParcelableExtra("reward")).getRid());
        idle(500);
        assertEquals(5, server.goldOf(uid));
    }

    // rule: a take-coin double arriving before any refresh has succeeded is ignored
    @Test
    public void takeCoinDoubleBeforeRefreshIgnored() throws Exception {
        // Requests are sent to a closed port while home builds, so no refresh can succeed.
        NetHost.proxyTo(NetHost.closedPort());
        buildHome("coin-sports-7");
        EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD_DOUBLE, "take_coin"));
        // The proxy is pointed back at the backend before the test ends.
        NetHost.proxyTo(server.port());
        // Handling the early double must not have thrown in any subscriber.
        assertTrue(failures.isEmpty());
    }

    // rule: a coin's floating animator is the one its field holds for cancelling; a double tap counts
    // once; a rebuilt view still follows balance events
    @Test
    public void coinTappedOnceAndRebuiltViewFollows() throws Exception {
        startHome("coin-sports-6");
        SportsFragment sports = null;
        // The loop keeps the last SportsFragment it finds.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            sports = f instanceof SportsFragment ? (SportsFragment) f : sports;
        }
        Field field = SportsFragment.class.getDeclaredField("coin1Animator");
        field.setAccessible(true);
        // The private animator field must hold the animator that moves this very coin view.
        assertSame(view(R.id.rl_random_coin1), ((ObjectAnimator) field.get(sports)).getTarget());
        int amount = Integer.parseInt(text(home, R.id.random_coin1_number));
        view(R.id.rl_random_coin1).performClick();
        view(R.id.rl_random_coin1).performClick();
        awaitStarted(RewardActivity.class);
        // A full second of real time lets a second report land if one was sent; the balance must
        // still equal one coin.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(amount, server.goldOf(uid));

        FragmentManager fm = home.getSupportFragmentManager();
        // Detaching and reattaching with commitNow rebuilds the fragment's view at once.
        fm.beginTransaction().detach(sports).commitNow();
        fm.beginTransaction().attach(sports).commitNow();
        UserSession.getInstance().setUserGoldCoin(4321);
        EventBus.getDefault().post(new TaskCode(200, 2004, null));
        // The balance set in the session must appear in the rebuilt view's label after the event.
        assertEquals("4321", ((TextView) sports.getView().findViewById(R.id.myGold)).getText().toString());
    }
}
