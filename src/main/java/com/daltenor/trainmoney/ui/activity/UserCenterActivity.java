/*
 * Shows the user's name, portrait, invite code and the mobile and Weixin binding states, all read
 * from UserSession. From here the user can bind an account, copy the invite code or log out.
 * refreshBindState draws everything and wires the click listeners. It runs once in onCreate after
 * initViews, and again when an EventBus TaskCode arrives with code 200 and progress 2004 or 2005.
 * The subscription opens in onCreate and closes in onDestroy, so refreshes only reach a screen
 * that still exists.
 */
package com.daltenor.trainmoney.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView userPortrait;
    private TextView userName;
    private TextView userInviteText;
    private TextView copyInviteButton;
    private LinearLayout bindMobileLayout;
    private LinearLayout bindWeixinLayout;
    private TextView bindMobileText;
    private TextView bindWeixinText;
    private TextView exitButton;

    /**
     * Both bind screens can be opened only while the matching item is unbound, because
     * refreshBindState removes the click listener from a bound item.
     */
    private void openBindMobile() {
        ActivityNavigator.openActivity(this, BindMobileActivity.class);
    }

    private void openBindWeixin() {
        ActivityNavigator.openActivity(this, BindWeiXinActivity.class);
    }

    /**
     * Copies the whole displayed text, which is the invite_code label followed by the user code
     * rather than the code alone; the toast appears only when the clipboard write reports success.
     */
    private void copyInviteCode() {
        if (!TextUtils.isEmpty(userInviteText.getText())) {
            boolean result = AppUtils.copyToClipboard(this, userInviteText.getText().toString());
            if (result) {
                AppUtils.showToast(this, getString(R.string.copy_success));
            }
        }
    }

    /**
     * A touch outside does not close the dialog; only the OK button logs out, and Cancel just
     * dismisses it.
     */
    private void showExitDialog() {
        new MaterialDialog
                .Builder(this)
                .contentGravity(GravityEnum.CENTER)
                .content(R.string.tip_exit)
                .positiveText(R.string.btn_ok).positiveColorRes(R.color.blue30)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        logout();
                    }
                })
                .negativeText(R.string.btn_cancel).negativeColorRes(R.color.gray99)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull
                            DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Each call re-reads UserSession and resets every view, so it can run again after a binding
     * event. The unbound branch keeps the layout's own text and only recolours it.
     */
    private void refreshBindState() {
        if (UserSession.getInstance().isTelBound()) {
            // A bound item loses its click listener and its arrow drawable.
            bindMobileLayout.setOnClickListener(null);
            bindMobileText.setText(R.string.binded);
            bindMobileText.setTextColor(getResources().getColor(R.color.binded));
            bindMobileText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // An unbound item gets a click listener; it is removed above once the item is bound.
            bindMobileLayout.setOnClickListener(this);
            bindMobileText.setTextColor(getResources().getColor(R.color.binding));
        }

        // Follows the same rules as the mobile item above, applied to the Weixin item.
        if (UserSession.getInstance().isWeixinBound()) {
            bindWeixinLayout.setOnClickListener(null);
            bindWeixinText.setText(R.string.binded);
            bindWeixinText.setTextColor(getResources().getColor(R.color.binded));
            bindWeixinText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            bindWeixinLayout.setOnClickListener(this);
            bindWeixinText.setTextColor(getResources().getColor(R.color.binding));
        }

        userName.setText(UserSession.getInstance().getUserName());
        userInviteText.setText(getString(R.string.invite_code) + UserSession.getInstance().getUserCode());
        copyInviteButton.setOnClickListener(this);

        // Loads the portrait cropped to a circle and falls back to the default portrait drawable
        // when loading fails.
        Glide
                .with(this)
                .load(UserSession.getInstance().getUserUrl())
                .circleCrop()
                .error(R.drawable.ic_user_portrait)
                .into(userPortrait);

        exitButton.setOnClickListener(this);
    }

    private void initViews() {
        // Must run before refreshBindState, which uses every one of these fields.
        bindMobileLayout = (LinearLayout) findViewById(R.id.bind_mobile);
        bindWeixinLayout = (LinearLayout) findViewById(R.id.bind_weixin);
        bindMobileText = (TextView) findViewById(R.id.bind_mobile_text);
        bindWeixinText = (TextView) findViewById(R.id.bind_weixin_text);
        userPortrait = (ImageView) findViewById(R.id.user_portrait);
        userName = (TextView) findViewById(R.id.user_name);
        userInviteText = (TextView) findViewById(R.id.user_invite);
        copyInviteButton = (TextView) findViewById(R.id.user_invite_copy);
        exitButton = (TextView) findViewById(R.id.exit);
    }

    // Resets the user state and notifies subscribers before closing the screen
    private void logout() {
        UserSession.getInstance().setUserState(2);
        EventBus.getDefault().post(new TaskCode(200, 2003, null));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener in refreshBindState reach here; bound items have had
        // theirs removed.
        switch (v.getId()) {
            case R.id.bind_mobile:
                openBindMobile();
                break;
            case R.id.bind_weixin:
                openBindWeixin();
                break;
            case R.id.user_invite_copy:
                copyInviteCode();
                break;
            case R.id.exit:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initTitleBar(getString(R.string.user_center));
        EventBus.getDefault().register(this);
        initViews();
        refreshBindState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips unregister when this instance is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(TaskCode taskCode) {
        int code = taskCode.getCode();
        int taskType = taskCode.getProgress();
        if (code == 200
                && (taskType == 2004 || taskType == 2005)) {
            refreshBindState();
        }
    }
}
