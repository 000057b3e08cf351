// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize): the platform app keys. The stand-in's WeChat
// sign-in reaches no WeChat server, so the keys are not needed.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
