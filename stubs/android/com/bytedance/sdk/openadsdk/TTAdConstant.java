// Stand-in for the ByteDance ad SDK's TTAdConstant (com.bytedance.sdk.openadsdk): the constants the app reads.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int VERTICAL = 1;

    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
