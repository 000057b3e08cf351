/*
 * Binds a WeChat account to the signed-in user. The bind button asks UMShareAPI for WeChat's user
 * info, and onActivityResult forwards the result back to UMShareAPI so the listener hears it.
 * onComplete builds weiXinInfo and calls upgradeWeiXinUser, which sends it to the server. On a 200
 * answer it saves the account to prefs and UserSession, posts a TaskCode and closes the screen.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWeiXin;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.webframe.data.JsResponse;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定微信: authorises WeChat as the login screen does, then binds that account to the current
 * user.
 */
public class BindWeiXinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onComplete just before upgradeWeiXinUser reads it; null until WeChat authorisation
     * succeeds.
     */
    private CWeiXin weiXinInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_bind:
                bindWeiXin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_weixin);
        initTitleBar(getString(R.string.bind_weixin_title));
        // The only click source; onClick ignores any other id.
        findViewById(R.id.wx_bind).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the WeChat authorization callback is delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    private void bindWeiXin() {
        // Opens WeChat authorisation; the answer comes back to one of the listener's methods
        // below.
        UMShareAPI.get(this).getPlatformInfo(BindWeiXinActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Each value is read by its key in the map; an absent key gives null for that
                // field.
                String uid = data.get("uid");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String accessToken = data.get("accessToken");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconUrl = data.get("iconurl");

                // Note the argument order: accessToken goes last, after the icon URL, though it is
                // read fourth.
                weiXinInfo = new CWeiXin(uid, openid, unionid, name, gender, iconUrl, accessToken);
                upgradeWeiXinUser();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Error and cancel end alike: a failure toast, and nothing is sent to the server.
                AppUtils.showToast(BindWeiXinActivity.this, getString(R.string.tip_bind_wx_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                AppUtils.showToast(BindWeiXinActivity.this, getString(R.string.tip_bind_wx_fail));
            }
        });
    }

    private void upgradeWeiXinUser() {
        ApiClient.upgradeWeiXinUser(weiXinInfo, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                int resultCode = response.getResultCode();
                if (resultCode == 200) {
                    // Kept as the login screen keeps it, so the openid is known afterwards; the
                    // answer holds the user's register data, now with WeChat bound.
                    PrefsHelper.putString(BindWeiXinActivity.this, AppConstants.WX_INFO_KEY, JsonUtils.toJson(weiXinInfo));
                    // The session gets the same object that was just saved, then the register data
                    // from the answer.
                    UserSession.getInstance().setWeixin(weiXinInfo);
                    UserSession.getInstance().updateRegister(response.getData());
                    AppUtils.showToast(BindWeiXinActivity.this, getString(R.string.tip_bind_wx_success));
                    // 2005 is the WeChat bind update UserCenterActivity refreshes on.
                    EventBus.getDefault().post(new TaskCode(200, 2005, null));
                    finish();
                } else if (resultCode == 500) {
                    // A 500 shows the server's own message, as the phone bind screen does.
                    AppUtils.showToast(BindWeiXinActivity.this, response.getMessage());
                } else {
                    // Any other code gets the generic failure text.
                    AppUtils.showToast(BindWeiXinActivity.this, getString(R.string.tip_bind_wx_fail));
                }
            }
        });
    }
}
