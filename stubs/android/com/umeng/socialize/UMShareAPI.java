// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize): WeChat sign-in with no WeChat app. getPlatformInfo
// answers on the main thread with the WeChat profile set by setWeixinProfile (keys uid, openid, unionid, name, gender,
// iconurl, accessToken...), or cancels when none is set, as when the user backs out of WeChat. deleteOauth completes.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();
    private static volatile Map<String, String> weixinProfile;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * The profile the WeChat user signs in with; null means the user cancels.
     */
    public static void setWeixinProfile(Map<String, String> profile) {
        weixinProfile = profile == null ? null : new HashMap<>(profile);
    }

    /**
     * The config is dropped here, while Umeng keeps it for later sign-in requests.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = weixinProfile;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile == null) {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(profile));
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /**
     * Answers here come straight from getPlatformInfo, not back through an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
