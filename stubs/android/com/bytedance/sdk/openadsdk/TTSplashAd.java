// Stand-in for the ByteDance ad SDK's TTSplashAd (com.bytedance.sdk.openadsdk): a blank splash view with a "跳过"
// (skip) button. Skip reports onAdSkip; left alone, the splash reports onAdTimeOver after SHOW_MS on screen.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {

    private static final long SHOW_MS = 5000;

    private final FrameLayout splashView;
    private final TextView skipButton;

    TTSplashAd(Context context) {
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.WHITE);
        skipButton = new TextView(context);
        skipButton.setText("跳过");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setBackgroundColor(Color.GRAY);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        skipButton.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(pad, 4 * pad, 2 * pad, pad);
        splashView.addView(skipButton, params);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                skipButton.setOnClickListener(null);
                listener.onAdTimeOver();
            }
        };
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashView.removeCallbacks(timeOver);
                skipButton.setOnClickListener(null);
                listener.onAdSkip();
            }
        });
        // A view's delayed post waits until the view is attached, so the time counts from being on screen; a splash
        // taken off screen stops counting.
        splashView.postDelayed(timeOver, SHOW_MS);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                splashView.removeCallbacks(timeOver);
            }
        });
    }
}
