/*
 * Methods exposed to page scripts in a WebView through @JavascriptInterface, under the name that
 * getJsDelegateName returns. They report the app's name, package and version, and read the invite
 * code and today's step count from UserSession. They open reward screens from JSON the page passes
 * and forward tracking events. They also write two user totals back to UserSession and then post a
 * TaskCode on EventBus so other parts of the app can react.
 */
package web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.EventTracker;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.daltenor.trainmoney.ui.activity.RewardActivity;
import com.daltenor.trainmoney.ui.activity.RewardVideoActivity;
import com.daltenor.trainmoney.R;
import com.webframe.data.JsReward;

import org.greenrobot.eventbus.EventBus;

import app.bridge.PackageUtil;

public class AppBridge {
    protected Activity activity;
    protected WebView webView;
    final String TAG = "app";

    public AppBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * The script-facing name of this bridge; it matches TAG.
     */
    public String getJsDelegateName(){
        return "app";
    }


    @JavascriptInterface
    public String getAppName() {
        return activity.getString(R.string.app_name);
    }

    @JavascriptInterface
    public String getAppPkgName() {
        return activity.getPackageName();
    }

    @JavascriptInterface
    public String getAppVCode() {
        // Reports this app's own version code as text, or an empty string if the lookup fails.
        return PackageUtil.getVersionCode(activity, activity.getPackageName());
    }

    @JavascriptInterface
    public String getAppVName() {
        return PackageUtil.getVersionName(activity, activity.getPackageName());
    }

    @JavascriptInterface
    public String getAppH5V(){
        // A fixed value, not read from the app or the page.
        return "1.0";
    }
    @JavascriptInterface
    public String getInviteCode() {
        return UserSession.getInstance().getUserCode();
    }

    @JavascriptInterface
    public int getTodayStepCounts() {

        return UserSession.getInstance().getTodaySteps();
    }

    @JavascriptInterface
    public void onReward(String data) {
        JsReward reward = null;
        try {
            // Malformed JSON or any other failure is swallowed, so the page gets no error and
            // nothing opens. The parsed JsReward travels whole as an Intent extra under
            // REWARD_EXTRA.
            reward = JsonUtils.parseObjectAs(data, JsReward.class);
            if(reward!=null) {
                Intent it = new Intent(activity, RewardActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra(AppConstants.REWARD_EXTRA,reward);
                activity.startActivity(it);
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void onVideoReward(String data) {
        JsReward reward = null;
        try {
            // Same flow as onReward, but it opens RewardVideoActivity.
            reward = JsonUtils.parseObjectAs(data, JsReward.class);
            if(reward!=null) {
                Intent it = new Intent(activity, RewardVideoActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra(AppConstants.REWARD_EXTRA,reward);
                activity.startActivity(it);
            }
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public void track(String event,String param) {
        EventTracker.onEventWithOptionalLabel(activity,event,param);
    }

    @JavascriptInterface
    public void updateCoinSum(int sum) {
        // 更新用户信息
        UserSession.getInstance().setUserGoldCoin(sum);
        // The session is updated before the event is posted, so listeners reacting to it read the
        // new total.
        EventBus.getDefault().post(new TaskCode(200, 2004, null));
    }
    @JavascriptInterface
    public void updateLiveValue(int sum) {
        UserSession.getInstance().setUserVtySum(sum);
        // Same order as updateCoinSum: session first, then the event with its own code.
        EventBus.getDefault().post(new TaskCode(200, 2005, null));
    }
}
