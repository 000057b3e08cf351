/*
 * Exposes login, binding and sharing hooks to page scripts under the name "thirty". Login either
 * opens LoginActivity or runs a UMeng authorisation for SHARE_MEDIA.WEIXIN. On success, the
 * profile is stored in preferences and UserSession and a JsEvent is posted so the page can be
 * notified. The binding and login checks only read UserSession, and sharing parses the page's JSON
 * and opens ShareActivity for a result. Calls that start an activity or the authorisation hop to
 * the main thread first, since bridge calls arrive on a background thread.
 */
package web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWeiXin;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.ThreadUtils;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.ShareActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.webframe.data.JsEvent;
import com.webframe.data.JsShare;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class ThirdPartyBridge {
    /**
     * WX is the value isBinder checks and the one supportLogin and supportShare report.
     */
    public static final String WX = "wx";
    public static final String QQ = "qq";
    public static final String ZFB = "zfb";
    public static final String WB = "wb";
    protected Activity activity;
    protected WebView webView;
    final String TAG = "thirty";

    public String getJsDelegateName() {
        return "thirty";
    }

    public ThirdPartyBridge(Activity activity, WebView webview) {
        this.activity = activity;
        this.webView = webview;
    }

    private void loginWx() {
        // Fetches the profile through the library; exactly one of the callbacks below reports the
        // outcome.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // Keys follow the library's profile map; a missing key yields null, which is
                // stored as it is.
                String uid = map.get("uid");
                String openid = map.get("openid");
                String unionid = map.get("unionid");
                String accessToken = map.get("accessToken");
                String refreshToken = map.get("RefreshToken");//AccessToken 更新令牌
                String expiration = map.get("expiration");
                String name = map.get("name");//用户名
                String sex = map.get("gender");//用户性别

                String iconUrl = map.get("iconurl");//头像
                AppUtils.showToast(activity, activity.getString(R.string.tip_bind_wx_success));

                CWeiXin weiXin = new CWeiXin(uid, openid, unionid, name, sex, iconUrl, accessToken);
                // The profile is saved as JSON under WX_INFO_KEY, then the session copy and bound
                // flag are set. The JsEvent is posted last, so listeners see the final state.
                PrefsHelper.putString(activity, AppConstants.WX_INFO_KEY, JsonUtils.toJson(weiXin));
                UserSession.getInstance().setWeixin(weiXin);
                UserSession.getInstance().setWeixinBound();
                EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_WX, null));

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Error and cancel show the same failure message and change no stored state.
                AppUtils.showToast(activity, activity.getString(R.string.tip_bind_wx_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                AppUtils.showToast(activity, activity.getString(R.string.tip_bind_wx_fail));
            }
        });
    }

    private void shareWx(JsShare share) {
        Intent it = new Intent(activity, ShareActivity.class);
        // The result returns to the hosting activity's onActivityResult with request code
        // CODE_199.
        activity.startActivityForResult(it,AppConstants.CODE_199);
    }

    @JavascriptInterface
    public boolean isBinder(String type) {
        // "mobile" checks phone binding; any other value, including null, returns false.
        if (WX.equals(type)) {

            return UserSession.getInstance().isWeixinBound();
        } else if ("mobile".equals(type)) {

            return UserSession.getInstance().isTelBound();
        } else {
            return false;
        }
    }


    @JavascriptInterface
    public boolean isLogin(String type) {
        // The type argument does not affect the result. State 1 counts as logged in and isTourist
        // counts 0 as tourist, so any other state satisfies neither.
        return UserSession.getInstance().getUserState() == 1;
    }

    @JavascriptInterface
    public boolean isTourist() {
        return UserSession.getInstance().getUserState() == 0;
    }

    //登录
    @JavascriptInterface
    public void login(final String target) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any target other than "mobile", including null, goes to the library
                // authorisation.
                if ("mobile".equals(target)) {
                    ActivityNavigator.openActivity(activity, LoginActivity.class);
                } else {
                    loginWx();
                }
            }
        });
    }

    @JavascriptInterface
    public String supportLogin() {
        // Gives "wx,mobile", matching the targets that login accepts.
        return WX + "," + "mobile";
    }

    //分享数据
    @JavascriptInterface
    public void share(String type, String data) {
        // The type argument is not used, and when parsing yields null nothing is shared.
        JsShare share = JsonUtils.parseObjectAs(data, JsShare.class);
        if (null != share) {
            share(share);
        }
    }

    private void share(final JsShare jsShare) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                shareWx(jsShare);
            }
        });


    }

    @JavascriptInterface
    public String supportShare() {
        return WX;
    }

    @JavascriptInterface
    public String getWxOpenId() {
        // Reads the openid kept in UserSession, which the login callback sets through setWeixin.
        return UserSession.getInstance().getWeixinOpenid();
    }
}
