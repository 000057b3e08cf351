/*
 * Initializes the ad SDK at most once and hands out its manager. init must run before
 * getAdManager, which throws otherwise. A static flag records that initialization happened, so
 * repeated init calls do nothing.
 */
package com.daltenor.trainmoney.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdHelper
{

    /**
     * Set only after TTAdSdk.init returns; if that call throws, the flag stays false.
     */
    private static boolean initialized = false;

    public static TTAdManager getAdManager()
    {
        if (!initialized) {
            // Fails fast instead of returning a manager from an SDK that was never initialized.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    private static void initialize(Context context)
    {


        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    public static void init(Context context)
    {
        initialize(context);
    }

    private static TTAdConfig buildConfig(Context context)
    {
        // Fixed settings: texture view off, notifications allowed, pages not shown over the lock
        // screen, debug off and multi-process support off.
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(false)
                .appName("WO")
                .titleBarTheme(0)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .debug(false)
                .directDownloadNetworkType(4,3,5)
                .supportMultiProcess(false)
                .build();
    }

}
