/*
 * Shows the user's profile tab: avatar, name, invite code, gold and cash totals, and entries for
 * share, health, feedback, settings, wallet and cash. refreshUserInfo fills the views from the
 * UserSession singleton, with a layout that depends on the user state. It runs on view creation,
 * whenever the tab becomes visible (gated by shouldLazyLoad), and on TaskCode events from
 * EventBus. Most entries open an H5 page from AppConstants when the session qualifies and
 * otherwise open LoginActivity. The fragment registers on EventBus in onViewCreated and
 * unregisters in onDestroyView, so events arrive only while a view exists.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.ThreadUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.daltenor.trainmoney.ui.activity.LoginActivity;
import com.daltenor.trainmoney.ui.activity.SettingsActivity;
import com.daltenor.trainmoney.ui.activity.UserCenterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private ImageView portraitView;
    private TextView nameText;
    private TextView inviteText;
    private TextView inviteCopyText;
    private LinearLayout shareLayout;
    private LinearLayout bodyLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout settingLayout;
    private LinearLayout myCoinLayout;
    private TextView myCoinText;
    private FrameLayout myCashLayout;
    private TextView myCashText;
    private TextView loginButton;
    private LinearLayout inviteCodeLayout;

    /**
     * Health, feedback, cash and wallet are gated on isLoggedIn, while user center and share are
     * gated on isActive. A session that passes one test but not the other can open some entries
     * and be sent to login for others.
     */
    private void openHealth() {
        if (UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.HEALTH_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void openFeedback() {
        if (UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.FEEDBACK_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void openUserCenter() {
        // Uses isActive rather than isLoggedIn, like openShare.
        if (UserSession.getInstance().isActive()) {
            ActivityNavigator.openActivity(getActivity(), UserCenterActivity.class);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void copyInviteCode() {
        // Only state 1 in refreshUserInfo writes inviteText. While it is empty nothing is copied,
        // and the toast shows only when copyToClipboard reports success.
        if (!TextUtils.isEmpty(inviteText.getText())) {
            if (AppUtils.copyToClipboard(getActivity(), inviteText.getText().toString())) {
                AppUtils.showToast(getActivity(), getString(R.string.copy_success));
            }
        }
    }

    private void openCash() {
        if (UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.CASH_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void openWallet() {
        if (UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.WALLET_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void openShare() {
        if (UserSession.getInstance().isActive()) {
            ActivityNavigator.openH5(getActivity(), true, true, "", AppConstants.SHARE_URL);
        } else {
            ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
        }
    }

    private void refreshUserInfo() {
        // The login listener is attached here rather than in initViews, so the login button reacts
        // only after the first refresh; each refresh sets it again.
        loginButton.setOnClickListener(this);
        // State 1 shows the invite row and loads the avatar from a URL. States 0, 2 and 3 hide the
        // invite row, show the login button and use the default portrait; they differ only in the
        // name: the session name for 0, no_login for 2 and guest for 3. Any other value leaves
        // these views unchanged.
        int state = UserSession.getInstance().getUserState();
        if (state == 0) {
            inviteCodeLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            nameText.setText(UserSession.getInstance().getUserName());
            portraitView.setImageDrawable(AppUtils.getDrawableCompat(getActivity(), R.drawable.ic_user_portrait));
        } else if (state == 1) {
            inviteCodeLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            nameText.setText(UserSession.getInstance().getUserName());
            // The label string and the code are joined into one text, so copyInviteCode copies the
            // label along with the code.
            inviteText.setText(getString(R.string.invite_code) + UserSession.getInstance().getUserCode());
            // circleCrop draws the avatar as a circle, and error falls back to the default
            // portrait when the load fails.
            Glide.with(getActivity()).load(UserSession.getInstance().getUserUrl()).circleCrop().error(R.drawable.ic_user_portrait).into(portraitView);
        } else if (state == 2) {
            inviteCodeLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            nameText.setText(getString(R.string.no_login));
            portraitView.setImageDrawable(AppUtils.getDrawableCompat(getActivity(), R.drawable.ic_user_portrait));
        } else if (state == 3) {
            inviteCodeLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            nameText.setText(getString(R.string.guest));
            portraitView.setImageDrawable(AppUtils.getDrawableCompat(getActivity(), R.drawable.ic_user_portrait));
        }

        // The totals are written for every state, including values that none of the branches above
        // match.
        myCoinText.setText(String.valueOf(UserSession.getInstance().getUserGoldCoinText()));
        myCashText.setText(String.valueOf(UserSession.getInstance().getUserMoneyText()));
    }

    private void openLogin() {
        ActivityNavigator.openActivity(getActivity(), LoginActivity.class);
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        super.setUserVisible(isVisibleToUser);
        // Becoming visible switches to fullscreen and attempts a refresh; becoming hidden does
        // nothing extra here.
        if (isVisibleToUser) {
            setFullscreen(true);
            onLazyLoad();
        }
    }

    @Override
    protected void onLazyLoad() {
        // When shouldLazyLoad returns false, the views keep whatever the last refresh wrote.
        if (!shouldLazyLoad()) {
            return;
        }
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_portrait:
                openUserCenter();
                break;

            case R.id.user_invite_copy:
                copyInviteCode();
                break;

            case R.id.user_share:
                openShare();
                break;

            case R.id.user_body:
                openHealth();
                break;

            case R.id.feedback:
                openFeedback();
                break;

            case R.id.setting: //设置页面
                ActivityNavigator.openActivity(getActivity(), SettingsActivity.class);
                break;

            case R.id.enterMyCoin:
                openWallet();
                break;

            case R.id.enterMyCash:
                openCash();
                break;

            // Reachable only after refreshUserInfo has attached the login listener.
            case R.id.login:
                openLogin();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered guard keeps this unregister paired with the register in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before onLazyLoad, because refreshUserInfo writes to the views it
        // looks up.
        initViews(view);
        // Registered with each view, as onDestroyView unregisters with it.
        EventBus.getDefault().register(this);
        // May refresh right away on view creation, without waiting for a visibility change.
        onLazyLoad();
    }

    /**
     * MAIN delivery lets the handler touch views even when the event is posted from a network
     * callback thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(TaskCode event) {
        int type = event.getCode();
        int progress = event.getProgress();
        // Any code-200 event refreshes; for example, NoviceFragment's TaskCode(200, 2004) arrives
        // after it updates the session totals. Progress 2003 additionally opens login 500 ms
        // later.
        if (type == 200) {
            refreshUserInfo();
            if (progress == 2003) {
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity during the 500 ms delay, so the
                        // activity is checked again before navigating.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ActivityNavigator.openLogin(getActivity());
                        }
                    }
                }, 500);
            }

        } else if (type == 100 && progress == 1006) {
            refreshUserInfo();
        }
    }

    /**
     * Looks up the login button and the invite-code row but gives the login button no listener;
     * refreshUserInfo attaches it.
     */
    private void initViews(View view) {
        portraitView = view.findViewById(R.id.user_portrait);
        nameText = view.findViewById(R.id.user_name);
        inviteText = view.findViewById(R.id.user_invite);
        inviteCopyText = view.findViewById(R.id.user_invite_copy);
        shareLayout = view.findViewById(R.id.user_share);
        bodyLayout = view.findViewById(R.id.user_body);
        feedbackLayout = view.findViewById(R.id.feedback);
        settingLayout = view.findViewById(R.id.setting);
        myCoinLayout = view.findViewById(R.id.enterMyCoin);
        myCoinText = view.findViewById(R.id.myCoin);
        myCashLayout = view.findViewById(R.id.enterMyCash);
        myCashText = view.findViewById(R.id.myCash);

        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        inviteCopyText.setOnClickListener(this);
        myCashLayout.setOnClickListener(this);
        myCoinLayout.setOnClickListener(this);
        loginButton = view.findViewById(R.id.login);
        inviteCodeLayout = view.findViewById(R.id.ll_invite_code);
    }
}
