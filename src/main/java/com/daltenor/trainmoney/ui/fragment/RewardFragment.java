/*
 * Builds a reward result screen from a JsReward passed in the fragment arguments. bindViews fills
 * the texts and then, if ads are enabled, waits for layout and loads one interaction express ad
 * sized to its container. A rendered ad goes through showExpressAd, while any load or render
 * failure, or ads being disabled, goes through showFallback. Both paths reveal the root layout and
 * start the rotation and the close countdown. onDestroyView stops the animator, timer and Lottie
 * view and releases the express ad.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.sdk.TTAdHelper;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.DensityUtil;
import com.daltenor.trainmoney.ui.activity.RewardActivity;
import com.daltenor.trainmoney.ui.view.RatioRelativeLayout;
import com.webframe.data.JsReward;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows a reward result with a rotating image, a close countdown and an optional native express
 * ad. When the reward allows doubling, a rewarded video is shown and, once the video reports the
 * reward verified, the reward is passed on to RewardActivity.
 */
public class RewardFragment extends Fragment implements View.OnClickListener{

    protected ImageView animImage;
    protected TextView closeButton;
    protected TextView titleView;
    protected TextView summaryView;
    protected TextView moneyView;
    protected TextView doubleButton;
    /**
     * Read in onCreate from the "reward" argument; bindViews uses it without a null check, so the
     * fragment must be created through newInstance.
     */
    protected JsReward reward;
    protected RatioRelativeLayout adLayout;
    /**
     * Kept so that onDestroyView can destroy the loaded express ad.
     */
    protected TTNativeExpressAd expressAd;
    protected TTRewardVideoAd rewardVideoAd;
    protected ObjectAnimator rotateAnimator;

    private LinearLayout rootLayout;
    private LottieAnimationView lottieView;
    private FrameLayout adFrame;

    /**
     * Disposed either when the countdown reaches zero or in onDestroyView, whichever comes first.
     */
    private Disposable countdownDisposable;
    /**
     * Seconds left before the close label becomes clickable; it drops by one on each timer tick.
     */
    private int countdown = 3;

