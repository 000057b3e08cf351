// Stand-in for the ByteDance ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk): a rewarded video with nothing to
// play. When shown it reports, on the main thread and in order: shown, video complete, reward verified (with the
// AdSlot's reward amount and name) and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;

public class TTRewardVideoAd {

    private final AdSlot slot;
    private final Handler handler;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot, Handler handler) {
        this.slot = slot;
        this.handler = handler;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A video with nothing to play downloads nothing, so the listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * The activity is unused here, while the real SDK plays the video in a full-screen activity of
     * its own.
     */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener shown = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShow();
                shown.onVideoComplete();
                shown.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                shown.onAdClose();
            }
        });
    }
}
