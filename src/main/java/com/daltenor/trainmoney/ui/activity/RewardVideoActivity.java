/*
 * Loads and shows one rewarded video for the JsReward in the launch intent, with no content of its
 * own. onCreate picks the video code id, starts loadRewardVideo and tracks the show. A load error
 * shows a toast and finishes. Closing the video also finishes, and posts an EVT_REWARD_VIDEO event
 * on EventBus only when the SDK verified the reward. The flow matches the double-reward video in
 * RewardActivity, but reports a video reward instead of a doubled one.
 */
package com.daltenor.trainmoney.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.sdk.TTAdHelper;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.EventTracker;
import com.webframe.data.JsEvent;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;

public class RewardVideoActivity extends BaseActivity {

    protected TTRewardVideoAd rewardVideoAd;
    /**
     * Set in onCreate; the close listener reads its rid long after the load started.
     */
    JsReward reward;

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
        // A new ad loader per call, bound to this activity.
        final TTAdNative ttAdNative = TTAdHelper.getAdManager().createAdNative(this);

        Toast.makeText(this, getString(R.string.tip_reward_video_loading), Toast.LENGTH_SHORT).show();
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the activity finishes, since it has nothing else to show.
                Toast.makeText(RewardVideoActivity.this, getString(R.string.tip_reward_video_fail), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Starts false for each loaded video and turns true only through
                    // onRewardVerify.
                    private boolean rewardVerified;

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // An unverified close, such as one where the SDK reported no reward, still
                        // tracks and finishes but posts no event.
                        if (rewardVerified) {
                            EventBus.getDefault().post(
                                    new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REWARD_VIDEO, reward.getRid()));
                        }
                        EventTracker.onEventWithOptionalLabel(RewardVideoActivity.this, "Reward_Finish", reward.getRid());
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
                rewardVideoAd.showRewardVideoAd(RewardVideoActivity.this);
                // The ad is dropped from the field once shown; the listener keeps working without
                // it.
                rewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode(true);
        reward = getIntent().getParcelableExtra(AppConstants.REWARD_EXTRA);
        if (reward != null) {
            // A null or empty ad video id falls back to a fixed code id, so a request is always
            // made.
            String codeId = TextUtils.isEmpty(reward.getAdVideoId()) ? "944571816" : reward.getAdVideoId();
            loadRewardVideo(codeId);
            // Tracked as soon as loading starts, before the video actually appears.
            EventTracker.onEventWithOptionalLabel(this, "Reward_show", reward.getRid());
        } else {
            // Without a reward there is no rid to report, so the activity ends at once.
            finish();
        }
    }
}