    /**
     * Stores the reward under the same "reward" key that onCreate reads back.
     */
    public static RewardFragment newInstance(JsReward reward) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        args.putParcelable("reward", reward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reward = getArguments().getParcelable("reward");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reward, container, false);
    }

    /**
     * Each cleanup step checks for null or a running state, because with ads the animations start
     * only after an asynchronous render, so they may never have started.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * The close label gets no click listener here; startCountdown adds it only when the countdown
     * reaches zero.
     */
    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        animImage = (ImageView) view.findViewById(R.id.anim);
        closeButton = (TextView) view.findViewById(R.id.close);
        titleView = (TextView) view.findViewById(R.id.reward_title);
        summaryView = (TextView) view.findViewById(R.id.reward_summary);
        moneyView = (TextView) view.findViewById(R.id.reward_money);
        doubleButton = (TextView) view.findViewById(R.id.reward_double);
        adLayout = (RatioRelativeLayout) view.findViewById(R.id.rl_ad);
        lottieView = (LottieAnimationView) view.findViewById(R.id.lottie_view);

        titleView.setText(Html.fromHtml(reward.getTitle()));
        adFrame = (FrameLayout) view.findViewById(R.id.fl_root_ad);
        // An empty summary is removed from the layout with GONE, while an empty money text stays
        // INVISIBLE, so its space is kept.
        if (TextUtils.isEmpty(reward.getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(Html.fromHtml(reward.getSummary()));
        }
        // Only a doubling reward shows the button, labelled from the reward's button label and
        // wired to onClick.
        if (reward.isDouble()) {
            doubleButton.setText(reward.getBtnlabel());
            doubleButton.setOnClickListener(this);
        } else {
            doubleButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(reward.getMoney())) {
            moneyView.setVisibility(View.INVISIBLE);
        } else {
            moneyView.setText(Html.fromHtml(reward.getMoney()));
        }

        // Loading is posted to adLayout so it runs after layout, when getWidth and getHeight are
        // no longer zero and can size the ad slot.
        if (MyApp.isAdEnabled()) {
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadExpressAd(reward.getAdId());
                }
            });
        } else {
            // Without ads there is no rewarded video to double with, so the double flag is cleared
            // and the button hidden before the plain screen is shown.
            reward.setDouble(false);
            doubleButton.setVisibility(View.GONE);
            showFallback();
        }
    }

    @Override
    public void onClick(View v) {
        // Close only reaches this switch after the countdown sets the listener; the double button
        // loads the rewarded video with the reward's video ad id.
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.reward_double:
                loadRewardVideo(reward.getAdVideoId());
                break;
            default:
                break;
        }
    }

    /**
     * Rotates from 0 to 359 degrees rather than 360, so the last frame of a loop is not the same
     * as the first frame of the next. With a linear interpolator it turns at a steady speed, one
     * turn every 4000 ms, and repeats until onDestroyView cancels it.
     */
    private void startRotation(View view) {
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 359f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(4000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * Flowable.interval first emits one second after subscribing, and each value is moved to the
     * main thread so views can be changed. With countdown at 3, the label shows 2, then 1, then at
     * the third second it reaches 0. The timer is disposed, the text cleared, the close icon set
     * and the click listener attached.
     */
    private void startCountdown() {
        countdownDisposable = Flowable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long tick) throws Exception {
                        countdown--;
                        closeButton.setText(countdown + "");
                        if (countdown == 0) {
                            countdownDisposable.dispose();
                            closeButton.setText("");
                            closeButton.setBackgroundResource(R.drawable.ic_close);
                            closeButton.setOnClickListener(RewardFragment.this);
                        }
                    }
                });
    }

    /**
     * The accepted size is the container's pixel size converted by DensityUtil.pxToDp, less 8 on
     * each side. If the conversion gives 360 by 240, the slot asks for 352 by 232.
     */
    protected void loadExpressAd(String codeId) {

        int childWidth = adLayout.getWidth();
        int childHeight = adLayout.getHeight();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(
                        DensityUtil.pxToDp(getActivity(), childWidth) - 8,
                        DensityUtil.pxToDp(getActivity(), childHeight) - 8)
                .setImageAcceptedSize(900, 600)
                .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                .build();
        TTAdManager adManager = TTAdHelper.getAdManager();
        adManager.createAdNative(getActivity()).loadInteractionExpressAd(
                adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        showFallback();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // A null or empty ad list is handled like an error, so the screen is still
                        // revealed.
                        if (list == null || list.size() == 0) {
                            showFallback();
                            return;
                        }
                        // The listeners must be bound before render, because render reports its
                        // result through the interaction listener set in bindExpressAd.
                        expressAd = list.get(0);
                        bindExpressAd(expressAd);
                        expressAd.render();
                    }
                });
    }

    /**
     * Replaces whatever adFrame held with the rendered ad view, then reveals the screen like
     * showFallback, adding the Lottie animation at triple speed.
     */
    private void showExpressAd(View adView) {
        // The ad may answer after the view is gone; nothing is started on a dead view.
        if (getView() == null) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        adFrame.removeAllViews();
        adFrame.addView(adView);

        rootLayout.setVisibility(View.VISIBLE);
        startCountdown();
        startRotation(animImage);
        lottieView.setSpeed(3);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lottieView.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
    }

    /**
     * Reveals the screen without an ad; ad callbacks can arrive after onDestroyView, hence the
     * same dead-view check as in showExpressAd.
     */
    private void showFallback() {
        if (getView() == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        startCountdown();
        startRotation(animImage);
    }

    /**
     * Only render failure and render success act: they lead to showFallback and showExpressAd.
     * Click, show and dismiss events are ignored.
     */
    protected void bindExpressAd(TTNativeExpressAd nativeAd) {
        nativeAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showFallback();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showExpressAd(view);
            }

            @Override
            public void onAdDismiss() {

            }
        });
        // The download listener is attached only for download ads.
        if (nativeAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //可选，下载监听设置
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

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
        });
    }

    /**
     * Requests one vertical rewarded video for the given code id and shows a loading toast at
     * once. A load error only shows a failure toast and leaves the screen as it is. On load,
     * listeners are attached and the video is shown immediately.
     */
    protected void loadRewardVideo(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("111") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .build();
        Toast.makeText(getActivity(), getString(R.string.tip_reward_video_loading), Toast.LENGTH_SHORT).show();

        TTAdHelper.getAdManager().createAdNative(getActivity()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Toast.makeText(getActivity(), getString(R.string.tip_reward_video_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                rewardVideoAd = ttRewardVideoAd;
                // A new listener, and with it a new rewardVerified flag, is created for each
                // loaded video, so one video's verification never carries over to the next.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Set by onRewardVerify. The reward is passed on as doubled only when verified.
                    private boolean rewardVerified;

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the video without a verified reward does nothing, and the
                        // current screen with its double button stays.
                        if (!rewardVerified) {
                            return;
                        }
                        // The same reward object goes to RewardActivity under
                        // AppConstants.REWARD_EXTRA with state set to 1 and the double flag
                        // cleared. A RewardFragment built from it hides the double button.
                        Intent intent = new Intent(getActivity(), RewardActivity.class);
                        reward.setState(1);
                        reward.setDouble(false);
                        intent.putExtra(AppConstants.REWARD_EXTRA, reward);
                        startActivity(intent);
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Stores the verify result as reported; if it is called more than once,
                        // the last value decides what onAdClose does.
                        rewardVerified = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // The download listener only receives download progress events and does nothing
                // with them.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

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
                });
                //展示广告
                rewardVideoAd.showRewardVideoAd(getActivity());
                rewardVideoAd = null;
            }
        });
    }
}
