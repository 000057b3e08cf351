/*
 * Hosts one popup fragment chosen by the int under the "type" extra. onCreate asks createFragment
 * for the fragment and places it in fl_container. An unknown or missing type yields null, and the
 * activity closes. Types 7 and 10 also read a parcelable extra and pass it to the fragment's
 * newInstance.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.ui.fragment.AppUpdateFragment;
import com.daltenor.trainmoney.ui.fragment.DeviceTipFragment;
import com.daltenor.trainmoney.ui.fragment.GrantTipFragment;
import com.daltenor.trainmoney.ui.fragment.InviteCodeFragment;
import com.daltenor.trainmoney.ui.fragment.LoginConfirmFragment;
import com.daltenor.trainmoney.ui.fragment.NoviceHongbaoFragment;
import com.daltenor.trainmoney.ui.fragment.PolicyFragment;
import com.daltenor.trainmoney.ui.fragment.QueryBindMobileFragment;
import com.daltenor.trainmoney.ui.fragment.RemindFragment;
import com.daltenor.trainmoney.ui.fragment.RewardFragment;
import com.daltenor.trainmoney.util.AppConstants;
import com.webframe.data.JsReward;

/**
 * Dialog-like popup host. The "type" extra picks the fragment shown in fl_container.
 */
public class PopActivity extends AppCompatActivity {

    /**
     * Callers put these values under the type extra. They run from 1 to 10, leaving 0 free as the
     * no-type default.
     */
    public static final int TYPE_LOGIN_CONFIRM = 1;
    public static final int TYPE_INVITE_CODE = 2;
    public static final int TYPE_GRANT_TIP = 3;
    public static final int TYPE_DEVICE_TIP = 4;
    public static final int TYPE_NOVICE_HONGBAO = 5;
    public static final int TYPE_QUERY_BIND_MOBILE = 6;
    /**
     * Needs the CAppUpdate under the "data" extra.
     */
    public static final int TYPE_APP_UPDATE = 7;
    public static final int TYPE_REMIND = 8;
    public static final int TYPE_POLICY = 9;
    /**
     * Needs the JsReward under the "reward" extra.
     */
    public static final int TYPE_REWARD = 10;

    /**
     * Maps the type extra to a new fragment, or to null when the type is none of the ten
     * constants.
     */
    private Fragment createFragment(Intent intent) {
        // A missing extra reads as 0, which no case matches, so it falls to default.
        switch (intent.getIntExtra(AppConstants.TYPE_EXTRA, 0)) {
            case TYPE_LOGIN_CONFIRM:
                return new LoginConfirmFragment();
            case TYPE_INVITE_CODE:
                return new InviteCodeFragment();
            case TYPE_GRANT_TIP:
                return new GrantTipFragment();
            case TYPE_DEVICE_TIP:
                return new DeviceTipFragment();
            case TYPE_NOVICE_HONGBAO:
                return new NoviceHongbaoFragment();
            case TYPE_QUERY_BIND_MOBILE:
                return new QueryBindMobileFragment();
            case TYPE_APP_UPDATE:
                // Read only for this type and handed straight to AppUpdateFragment, with no check
                // here.
                CAppUpdate appUpdate = intent.getParcelableExtra(AppConstants.DATA_EXTRA);
                return AppUpdateFragment.newInstance(appUpdate);
            case TYPE_REMIND:
                return new RemindFragment();
            case TYPE_POLICY:
                return new PolicyFragment();
            case TYPE_REWARD:
                // Like the update case: the reward is passed on as read, without a check.
                JsReward reward = intent.getParcelableExtra(AppConstants.REWARD_EXTRA);
                return RewardFragment.newInstance(reward);
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply fl_container before the transaction below runs.
        setContentView(R.layout.activity_pop);

        Fragment fragment = createFragment(getIntent());
        // An unknown type has nothing to show, so the popup closes at once.
        if (fragment == null) {
            finish();
            return;
        }
        // replace leaves only the chosen fragment in fl_container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }
}
