/*
 * Settings screen with rows for the user center, the user agreement, the privacy policy and an
 * update check, plus a version label. onCreate sets the layout and the title bar and then binds
 * every row to onClick. The update check first requires a network. It disables its row while the
 * request is in flight and enables it again when a response arrives. Code 200 with parsable data
 * opens the update popup and stores the raw data. Code 300 shows the server's message, and any
 * other code shows the network-error toast.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsResponse;

import app.bridge.HttpClient;
import app.bridge.PackageUtil;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout userCenterLayout;
    private LinearLayout userAgreementLayout;
    private LinearLayout userPolicyLayout;
    private LinearLayout appUpdateLayout;

    private TextView versionView;


    private void openUserCenter() {
        // An active session opens the user center; otherwise the login screen opens instead.
        if (UserSession.getInstance().isActive()) {
            ActivityNavigator.openActivity(this, UserCenterActivity.class);
        } else {
            ActivityNavigator.openActivity(this, LoginActivity.class);
        }
    }

    private void initViews() {

        userCenterLayout = (LinearLayout) findViewById(R.id.user_center);
        userAgreementLayout = (LinearLayout) findViewById(R.id.user_agreement);
        userPolicyLayout = (LinearLayout) findViewById(R.id.user_policy);
        appUpdateLayout = (LinearLayout) findViewById(R.id.app_update);

        userCenterLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        userPolicyLayout.setOnClickListener(this);
        appUpdateLayout.setOnClickListener(this);

        versionView = (TextView) findViewById(R.id.app_version);
        // The version name comes from the package manager for this package and is prefixed with
        // "V".
        versionView.setText("V" + PackageUtil.getVersionName(SettingsActivity.this, getPackageName()));
    }

    private void checkAppUpdate() {
        // Without a network it returns before disabling the row, so the row stays usable.
        if (!HttpClient.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.tip_network_error));
            return;
        }

        AppUtils.showToast(this, getString(R.string.checking));
        // Disabled to block repeated checks while one request is pending.
        appUpdateLayout.setEnabled(false);

        ApiClient.checkSelfUpdate(new ResponseCallback() {
            @Override
            public void onResult(JsResponse rsp) {
                // If the screen is closing, it returns without touching views or opening the
                // popup.
                if (isFinishing()) {
                    return;
                }

                if (rsp.getResultCode() == 200) {
                    CAppUpdate appUpdate = JsonUtils.parseObjectAs(rsp.getData(), CAppUpdate.class);
                    // Data that fails to parse opens nothing and stores nothing, yet the row is
                    // still re-enabled below.
                    if (appUpdate != null) {
                        Intent popIntent = new Intent(SettingsActivity.this, PopActivity.class);
                        popIntent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_APP_UPDATE);
                        popIntent.putExtra(AppConstants.DATA_EXTRA, appUpdate);
                        startActivity(popIntent);
                        // The raw response string is saved under the update key after the popup
                        // starts, not the parsed object.
                        PrefsHelper.putString(SettingsActivity.this, AppConstants.SELF_UPDATE_INFO_KEY, rsp.getData());
                    }
                } else if (rsp.getResultCode() == 300) {
                    AppUtils.showToast(SettingsActivity.this, rsp.getMessage());
                } else {
                    AppUtils.showToast(SettingsActivity.this, getString(R.string.tip_network_error));
                }

                // Reached for every result code once the activity is still alive, so the row never
                // stays disabled after a response.
                appUpdateLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center:
                openUserCenter();
                break;

            case R.id.user_agreement:
                ActivityNavigator.openUserAgreement(this);
                break;

            case R.id.user_policy:
                ActivityNavigator.openPrivacyPolicy(this);
                break;

            case R.id.app_update:
                checkAppUpdate();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitleBar(getString(R.string.setting));
        initViews();
    }
}
