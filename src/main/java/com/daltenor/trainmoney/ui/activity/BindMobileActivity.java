/*
 * Binds a phone number to the signed-in user in two steps. Typing at least 11 characters arms the
 * code button. Pressing it checks the network and the number, unlocks submit, starts a 60-second
 * countdown on the code button and asks the server to text a code. Submit rechecks the number and
 * sends it with the code. On success it refreshes UserSession, posts a TaskCode on EventBus and
 * closes. The text watcher and the countdown share isCountingDown and remainingSeconds to decide
 * when the code button may be re-armed.
 */
package com.daltenor.trainmoney.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsResponse;

import app.bridge.HttpClient;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号: sends an SMS code to the number, then binds the number with that code to the
 * current user. Same inputs and countdown as the phone login.
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileNumberInput;
    private EditText verifyCodeInput;
    /**
     * Clickable only while this activity is its listener; the watcher and the countdown each set
     * or clear that listener.
     */
    private TextView verifyCodeButton;
    /**
     * Gets its click listener only once a code has been requested, so submit does nothing before
     * that.
     */
    private TextView submitButton;

    /**
     * Kept so the last tick and onDestroy can stop the ticks.
     */
    private Disposable countDownDisposable;
    /**
     * True from a code request until the countdown ends; it stops the watcher from re-arming the
     * button mid-countdown.
     */
    private boolean isCountingDown = false;

    private final int totalCountdown = 60;

    /**
     * The number shown on the button: 60 when the request is made, 59 after the first tick, and
     * back to 60 once it reaches 0.
     */
    private int remainingSeconds = totalCountdown;

    private void initViews() {
        mobileNumberInput = findViewById(R.id.mobileNumberEdit);
        verifyCodeInput = findViewById(R.id.verifyCodeEdit);
        verifyCodeButton = findViewById(R.id.VerifyCodeGet);
        submitButton = findViewById(R.id.submit);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11 digits arm the code button unless a countdown is running; the number itself
                // is checked when the code is requested.
                if (s.toString().length() >= 11) {
                    if (!isCountingDown) {
                        verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_bg);
                        verifyCodeButton.setOnClickListener(BindMobileActivity.this);
                    }
                } else {
                    verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_disable_bg);
                    verifyCodeButton.setOnClickListener(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the code button and the submit button send their clicks here, told apart by view
        // id.
        switch (v.getId()) {
            case R.id.VerifyCodeGet:
                sendVerifyCode();
                break;
            case R.id.submit:
                bindMobile();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // Needs the content view in place, since it looks up the included title bar's views;
        // initViews likewise needs the layout.
        initTitleBar(getString(R.string.bind_mobile_title));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks from touching the button after the screen is gone; the field is null if
        // no code was ever requested.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void sendVerifyCode() {
        String mobileNumber = mobileNumberInput.getText().toString();

        // Without a network the request is skipped and no countdown starts.
        if (!HttpClient.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.tip_network_error));
            return;
        }

        if (!AppUtils.isMobileNumber(mobileNumber)) {
            AppUtils.showToast(this, getString(R.string.tip_invalid_mobile_number));
            return;
        }
        // As on the login screen, binding can be submitted once a code has been requested.
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.draw_button_enable_bg);

        verifyCodeInput.requestFocus();
        // From here on the code button is locked: grey, showing the count, with no listener.
        verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_disable_bg);
        verifyCodeButton.setText(remainingSeconds + "秒");
        verifyCodeButton.setOnClickListener(null);
        isCountingDown = true;

        // one tick per second on the main thread until the countdown runs out
        countDownDisposable = Flowable.interval(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        // Each tick lowers the count by one; on the 60th tick it reaches 0 and the
                        // button is restored.
                        remainingSeconds--;
                        verifyCodeButton.setText(remainingSeconds + "秒");
                        if (remainingSeconds <= 0) {
                            // The field is already set here, because subscribe returns before the
                            // first tick arrives a second later.
                            countDownDisposable.dispose();
                            remainingSeconds = totalCountdown;
                            isCountingDown = false;
                            verifyCodeButton.setBackgroundResource(R.drawable.draw_button_verifycode_bg);
                            verifyCodeButton.setOnClickListener(BindMobileActivity.this);
                            verifyCodeButton.setText(R.string.bind_mobile_verifycode);
                        }
                    }
                });
        // Sent after the countdown has started and not awaited. Only a 200 answer shows the
        // server's message; other answers show nothing.
        ApiClient.sendSms(mobileNumber, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                if (response.getResultCode() == 200) {
                    AppUtils.showToast(BindMobileActivity.this, response.getMessage());
                }
            }
        });
    }

    private void bindMobile() {
        String mobileNumber = mobileNumberInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();

        // Checked again because the field can be edited after the code was sent.
        if (!AppUtils.isMobileNumber(mobileNumber)) {
            AppUtils.showToast(this, getString(R.string.tip_invalid_mobile_number));
            return;
        }

        // Only emptiness is checked here; the server decides whether the code is right.
        if (verifyCode.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.tip_invalid_verify_code));
            return;
        }

        ApiClient.upgradePhoneUser(mobileNumber, verifyCode, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                int resultCode = response.getResultCode();
                if (resultCode == 200) {
                    // The answer holds the user's register data, now with the phone bound.
                    UserSession.getInstance().updateRegister(response.getData());
                    AppUtils.showToast(BindMobileActivity.this, getString(R.string.bind_mobile_success));
                    // 2004 is the phone bind update UserCenterActivity refreshes on.
                    EventBus.getDefault().post(new TaskCode(200, 2004, null));
                    finish();
                } else if (resultCode == 500) {
                    // A 500 carries the server's reason (e.g. a wrong code), shown as is.
                    AppUtils.showToast(BindMobileActivity.this, response.getMessage());
                } else {
                    // Any code other than 200 and 500 gets the generic failure text.
                    AppUtils.showToast(BindMobileActivity.this, getString(R.string.bind_mobile_fail));
                }
            }
        });
    }
}
