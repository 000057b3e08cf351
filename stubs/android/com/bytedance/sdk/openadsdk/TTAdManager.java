// Stand-in for the ByteDance ad SDK's TTAdManager (com.bytedance.sdk.openadsdk): makes ad loaders. The stand-in
// shows only blank local views, so it needs no runtime permission.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
