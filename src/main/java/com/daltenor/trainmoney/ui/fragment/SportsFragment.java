/*
 * Shows the home sports screen: a gold balance, a live-value wave with a take-coin button, three
 * random floating coins and a fourth live-value coin, all claimed through reportReward. Home data
 * comes from ApiClient.fetchActivityThree in refreshRunnable and goes to applyRefreshData, which
 * stores it in refreshData, saves the random coins to preferences and pops the unclaimed coins in.
 * A successful report updates UserSession and posts a TaskCode on EventBus. onMsgEvent and
 * onJsEvent react to those events and to video and doubling callbacks by redrawing totals or
 * scheduling another fetch. bindViews must run before setupViews, which wires the views it finds.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.data.model.CRefreshData;
import com.daltenor.trainmoney.data.model.CReportResult;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.EventTracker;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.ThreadUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.RewardVideoActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.webframe.data.JsEvent;
import com.webframe.data.JsResponse;
import com.webframe.data.JsReward;

import app.bridge.HttpClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are bound on each view creation; the timer, queued fetch, EventBus registration and
 * looping animators created for a view are released in onDestroyView.
 */
public class SportsFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private TextView myGoldText, howMoneyText;
    private ImageView shakeImage;
    private CardView enterTaskCard, hotAction1Card, hotAction2Card;
    private WaveLoadingView waveLoadingView;
    private TextView liveValueText, liveValueDesc, takeCoinButton;
    //三个随机金币
    private RelativeLayout randomCoin1Layout, randomCoin2Layout, randomCoin3Layout;
    /**
     * Slots 1 to 3 show entries 0 to 2 of the server's random coin list in showRandomCoin; slot 4
     * is filled from the vty data instead.
     */
    private TextView randomCoin1Number, randomCoin1Desc,
            randomCoin2Number, randomCoin2Desc,
            randomCoin3Number, randomCoin3Desc;
    //活跃值金币
    private RelativeLayout randomCoin4Layout;
    private TextView randomCoin4Number, randomCoin4Desc;

    /**
     * Coin list restored from preferences or last saved by saveRandomCoins; receiveRandomCoin
     * falls back to it when refreshData has no entry at the tapped index, for example before the
     * first fetch has returned.
     */
    List<CRefreshData.RandomCoins> randomCoins;

    /**
     * Never null in the shown code: it starts as a fresh model and is replaced only by a parsed,
     * non-null fetch result in applyRefreshData.
     */
    private CRefreshData refreshData = new CRefreshData();

    /**
     * Index of the last random coin tapped; a later doubling callback for randomCoinRid claims
     * this index again without the dialog.
     */
    private int currentCoinIndex = 0;

    /**
     * Reward ids handed to the reward dialog or video screen and compared with the JsEvent data in
     * onJsEvent, which uses them to tell which reward a callback belongs to.
     */
    private final String takeCoinRid = "take_coin";
    private final String randomCoinRid = "random_coin";
    private final String sportCoinRid = "sport_coin";


    private ObjectAnimator shakeAnimator;
    private ObjectAnimator coin1Animator;
    private ObjectAnimator coin2Animator;
    private ObjectAnimator coin3Animator;
    private ObjectAnimator coin4Animator;

    /**
     * Eight-second ticker that replays the shake; disposed and cleared in onDestroyView.
     */
    private Disposable timerDisposable;

    public SportsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates fragment_home; the views are looked up afterwards in bindViews.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * 请求了刷新或会话需要刷新时，重新拉取首页数据
     */
    private boolean refreshPending = false;
    /**
     * Fetches only when a refresh was asked for or the session wants one. The flag is cleared
     * before the call, so a request made during the fetch sets it again. Results are dropped when
     * the activity is gone or finishing, and only a 200 with parseable data updates the session
     * and the screen.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshPending || UserSession.getInstance().shouldRequest()) {
                refreshPending = false;
                ApiClient.fetchActivityThree(new ResponseCallback() {
                    @Override
                    public void onResult(JsResponse response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (response.getResultCode() == 200) {
                                CRefreshData data = JsonUtils.parseObjectAs(response.getData(), CRefreshData.class);
                                if (data != null) {
                                    // The session gets the new exchange and gold first, because
                                    // refreshGoldText reads the total back from UserSession.
                                    UserSession.getInstance().setExchange(data.getExchange());
                                    UserSession.getInstance().setUserGoldCoin(data.getUserGoldSum());
                                    refreshGoldText();
                                    applyRefreshData(data);
                                }
                            }
                        }
                    }
                });
            }

        }

    };

    @Override
    protected void onLazyLoad() {
        // Called from onViewCreated, setUserVisible and markVisible; setupViews runs only when the
        // base class's shouldLazyLoad allows it.
        if (shouldLazyLoad()) {
            setupViews();
        }
    }

    /**
     * 延迟加载初始化
     */
    private void setupViews() {

        // Only the fixed cards and texts get listeners here; random coins get theirs in pulseCoin
        // and the take-coin button in updateTakeCoinButton.
        enterTaskCard.setOnClickListener(this);
        howMoneyText.setOnClickListener(this);
        myGoldText.setOnClickListener(this);
        hotAction1Card.setOnClickListener(this);
        hotAction2Card.setOnClickListener(this);

        liveValueText.setText(String.valueOf(UserSession.getInstance().getUserVtySum()));
        myGoldText.setText(UserSession.getInstance().getUserGoldCoinText());

        // Starts the first shake together with its repeating timer.
        startShake(shakeImage);

        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeResources(R.color.color_blue);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refresh) {
                // The spinner is held for 1.5 s, then closed and a forced fetch queued; the fetch
                // result does not affect the spinner.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        scheduleRefresh();
                    }
                }, 1500);
            }
        });

        // Shows coins saved by an earlier run, so unclaimed ones appear before the network
        // answers.
        restoreRandomCoins();
    }

    /**
     * Setting the flag makes refreshRunnable fetch even when the session would not. Any queued
     * run, such as onResume's delayed one, is removed first so a single fetch starts.
     */
    private void scheduleRefresh() {
        refreshPending = true;
        ThreadUtils.cancelMainThreadTask(refreshRunnable);
        ThreadUtils.runOnMainThread(refreshRunnable);
    }

    private void restoreRandomCoins() {
        // A missing key gives null and shows nothing; a list that parses to null or to no entries
        // also shows nothing.
        String coinJson = PrefsHelper.getStringOrNull(getActivity(), AppConstants.RECORD_RANDOM_COIN_KEY);
        if (coinJson != null) {
            randomCoins = JsonUtils.parseList(coinJson, CRefreshData.RandomCoins.class);
            if (randomCoins != null && randomCoins.size() > 0) {
                showRandomCoins(randomCoins);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the queued fetch, the bus registration, the shake timer and the looping animators,
        // so none of them touches views of the destroyed layout.
        ThreadUtils.cancelMainThreadTask(refreshRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        cancelAnimations();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before registering and lazy setup, because event handlers and setupViews
        // write to these fields.
        bindViews(view);
        // Registered with each view, as onDestroyView unregisters with it.
        EventBus.getDefault().register(this);
        onLazyLoad();
    }

    private void bindViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        myGoldText = (TextView) view.findViewById(R.id.myGold);
        howMoneyText = (TextView) view.findViewById(R.id.howMoney);
        shakeImage = (ImageView) view.findViewById(R.id.sports_shake);
        enterTaskCard = (CardView) view.findViewById(R.id.enterTask);
        hotAction1Card = (CardView) view.findViewById(R.id.hot_action1);
        hotAction2Card = (CardView) view.findViewById(R.id.hot_action2);
        waveLoadingView = (WaveLoadingView) view.findViewById(R.id.waveLoadingView);
        liveValueText = (TextView) view.findViewById(R.id.liveValue);
        liveValueDesc = (TextView) view.findViewById(R.id.liveValue_desc);
        takeCoinButton = (TextView) view.findViewById(R.id.takeCoin);

        randomCoin1Layout = (RelativeLayout) view.findViewById(R.id.rl_random_coin1);
        randomCoin1Number = (TextView) view.findViewById(R.id.random_coin1_number);
        randomCoin1Desc = (TextView) view.findViewById(R.id.random_coin1_desc);

        randomCoin2Layout = (RelativeLayout) view.findViewById(R.id.rl_random_coin2);
        randomCoin2Number = (TextView) view.findViewById(R.id.random_coin2_number);
        randomCoin2Desc = (TextView) view.findViewById(R.id.random_coin2_desc);

        randomCoin3Layout = (RelativeLayout) view.findViewById(R.id.rl_random_coin3);
        randomCoin3Number = (TextView) view.findViewById(R.id.random_coin3_number);
        randomCoin3Desc = (TextView) view.findViewById(R.id.random_coin3_desc);


        randomCoin4Layout = (RelativeLayout) view.findViewById(R.id.rl_random_coin4);
        randomCoin4Number = (TextView) view.findViewById(R.id.random_coin4_number);
        randomCoin4Desc = (TextView) view.findViewById(R.id.random_coin4_desc);

        // One floating animator per coin, so hideCoin and cancelAnimations reach the running one.
        coin1Animator = ObjectAnimator.ofFloat(randomCoin1Layout, "TranslationY", 0, -28, 0);
        coin2Animator = ObjectAnimator.ofFloat(randomCoin2Layout, "TranslationY", 0, -28, 0);
        coin3Animator = ObjectAnimator.ofFloat(randomCoin3Layout, "TranslationY", 0, -28, 0);
        coin4Animator = ObjectAnimator.ofFloat(randomCoin4Layout, "TranslationY", 0, -28, 0);

        //隐藏
        randomCoin1Layout.setVisibility(View.INVISIBLE);
        randomCoin2Layout.setVisibility(View.INVISIBLE);
        randomCoin3Layout.setVisibility(View.INVISIBLE);
        randomCoin4Layout.setVisibility(View.INVISIBLE);
    }

    /**
     * 标记随机金币已领取并上报
     */
    private void receiveRandomCoin(int index, boolean showDialog) {
        // Prefers the freshly fetched list and falls back to the restored one; an index past both
        // lists does nothing. The chosen coin is marked received and the whole list saved before
        // the report is sent, so a later restore will not show it again.
        CRefreshData.RandomCoins coins;
        if (refreshData != null && refreshData.getThreeData() != null && refreshData.getThreeData().size() > index) {
            coins = refreshData.getThreeData().get(index);
            coins.setReceived(true);
            saveRandomCoins(refreshData.getThreeData());
        } else if (randomCoins != null && randomCoins.size() > index) {
            coins = randomCoins.get(index);
            coins.setReceived(true);
            saveRandomCoins(randomCoins);
        } else {
            return;
        }
        // With the dialog the coin's own type is reported; the doubling path (showDialog false)
        // reports type 109. Example: tapping slot 2 with a coin of 30 gold reports 30 with that
        // coin's type and opens a doubleable dialog tagged randomCoinRid.
        reportReward(coins.getUserGold(), showDialog ? coins.getType() : 109, showDialog, true, randomCoinRid);
    }



    //相关动画
    private void startShake(View view) {
        // Rocks 0 to 30 to 0 degrees over 2 s and plays twice (repeat count 1), so one shake lasts
        // 4 s.
        shakeAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 30, 0);
        shakeAnimator.setRepeatCount(1);
        shakeAnimator.setDuration(2000);
        shakeAnimator.start();

        // The first tick comes after 8 s and restarts the same animator on the main thread; with 4
        // s of shaking, the image rests about 4 s between shakes.
        timerDisposable = io.reactivex.Flowable.interval(8, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long tick) throws Exception {
                        if (shakeAnimator != null) {
                            shakeAnimator.start();
                        }
                    }
                });
    }

    /**
     * 晃动
     */
    private void startFloating(ObjectAnimator objectAnimator, View view) {
        // Cancelling first makes the loop restart from translation 0 instead of stacking on a
        // running one.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }
        // An infinite repeat count, so the 28 px bob loops until it is cancelled.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setDuration(2500);
        objectAnimator.start();
    }

    /**
     * 放大
     */
    private void pulseCoin(final ObjectAnimator objectAnimator, final View view) {
        // Grows the coin from 30% to full size over 1 s, then starts the endless float.
        // showRandomCoins calls it for every unclaimed coin, so each successful fetch replays the
        // pop-in.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1f)
        );
        animatorSet.start();
        // Visible and clickable from the start of the pop-in, not only when it ends.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(SportsFragment.this);
                // The float starts only after the scale-up has finished.
                startFloating(objectAnimator, view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 缩小
     */
    private void hideCoin(ObjectAnimator objectAnimator, final View view) {
        // Stops the float and shrinks the coin to zero over 0.5 s; the scale stays at 0 until the
        // next pulseCoin scales it up from 0.3.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }
        // A tap during the shrink must not claim the same coin again; pulseCoin sets it back.
        view.setOnClickListener(null);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
        );
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the layout space, so the other coins do not shift.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsEvent(JsEvent event) {
        int evt = event.getEvent();
        int param = event.getParam();
        String msg = event.getData();

        // Callbacks from the web or video layer. Double-reward callbacks report without the dialog
        // (showDialog false). The video callback for the sport coin shows it.
        if (evt == JsEvent.EVT_CALLBACK) {
            if (param == JsEvent.EVT_REWARD_DOUBLE) {
                // getGoldData() and getVtyData() are null until a refresh has succeeded; there is
                // nothing to report then.
                if (takeCoinRid.equals(msg) && refreshData.getGoldData() != null) {
                    // Doubling the take-coin reward reports the gold data's vty number again, with
                    // type 112, no dialog and no further doubling.
                    reportReward(refreshData.getGoldData().getVtyNum(), 112, false, false, takeCoinRid);
                } else if (randomCoinRid.equals(msg)) {
                    // Uses currentCoinIndex from the last tap: the coin is marked received again
                    // and reported with type 109.
                    receiveRandomCoin(currentCoinIndex, false);
                }
            } else if (param == JsEvent.EVT_REWARD_VIDEO) {
                if (sportCoinRid.equals(msg) && refreshData.getVtyData() != null) {
                    // When the video for the vty coin ends, it is reported with type 100 and the
                    // dialog, without doubling.
                    reportReward(refreshData.getVtyData().getVtyToGold(), 100, true, false, sportCoinRid);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(TaskCode event) {
        // The 2004 event posted by reportReward only redraws the gold text, so a claim does not
        // start another fetch. A code 100 event or progress 1006 skips the first block (unless
        // combined with a matched 200) and redraws both values and refetches.
        int code = event.getCode();
        int progress = event.getProgress();
        if (code == 200) {
            if (progress == 2004) {
                refreshGoldText();
            } else if (progress == 2005) {
                refreshLiveValue();
                scheduleRefresh();
            } else if (progress == 2001) {
                refreshLiveValue();
                refreshGoldText();
                scheduleRefresh();
            }
        }
        if (code == 100 || progress == 1006) {
            refreshLiveValue();
            refreshGoldText();
            scheduleRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces any queued fetch with one 2 s later; without refreshPending it
        // fetches only when the session asks for it.
        ThreadUtils.cancelMainThreadTask(refreshRunnable);
        ThreadUtils.runOnMainThreadDelayed(refreshRunnable, 2000);
    }

    private void refreshGoldText() {
        // Reads from UserSession, so callers update the session before calling it.
        myGoldText.setText(UserSession.getInstance().getUserGoldCoinText());
    }

    private void refreshLiveValue() {
        liveValueText.setText(String.valueOf(UserSession.getInstance().getUserVtySum()));
    }


    @Override
    public void onClick(final View v) {
        // Dispatches by view id; the coin and take-coin ids arrive only while their listeners are
        // set.
        switch (v.getId()) {
            case R.id.howMoney:
                openExplain();
                break;
            case R.id.myGold:
                openWallet();
                break;
            case R.id.enterTask:
                openMovement();
                break;
            case R.id.takeCoin:
                claimTakeCoin();
                break;
            case R.id.hot_action1:
                openDrawPage(0);
                break;
            case R.id.hot_action2:
                openDrawPage(1);
                break;
            case R.id.rl_random_coin1:
                claimRandomCoin1();
                break;
            case R.id.rl_random_coin2:
                claimRandomCoin2();
                break;
            case R.id.rl_random_coin3:
                claimRandomCoin3();
                break;
            case R.id.rl_random_coin4:
                claimRandomCoin4();
                break;
        }
    }

    /**
     * Does nothing before the first successful fetch or when offline; otherwise reports the vty
     * number with type 111 and a doubleable dialog for takeCoinRid.
     */
    private void claimTakeCoin() {
        if (refreshData == null || refreshData.getGoldData() == null) {
            return;
        }
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            return;
        }
        reportReward(refreshData.getGoldData().getVtyNum(), 111, true, true, takeCoinRid);
    }

    private void claimRandomCoin1() {
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            return;
        }
        // The coin shrinks and loses its listener before the report, so a second tap cannot claim
        // it twice.
        hideCoin(coin1Animator, randomCoin1Layout);
        receiveRandomCoin(0, true);
        // Remembered for a doubling callback that arrives later through onJsEvent.
        currentCoinIndex = 0;
        EventTracker.onEvent(getActivity(), "Home_clickMoney");
    }

    private void claimRandomCoin2() {
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            return;
        }
        hideCoin(coin2Animator, randomCoin2Layout);
        receiveRandomCoin(1, true);
        currentCoinIndex = 1;
        EventTracker.onEvent(getActivity(), "Home_clickMoney");
    }

    private void claimRandomCoin3() {
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            return;
        }
        hideCoin(coin3Animator, randomCoin3Layout);
        receiveRandomCoin(2, true);
        currentCoinIndex = 2;
        EventTracker.onEvent(getActivity(), "Home_clickMoney");
    }

    private void claimRandomCoin4() {
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            return;
        }
        hideCoin(coin4Animator, randomCoin4Layout);
        // When the user's vty number has reached gthd, the reward goes through the video screen,
        // and onJsEvent reports it when the EVT_REWARD_VIDEO callback arrives with sportCoinRid.
        // Below that value, the vty coin is reported at once with the dialog.
        if (refreshData.getVtyData().getUserVtyNum() >= refreshData.getVtyData().getGthd()) {
            JsReward reward = new JsReward();
            reward.setRid(sportCoinRid);
            Intent intent = new Intent(getActivity(), RewardVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppConstants.REWARD_EXTRA, reward);
            startActivity(intent);
        } else {
            reportReward(refreshData.getVtyData().getVtyToGold(), 100, true, false, sportCoinRid);
        }
    }

    private void openMovement() {
        // Opens the movement page without a login check, unlike openWallet and openDrawPage.
        ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.MOVEMENT_URL);
        EventTracker.onEvent(getActivity(), "Home_clickSport");
    }

    private void openWallet() {
        // A logged-out user is sent to the login screen instead of the wallet.
        if (UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.WALLET_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void openExplain() {
        ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.EXPLAIN_URL);
    }

    /**
     * List position decides the slot; showRandomCoin ignores entries past the third and leaves
     * received coins as they are.
     */
    private void showRandomCoins(List<CRefreshData.RandomCoins> randomCoinsList) {
        if (randomCoinsList == null) {
            return;
        }

        int index = 0;
        for (CRefreshData.RandomCoins coins : randomCoinsList) {
            showRandomCoin(index, coins);
            index++;
        }
    }

    @Override
    public void setUserVisible(boolean isvisible) {
        super.setUserVisible(isvisible);
        // Becoming visible leaves fullscreen and attempts the lazy setup.
        if (isvisible) {
            setFullscreen(false);
            onLazyLoad();
        }
    }

    @Override
    protected void markHidden() {
        super.markHidden();
    }

    @Override
    protected void markVisible() {
        super.markVisible();
        // Showing the fragment again attempts the lazy setup too.
        onLazyLoad();
    }

    private void cancelAnimations() {
        // The pop-in and shrink sets are not kept in fields, so only the shake and the four float
        // animators can be cancelled here.
        if (shakeAnimator != null && shakeAnimator.isRunning()) {
            shakeAnimator.cancel();
        }

        if (coin1Animator != null && coin1Animator.isRunning()) {
            coin1Animator.cancel();
        }
        if (coin2Animator != null && coin2Animator.isRunning()) {
            coin2Animator.cancel();
        }
        if (coin3Animator != null && coin3Animator.isRunning()) {
            coin3Animator.cancel();
        }
        if (coin4Animator != null && coin4Animator.isRunning()) {
            coin4Animator.cancel();
        }
    }

    /**
     * 保存金币
     */
    private void saveRandomCoins(List<CRefreshData.RandomCoins> randomCoins) {
        // Null or empty lists are neither kept nor written, so a fetch without coins leaves the
        // last saved list in place. Otherwise the list becomes randomCoins and is stored as JSON
        // under RECORD_RANDOM_COIN_KEY; any serialization or write error is swallowed.
        if (randomCoins == null || randomCoins.size() == 0) {
            return;
        }
        try {
            this.randomCoins = randomCoins;
            String coinJson = JsonUtils.toJson(randomCoins);
            PrefsHelper.putString(getActivity(), AppConstants.RECORD_RANDOM_COIN_KEY, coinJson);
        } catch (Exception e) {

        }
    }

    /**
     * 显示未领取的随机金币
     */
    private void showRandomCoin(int index, CRefreshData.RandomCoins coin) {
        // Index 0, 1 and 2 fill slots 1 to 3; other indexes and received coins change nothing.
        // Example: an unreceived coin with userGold 50 at index 1 shows "50" and its type name in
        // slot 2 and pops it in.
        if (index == 0) {
            if (!coin.isReceived()) {
                randomCoin1Number.setText(coin.getUserGold() + "");
                randomCoin1Desc.setText(coin.getTypeName());
                pulseCoin(coin1Animator, randomCoin1Layout);
            }
        } else if (index == 1) {
            if (!coin.isReceived()) {
                randomCoin2Number.setText(coin.getUserGold() + "");
                randomCoin2Desc.setText(coin.getTypeName());
                pulseCoin(coin2Animator, randomCoin2Layout);
            }
        } else if (index == 2) {
            if (!coin.isReceived()) {
                randomCoin3Number.setText(coin.getUserGold() + "");
                randomCoin3Desc.setText(coin.getTypeName());
                pulseCoin(coin3Animator, randomCoin3Layout);
            }
        }
    }

    /**
     * 领取金币的按钮状态刷新
     */
    private void updateTakeCoinButton(CRefreshData.GoldCoin goldCoin) {
        // A null gold coin leaves the button as it was. When isClick is true it gets the active
        // background, the take-coin label and a listener; otherwise it shows the continue label
        // and has no listener, so taps do nothing.
        if (goldCoin == null) {
            return;
        }
        liveValueDesc.setText(goldCoin.getTps());
        takeCoinButton.setBackgroundResource(goldCoin.isClick() ? R.drawable.ic_btn_wave_active_bg : R.drawable.ic_btn_wave_bg);
        takeCoinButton.setText(goldCoin.isClick() ? R.string.home_sport_take_coin : R.string.home_sport_continue);
        if (goldCoin.isClick()) {
            takeCoinButton.setOnClickListener(this);
        } else {
            takeCoinButton.setOnClickListener(null);
        }
    }

    /**
     * 更新每日普通活跃值领取金币
     */
    private void updateVtyButton(CRefreshData.VtyData vtyData) {
        // Coin 4 appears only when the vty data converts to more than 0 gold; at 0 or without data
        // it keeps its previous state.
        if (vtyData != null && vtyData.getVtyToGold() > 0) {
            randomCoin4Number.setText(vtyData.getVtyToGold() + "");
            pulseCoin(coin4Animator, randomCoin4Layout);
        }
    }

    private void openDrawPage(int page) {
        // Page 0 opens the draw page and any other value the activity page, both only when logged
        // in; each sends Home_clickDraw with its own label.
        if (UserSession.getInstance().isLoggedIn()) {
            if (page == 0) {
                ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.DRAW_URL);
                EventTracker.onEventWithOptionalLabel(getActivity(), "Home_clickDraw", "\u5e78\u8fd0\u5927\u62bd\u59561");
            } else {
                ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.ACTIVITY_URL);
                EventTracker.onEventWithOptionalLabel(getActivity(), "Home_clickDraw", "\u6d3b\u529b\u6311\u6218\u8d5b2");
            }

        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void applyRefreshData(CRefreshData data) {
        // The new coin list is saved before refreshData is replaced, then the random coins,
        // take-coin button and vty coin are redrawn from the new data.
        saveRandomCoins(data.getThreeData());

        refreshData = data;

        showRandomCoins(data.getThreeData());
        updateTakeCoinButton(data.getGoldData());
        updateVtyButton(data.getVtyData());

    }

    /**
     * Every successful report updates the session balance and broadcasts 2004. showDialog shows the
     * reward dialog, which offers doubling when doubleable. Gold data returned by the server replaces
     * the take-coin button state.
     */
    private void reportReward(int userGold, int type, final boolean showDialog, final boolean doubleable, final String rId) {
        // The dialog shows the userGold that was sent, not the server's total. Only result code
        // 500 shows the server message; other codes are ignored.
        ApiClient.reportGold(userGold, type, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (response.getResultCode() == 200) {
                        CReportResult result = JsonUtils.parseObjectAs(response
                                .getData(), CReportResult.class);
                        if (result != null) {
                            UserSession.getInstance().setExchange(result.getExchange());
                            UserSession.getInstance().setUserGoldCoin(result.getUserGoldSum());
                            EventBus.getDefault().post(new TaskCode(200, 2004, null));
                            if (showDialog) {
                                ActivityNavigator.openRewardDialog(getActivity(), userGold, doubleable, rId);
                            }
                            if (result.getData() != null && result.getData().getGoldData() != null) {
                                // Only the gold data part of refreshData is replaced; the coin
                                // lists and vty data stay as fetched.
                                refreshData.setGoldData(result.getData().getGoldData());
                                updateTakeCoinButton(refreshData.getGoldData());
                            }
                        }
                    } else if (response.getResultCode() == 500) {
                        AppUtils.showToast(getActivity(), response.getMessage());
                    }
                }
            }
        });
    }
}
