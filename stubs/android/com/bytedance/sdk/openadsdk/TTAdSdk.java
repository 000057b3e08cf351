// Stand-in for the ByteDance ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk): a plain ad service with no
// network. init hands out the one ad manager; the config only steers the real SDK's network side.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
