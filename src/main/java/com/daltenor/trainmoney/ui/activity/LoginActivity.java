/*
 * Drives a login screen with two routes: a WeChat authorization through Umeng's share API, or a
 * mobile number plus an SMS verification code. Both routes send credentials through ApiClient and
 * branch on the server result code; a 200 result builds the session in UserSession and posts an
 * EventBus TaskCode. The activity registers itself on EventBus in onCreate. When an event with
 * code 300 arrives, it repeats the last login with the boolean flag set to true, picking the route
 * from loginMode. A 60-second RxJava countdown throttles code requests, and onDestroy unregisters
 * the bus, releases Umeng and disposes the timer.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.data.model.CWeiXin;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.NetworkUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.webframe.data.JsResponse;

import app.bridge.HttpClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements IIdentifierListener, View.OnClickListener {

    /**
     * Value passed as the TYPE_EXTRA intent extra; when the activity was started with it, back
     * navigation opens HomeActivity instead of just finishing, and the same value is forwarded to
     * HomeActivity.
     */
    public static final int TYPE_HOME = 100;

    /**
     * True while the countdown runs; the mobile-number watcher checks it so that typing cannot
     * re-enable the code button before the timer releases it.
     */
    private boolean isCountingDown = false;
    /**
     * Set just before each login request, so that onMsgEvent retries the route that was used last.
     */
    private int loginMode = 0;//0:微信登录 1:手机号登录

    /**
     * Built from the WeChat authorization result and reused by the retry in onMsgEvent; it stays
     * null until a WeChat authorization completes.
     */
    private CWeiXin weiXinInfo;
    /**
     * Read once from the launching intent in onCreate and compared with TYPE_HOME by the
     * back-navigation paths.
     */
    private int loginType;
    /**
     * Handle for the countdown subscription; it is disposed either when the count reaches zero or
     * in onDestroy.
     */
    private Disposable countDownDisposable;
    private TextView userAgreementText;
    private TextView userPolicyText;
    private ImageView backButton;
    private LinearLayout wxLoginLayout;
    private EditText mobileNumberInput;
    private EditText verifyCodeInput;
    private TextView verifyCodeButton;
    private CheckBox policyCheckBox;
    private TextView submitButton;

    private final int totalCountdown = 60;

    /**
     * Seconds left in the current countdown; it is reset to totalCountdown on reaching zero, so
     * every new request starts again from 60.
     */
    private int remainingSeconds = totalCountdown;

    /**
     * With TYPE_HOME this starts HomeActivity, carrying the same type extra, and leaves this
     * activity running; in every other case it only finishes.
     */
    private void backToHome() {
        if (loginType == TYPE_HOME) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.putExtra(AppConstants.TYPE_EXTRA, LoginActivity.TYPE_HOME);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Looks up the views and wires click handling. The code button starts without a click listener
     * and is only enabled by the watcher below; the submit button gets its listener only in
     * sendVerifyCode.
     */
    private void initViews() {

        backButton = findViewById(R.id.action_back);
        wxLoginLayout = findViewById(R.id.wx_login);
        mobileNumberInput = findViewById(R.id.mobileNumberEdit);
        verifyCodeInput = findViewById(R.id.verifyCodeEdit);
        verifyCodeButton = findViewById(R.id.VerifyCodeGet);
        submitButton = findViewById(R.id.submit);

        backButton.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);

        userAgreementText = findViewById(R.id.user_agreement);
        userPolicyText = findViewById(R.id.user_policy);
        userAgreementText.setOnClickListener(this);
        userPolicyText.setOnClickListener(this);

        policyCheckBox = findViewById(R.id.cb_policy);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The threshold is 11 characters: typing the 11th character enables the button
                // unless a countdown is running, and deleting back to 10 disables it even
                // mid-countdown, until the timer re-enables it at zero.
                if (s.toString().length() >= 11) {
                    if (!isCountingDown) {
                        verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_bg);
                        verifyCodeButton.setOnClickListener(LoginActivity.this);
                    }
                } else {
                    verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_disable_bg);
                    verifyCodeButton.setOnClickListener(null);
                }
            }
        });

        // This watcher's callbacks are empty and change no state.
        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Stops with a toast unless the policy checkbox is ticked, then asks Umeng for the WeChat user
     * profile; the outcome arrives in the listener below.
     */
    private void loginWithWeChat() {
        if (!policyCheckBox.isChecked()) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_login_policy));
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                // Each field is read by key from the map Umeng returns; Map.get yields null for an
                // absent key, and that null is passed into CWeiXin as is.
                String uid = data.get("uid");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String accessToken = data.get("accessToken");
                String refreshToken = data.get("RefreshToken");
                String expiration = data.get("expiration");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconUrl = data.get("iconurl");

                weiXinInfo = new CWeiXin(uid, openid, unionid, name, gender, iconUrl, accessToken);
                // Marks the WeChat route before the request, so a later code-300 event retries
                // through loginWeiXin with this weiXinInfo.
                loginMode = 0;

                // Each result code is handled differently: 200 stores the WeChat info, logs the
                // session in and posts TaskCode(200, 2001). 300 posts TaskCode(100, 1005) and 1001
                // opens a popup; both return without finishing, so the user stays on this screen
                // and onMsgEvent can retry. Any other code shows a failure toast. Every other
                // branch then closes the activity.
                ApiClient.loginWeiXin(weiXinInfo, false, new ResponseCallback() {

                    @Override
                    public void onResult(JsResponse response) {
                        int resultCode = response.getResultCode();
                        if (resultCode == 200) {
                            // On success the WeChat profile is serialized to JSON and saved under
                            // WX_INFO_KEY before the session is built from the response data.
                            PrefsHelper.putString(LoginActivity.this, AppConstants.WX_INFO_KEY, JsonUtils.toJson(weiXinInfo));
                            UserSession.getInstance().setWeixin(weiXinInfo);
                            UserSession.getInstance().loginFromJson(response.getData());
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_success));
                            EventBus.getDefault().post(new TaskCode(200, 2001, null));
                        } else if (resultCode == 300) {
                            EventBus.getDefault().post(new TaskCode(100, 1005, null));
                            return;
                        } else if (resultCode == 1001) {
                            ActivityNavigator.openDeviceTipPop(LoginActivity.this);
                            return;
                        } else {
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_fail));
                        }
                        finish();
                    }
                });
            }

            // An authorization error only shows the failure toast and leaves the screen open; a
            // cancel below does nothing at all.
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                AppUtils.showToast(LoginActivity.this, getString(R.string.login_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    /**
     * Callback from MdidSdkHelper.InitSdk; when the device reports support, the OAID is saved
     * under OA_ID_KEY, otherwise nothing is stored.
     */
    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        if (supported) {
            PrefsHelper.putString(LoginActivity.this, AppConstants.OA_ID_KEY, idSupplier.getOAID());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets Umeng deliver the WeChat authorization outcome to the
        // listener registered in loginWithWeChat.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // For TYPE_HOME the system back press is replaced by the same navigation as the back
        // button.
        if (loginType == TYPE_HOME) {
            backToHome();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // The verification-code id reaches this switch only while its listener is set, which the
        // text watcher and the countdown control.
        switch (v.getId()) {
            case R.id.VerifyCodeGet:

                sendVerifyCode();
                break;
            case R.id.action_back:
                backToHome();
                break;
            case R.id.submit:
                loginWithCode();
                break;
            case R.id.user_agreement:
                ActivityNavigator.openUserAgreement(LoginActivity.this);
                break;
            case R.id.user_policy:
                ActivityNavigator.openPrivacyPolicy(LoginActivity.this);
                break;
            case R.id.wx_login:
                loginWithWeChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initStatusBar();

        // A missing extra gives 0, which never equals TYPE_HOME, so back navigation then simply
        // finishes.
        loginType = getIntent().getIntExtra(AppConstants.TYPE_EXTRA, 0);

        // Registration happens before any view can start a login, so no posted event can arrive
        // before the subscriber exists.
        EventBus.getDefault().register(this);

        initViews();

        // The OAID lookup starts only when NetworkUtils does not ask to skip it; its result comes
        // back through OnSupport.
        if (!NetworkUtils.shouldSkipOaid(this)) {
            MdidSdkHelper.InitSdk(this, true, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps the unregister call from being made for a subscriber that
        // is not on the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        UMShareAPI.get(this).release();
        // Disposing here stops further ticks from touching the views after the activity is
        // destroyed.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    /**
     * Runs on the main thread and acts only on events whose code is 300, resending the last login
     * with the flag true. Unlike the first attempts, a 300 result here posts TaskCode(100, 1005)
     * and then finishes; only 1001 keeps the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(TaskCode taskCode) {
        int code = taskCode.getCode();

        if (code == 300) {
            if (loginMode == 0) {
                ApiClient.loginWeiXin(weiXinInfo, true, new ResponseCallback() {
                    @Override
                    public void onResult(JsResponse response) {
                        int resultCode = response.getResultCode();
                        if (resultCode == 200) {
                            PrefsHelper.putString(LoginActivity.this, AppConstants.WX_INFO_KEY, JsonUtils.toJson(weiXinInfo));
                            UserSession.getInstance().setWeixin(weiXinInfo);
                            UserSession.getInstance().loginFromJson(response.getData());
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_success));
                            EventBus.getDefault().post(new TaskCode(200, 2001, null));
                        } else if (resultCode == 300) {
                            EventBus.getDefault().post(new TaskCode(100, 1005, null));
                        } else if (resultCode == 1001) {
                            ActivityNavigator.openDeviceTipPop(LoginActivity.this);
                            return;
                        } else {
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_fail));
                        }
                        finish();
                    }
                });

            } else {
                // The retry reads the text fields again, so any edit made after the first attempt
                // is what gets sent.
                ApiClient.loginByPhone(mobileNumberInput.getText().toString(), verifyCodeInput.getText().toString(), true, new ResponseCallback() {
                    @Override
                    public void onResult(JsResponse response) {
                        int resultCode = response.getResultCode();
                        if (resultCode == 200) {
                            UserSession.getInstance().loginFromJson(response.getData());
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_success));
                            EventBus.getDefault().post(new TaskCode(200, 2001, null));
                        } else if (resultCode == 300) {
                            EventBus.getDefault().post(new TaskCode(100, 1005, null));
                        } else if (resultCode == 1001) {
                            ActivityNavigator.openDeviceTipPop(LoginActivity.this);
                            return;
                        } else {
                            AppUtils.showToast(LoginActivity.this, getString(R.string.login_fail));
                        }
                        finish();
                    }
                });
            }
        }

    }

    /**
     * Checks run in order: policy ticked, mobile number valid, code non-empty; the first failure
     * shows its toast and returns before any request is made.
     */
    private void loginWithCode() {
        if (!policyCheckBox.isChecked()) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_login_policy));
            return;
        }

        String mobileNumber = mobileNumberInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();

        if (!AppUtils.isMobileNumber(mobileNumber)) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_invalid_mobile_number));
            return;
        }

        if (verifyCode.isEmpty()) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_invalid_verify_code));
            return;
        }

        // Marks the phone route, so a later code-300 event retries through loginByPhone with the
        // current field contents.
        loginMode = 1;

        ApiClient.loginByPhone(mobileNumberInput.getText().toString(), verifyCodeInput.getText().toString(), false, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                int resultCode = response.getResultCode();
                if (resultCode == 200) {
                    // Phone login builds the session from the response only; it writes nothing
                    // under WX_INFO_KEY and sets no WeChat profile.
                    UserSession.getInstance().loginFromJson(response.getData());
                    AppUtils.showToast(LoginActivity.this, getString(R.string.login_success));
                    EventBus.getDefault().post(new TaskCode(200, 2001, null));
                } else if (resultCode == 300) {
                    EventBus.getDefault().post(new TaskCode(100, 1005, null));
                    return;
                } else if (resultCode == 1001) {
                    ActivityNavigator.openDeviceTipPop(LoginActivity.this);
                    return;
                } else {
                    AppUtils.showToast(LoginActivity.this, getString(R.string.login_fail));
                }
                finish();
            }
        });
    }

    /**
     * Checks the network first and then the number; only after both pass does it enable submit,
     * start the countdown and request the SMS. The countdown starts before the SMS request and
     * runs whatever that request returns.
     */
    private void sendVerifyCode() {
        String mobileNumber = mobileNumberInput.getText().toString();

        if (!HttpClient.isNetworkAvailable(LoginActivity.this)) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_network_error));
            return;
        }

        if (!AppUtils.isMobileNumber(mobileNumber)) {
            AppUtils.showToast(LoginActivity.this, getString(R.string.tip_invalid_mobile_number));
            return;
        }
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.draw_button_enable_bg);

        // The button is disabled and labelled with the starting count before the first tick, so it
        // reads "60秒" at once rather than after a second.
        verifyCodeInput.requestFocus();
        verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_disable_bg);
        verifyCodeButton.setText(remainingSeconds + "秒");
        verifyCodeButton.setOnClickListener(null);
        isCountingDown = true;

        // one tick per second on the main thread until the countdown runs out
        countDownDisposable = io.reactivex.Flowable.interval(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {

                        // Trace: the first tick, one second in, shows 59; after 60 ticks the count
                        // reaches 0, the subscription is disposed, the count resets to 60 and the
                        // button gets back its listener and original label.
                        remainingSeconds--;

                        verifyCodeButton.setText(remainingSeconds + "秒");

                        if (remainingSeconds <= 0) {
                            countDownDisposable.dispose();
                            remainingSeconds = totalCountdown;
                            isCountingDown = false;
                            verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_bg);
                            verifyCodeButton.setOnClickListener(LoginActivity.this);
                            verifyCodeButton.setText(R.string.bind_mobile_verifycode);
                        }
                    }
                });
        ApiClient.sendSms(mobileNumber, new ResponseCallback() {

            @Override
            public void onResult(JsResponse response) {
                // Only a 200 response shows the server's message; any other result is silent.
                if (response.getResultCode() == 200) {
                    AppUtils.showToast(LoginActivity.this, response.getMessage());
                }
            }
        });
    }

}
