// Stand-in for the ByteDance ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk): a blank express ad. render()
// answers on the main thread with onRenderSuccess, giving its view and the size the AdSlot asked for (dp).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

public class TTNativeExpressAd {

    private final View adView;
    private final AdSlot slot;
    private final Handler handler;
    private AdInteractionListener listener;

    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            listener.onRenderSuccess(adView, slot.expressWidth, slot.expressHeight);
        }
    };

    TTNativeExpressAd(Context context, AdSlot slot, Handler handler) {
        this.slot = slot;
        this.handler = handler;
        adView = new View(context);
        adView.setBackgroundColor(Color.LTGRAY);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A blank ad opens nothing, so it is not a download ad (TTAdConstant.INTERACTION_TYPE_DOWNLOAD).
     */
    public int getInteractionType() {
        return 0;
    }

    /**
     * A blank ad downloads nothing, so the listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void render() {
        handler.post(renderTask);
    }

    /**
     * Drops a render still waiting, so a destroyed ad reports nothing.
     */
    public void destroy() {
        handler.removeCallbacks(renderTask);
    }
}
