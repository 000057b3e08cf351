/*
 * Builds explicit Intents for web pages, bundled asset pages, the login screen, the pop-up screen
 * and the reward screen, fills them with extras and starts them from the given Activity. The pop
 * helpers differ only in the PopActivity type constant they send, so PopActivity picks its content
 * from that one extra. The app-update pop also carries its CAppUpdate model under the data extra.
 * No state is kept, and each call starts exactly one activity.
 */
package com.daltenor.trainmoney.util;

import android.app.Activity;
import android.content.Intent;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.data.model.CWebParam;
import com.daltenor.trainmoney.ui.activity.H5Activity;
import com.daltenor.trainmoney.ui.activity.H5LocalActivity;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.ui.activity.RewardActivity;
import com.webframe.data.JsReward;

import java.util.Locale;

/**
 * Static helpers that start screens from a caller Activity. Extra keys are the AppConstants
 * names that the receivers read.
 */
public class ActivityNavigator {
    /**
     * Shows the bundled user agreement page from the app's assets in H5LocalActivity, with a
     * localized title; openPrivacyPolicy follows the same pattern with its own page and title.
     */
    public static void openUserAgreement(Activity activity) {
        Intent intent = new Intent(activity, H5LocalActivity.class);
        intent.putExtra(AppConstants.TITLE_EXTRA, activity.getString(R.string.user_agreement));
        intent.putExtra(AppConstants.URL_EXTRA, "file:///android_asset/userAgreement.html");
        activity.startActivity(intent);
    }

    public static void openLogin(Activity activity){
        Intent intent = new Intent(activity, LoginActivity.class);
        // The login screen receives TYPE_HOME under the type extra; the pop helpers below send
        // their PopActivity.TYPE_* under the same key.
        intent.putExtra(AppConstants.TYPE_EXTRA, LoginActivity.TYPE_HOME);
        activity.startActivity(intent);
    }

    public static void openDeviceTipPop(Activity activity){
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_DEVICE_TIP);
        activity.startActivity(intent);
    }

    public static void openGrantTipPop(Activity activity){
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_GRANT_TIP);
        activity.startActivity(intent);
    }

    public static void openLoginConfirmPop(Activity activity) {
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_LOGIN_CONFIRM);
        activity.startActivity(intent);
    }

    public static void openNoviceHongbaoPop(Activity activity) {
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_NOVICE_HONGBAO);
        activity.startActivity(intent);
    }

    public static void openPolicyPop(Activity activity){
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_POLICY);
        activity.startActivity(intent);
    }

    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, H5LocalActivity.class);
        intent.putExtra(AppConstants.TITLE_EXTRA, activity.getString(R.string.user_policy));
        intent.putExtra(AppConstants.URL_EXTRA, "file:///android_asset/privacyPolicy.html");
        activity.startActivity(intent);
    }

    /**
     * Plain launch with no extras, for targets that need nothing from the caller.
     */
    public static void openActivity(Activity source, Class<?> target) {
        source.startActivity(new Intent(source, target));
    }

    public static void openAppUpdatePop(Activity activity, CAppUpdate appUpdate) {
        Intent intent = new Intent(activity, PopActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_APP_UPDATE);
        // The receiver must read this model back with the getter that matches the putExtra
        // overload chosen here.
        intent.putExtra(AppConstants.DATA_EXTRA, appUpdate);
        activity.startActivity(intent);
    }

    /**
     * Wraps the flags into the string fields of CWebParam. For example, openH5(a, true, false,
     * "T", url) builds CWebParam("T", "1", "1", "1", url).
     */
    public static void openH5(Activity activity,boolean fullscreen, boolean darkTheme, String title,
                              String url) {
        Intent intent = new Intent(activity, H5Activity.class);
        // darkTheme is inverted: true is sent as "0" and false as "1" (CWebParam.LIGHT), while
        // fullscreen maps true to "1". The exit field is always "1".
        CWebParam webparam = new CWebParam(title, fullscreen ? "1" : "0", "1", darkTheme ? "0" : "1", url);
        // H5Activity reads the parameters under this name.
        intent.putExtra(AppConstants.H5_QUERY_EXTRA, webparam);
        activity.startActivity(intent);
    }

    /**
     * Builds the JsReward model that RewardActivity shows: the double flag and button label, the
     * request id, the two ad slot ids, a title with the coin count and a line with the user's
     * current balances.
     */
    public static void openRewardDialog(Activity activity, int coin,boolean doubleable, String rid) {
        JsReward jsReward = new JsReward();
        jsReward.setDouble(doubleable);
        jsReward.setBtnlabel(activity.getString(R.string.coin_double));
        jsReward.setRid(rid);
        jsReward.setAdId(AdSlotIds.adSlotId1);
        jsReward.setAdVideoId(AdSlotIds.adSlotId2);
        // The coin count fills the placeholder in the title format string. Locale.getDefault()
        // makes the number follow the device locale.
        jsReward.setTitle(String.format(Locale.getDefault(),activity.getResources().getString(R.string.tip_reward_dialog_title),coin));
        // The balances are read from UserSession when this runs, so the dialog shows whatever the
        // session holds at that moment and not a later update.
        jsReward.setMoney(String.format(Locale.getDefault(),activity.getResources().getString(R.string.tip_reward_dialog_money),UserSession.getInstance().getUserGoldCoinText(),UserSession.getInstance().getUserMoneyText()));
        Intent intent = new Intent(activity,RewardActivity.class);
        // Unlike the other helpers, this one adds FLAG_ACTIVITY_NEW_TASK, so RewardActivity may be
        // placed in another task depending on its task affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppConstants.REWARD_EXTRA, jsReward);
        activity.startActivity(intent);
    }
}
