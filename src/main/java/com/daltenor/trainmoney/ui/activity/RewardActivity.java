/*
 * Shows a full-screen reward popup for the JsReward in the launching intent and tries to fill it
 * with an interaction express ad. populateReward fills in the texts and the double button. When
 * ads are enabled, it defers loadExpressAd until the ad container is laid out. A loaded ad is
 * wired by bindExpressAd and rendered. A successful render goes to showAdView, which starts the
 * animations and the close-button countdown and posts a reward callback on EventBus. Every failure
 * drops to showFallbackView, which makes close usable at once. The double button loads a rewarded
 * video. The reward, the held ad, the animator and the countdown are shared across onNewIntent
 * reruns, so each step resets what an earlier reward left behind.
 */
package com.daltenor.trainmoney.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.gyf.immersionbar.ImmersionBar;
import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.sdk.TTAdHelper;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.DensityUtil;
import com.daltenor.trainmoney.util.EventTracker;
import com.daltenor.trainmoney.ui.view.RatioRelativeLayout;
import com.webframe.data.JsEvent;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RewardActivity extends AppCompatActivity implements View.OnClickListener {
    protected TextView titleView, summaryView, moneyView, doubleButton, closeButton;
    protected ImageView animImage;
    private LottieAnimationView lottieView;
    private FrameLayout adFrame;
    private LinearLayout rootLayout;
    protected RatioRelativeLayout adContainer;

    protected JsReward reward;
    protected TTNativeExpressAd expressAd;
    protected TTRewardVideoAd rewardVideoAd;

    protected ObjectAnimator rotateAnimator;

    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * countdownRunnable can touch views directly.
     */
    private Handler handler = new Handler();
    private final int maxCountdown = 3;
    /**
     * Seconds shown on the close button before it becomes clickable. It is reset to maxCountdown
     * when a run starts and when it ends, so a later run starts again at 3.
     */
    private int countdown = maxCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();
        // Sizes the window to the display's full width and height, so the popup covers the screen
        // whatever window size the theme gives.
        Window window = getWindow();
        window.setTitle("");
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getHeight();
        window.setAttributes(layoutParams);
        reward = getIntent().getParcelableExtra(AppConstants.REWARD_EXTRA);
        // With no reward the activity finishes before initViews, because populateReward would
        // dereference both the reward and views that were never found.
        if (reward != null) {
            initViews();
            populateReward();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick so it cannot run after the activity is gone.
        handler.removeCallbacks(countdownRunnable);
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        // The ad held at destruction is released here; loadExpressAd releases any earlier one when
        // a new ad arrives.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {  }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stops the earlier reward's countdown before repopulating; startCountdown resets the
        // count to 3 for the next run.
        handler.removeCallbacks(countdownRunnable);
        reward = intent.getParcelableExtra(AppConstants.REWARD_EXTRA);
        // An intent without a reward leaves the current popup as it is.
        if (reward != null) {
            populateReward();
        }
    }

    /**
     * Summary, money and title carry HTML markup. An empty summary collapses (GONE), while an
     * empty money keeps its space (INVISIBLE); views hidden for an earlier reward are shown again.
     */
    private void populateReward() {
        titleView.setText(Html.fromHtml(reward.getTitle()));
        if (TextUtils.isEmpty(reward.getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(Html.fromHtml(reward.getSummary()));
            summaryView.setVisibility(View.VISIBLE);
        }
        if (reward.isDouble()) {
            doubleButton.setText(reward.getBtnlabel());
            // The listener is set and the button re-enabled each time, because a click on an
            // earlier reward disabled it.
            doubleButton.setOnClickListener(this);
            doubleButton.setEnabled(true);
            doubleButton.setVisibility(View.VISIBLE);
        } else {
            doubleButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(reward.getMoney())) {
            moneyView.setVisibility(View.INVISIBLE);
        } else {
            moneyView.setText(Html.fromHtml(reward.getMoney()));
            moneyView.setVisibility(View.VISIBLE);
        }
        // Close stays hidden until either showAdView starts the countdown or showFallbackView
        // makes it clickable.
        closeButton.setVisibility(View.INVISIBLE);
        if (MyApp.isAdEnabled()) {
            // post delays the load until after layout, so loadExpressAd reads the container's real
            // size instead of 0.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadExpressAd(reward.getAdId());
                }
            });
        } else {
            // With ads off, the double offer is cleared on the reward itself and the fallback
            // shows at once.
            reward.setDouble(false);
            doubleButton.setVisibility(View.GONE);
            showFallbackView();
        }
        // Tracked on every populate, so each new intent counts as another show.
        EventTracker.onEventWithOptionalLabel(this, "Reward_show", reward.getRid());
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        animImage = (ImageView) findViewById(R.id.anim);
        closeButton = (TextView) findViewById(R.id.close);
        titleView = (TextView) findViewById(R.id.reward_title);
        summaryView = (TextView) findViewById(R.id.reward_summary);
        moneyView = (TextView) findViewById(R.id.reward_money);
        doubleButton = (TextView) findViewById(R.id.reward_double);
        adContainer = (RatioRelativeLayout) findViewById(R.id.rl_ad);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_view);
        adFrame = (FrameLayout) findViewById(R.id.fl_root_ad);
    }

    // Counts down on the close button, then turns it into a clickable close icon
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from startCountdown: the first tick comes after 100 ms and shows "3", then "2"
            // and "1" at one-second steps. The fourth tick sees 0 and swaps in the close icon,
            // about 3.1 s after the start.
            if (countdown <= 0) {
                countdown = maxCountdown;
                closeButton.setText("");
                closeButton.setBackgroundResource(R.drawable.ic_close);
                closeButton.setOnClickListener(RewardActivity.this);
                return;
            }
            closeButton.setText(countdown + "");
            // The next tick is posted before the decrement, so it reads the lowered value.
            handler.postDelayed(this, 1000);
            countdown--;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reward_double:
                // Disabled so repeated taps cannot start several video loads; only populateReward
                // enables it again.
                doubleButton.setEnabled(false);
                loadRewardVideo(reward.getAdVideoId());
                EventTracker.onEventWithOptionalLabel(this, "Reward_clickDouble", reward.getRid());
                break;

            case R.id.close:
                // Reachable only after the countdown ends or the fallback has set this listener on
                // close.
                finish();
                break;
        }
    }

    private void showFallbackView() {
        // Used when ads are off, the ad request fails, no ad comes back or rendering fails. Close
        // works immediately, with no countdown, Lottie animation or reward event.
        rootLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText("");
        closeButton.setBackgroundResource(R.drawable.ic_close);
        closeButton.setOnClickListener(RewardActivity.this);
        startRotation(animImage);
    }

    private void startRotation(View view) {
        // Runs 0 to 359 rather than 360 so the repeat does not draw the same angle twice at the
        // seam. It turns once per 4 s, linearly, until cancelled, here on the next start or in
        // onDestroy.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(view,
                "rotation", 0, 359);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(4000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void startCountdown() {
        countdown = maxCountdown;
        // A close listener left from an earlier reward would make close usable before the count ends.
        closeButton.setOnClickListener(null);
        handler.postDelayed(countdownRunnable, 100);
    }

    private void showAdView(View ad) {
        adContainer.setVisibility(View.VISIBLE);
        // Clears the frame first so an ad rendered for a later reward replaces the old one instead
        // of stacking on it.
        adFrame.removeAllViews();
        adFrame.addView(ad);

        rootLayout.setVisibility(View.VISIBLE);

        startRotation(animImage);

        lottieView.setSpeed(2.5F);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lottieView.setVisibility(View.VISIBLE);
        lottieView.playAnimation();

        closeButton.setVisibility(View.VISIBLE);
        // The circle background carries the countdown digits until countdownRunnable swaps it for
        // the close icon.
        closeButton.setBackgroundResource(R.drawable.ic_circle_bg);

        startCountdown();

        // The reward callback is posted only on this rendered-ad path; the fallback path posts
        // none.
        EventBus.getDefault().post(
                new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD, reward.getRid()));
    }

    protected void loadExpressAd(String codeId) {
        int adWidth = adContainer.getWidth();
        int adHeight = adContainer.getHeight();

        // The accepted size is the container size in dp minus 8 in each dimension. For example, if
        // pxToDp gives 360 and 200, the SDK is asked for 352 by 192.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtil.pxToDp(this, adWidth) - 8, DensityUtil.pxToDp(this, adHeight) - 8)
                .setImageAcceptedSize(900, 600)
                .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                .build();

        TTAdNative adNative = TTAdHelper.getAdManager().createAdNative(this);
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed request shows the fallback rather than leaving the popup with hidden
                // close and empty ad area.
                showFallbackView();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    showFallbackView();
                    return;
                }

                // Only the first ad is used, since one was requested. The listener is bound before
                // render() so the render result reaches onRenderSuccess or onRenderFail. An ad
                // held from an earlier reward is destroyed first.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = ads.get(0);
                bindExpressAd(expressAd);
                expressAd.render();
            }
        });
    }

    protected void bindExpressAd(TTNativeExpressAd ad) {
        // The render outcome alone decides between showAdView and the fallback; click, show and
        // dismiss take no action.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showFallbackView();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showAdView(view);
            }

            @Override
            public void onAdDismiss() {
            }
        });
        // A download listener is attached only for ads whose interaction type is an app download.
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
    }

    protected void loadRewardVideo(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("111") //视频激励奖励的名称
                .setRewardAmount(1) //给用户的奖励数量
                .setUserID("") //用户id
                .setOrientation(TTAdConstant.VERTICAL) //设置期望视频播放的方向，为TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                .build();
        // A fresh ad loader per request, bound to this activity.
        final TTAdNative ttAdNative = TTAdHelper.getAdManager().createAdNative(this);

        Toast.makeText(this, getString(R.string.tip_reward_video_loading), Toast.LENGTH_SHORT).show();
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed video load finishes the whole popup, not just the double attempt.
                Toast.makeText(RewardActivity.this, getString(R.string.tip_reward_video_fail), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Per-listener flag, false until the SDK reports verification, so each video
                    // is judged on its own.
                    private boolean rewardVerified;

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // The double-reward event needs a verified reward; tracking and finish
                        // happen on every close.
                        if (rewardVerified) {
                            EventBus.getDefault().post(
                                    new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD_DOUBLE, reward.getRid()));
                        }
                        EventTracker.onEventWithOptionalLabel(RewardActivity.this, "Reward_Finish", reward.getRid());
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        rewardVerified = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                //设置下载监听
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }

                    @Override
                    public void onIdle() {

                    }
                });
                rewardVideoAd.showRewardVideoAd(RewardActivity.this);
                // The field is cleared right after show, so the ad is not kept past this call.
                rewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }
}
