/*
 * Runs the launch screen. It registers the device with the server, reports retention and fetches
 * the remote config, then either shows a full-screen splash ad or waits two seconds before opening
 * HomeActivity. Registration always goes through registerRunnable, which both the identifier SDK
 * callback and a 1000 ms fallback post. Leaving for HomeActivity happens in goHome, reached from
 * goHomeRunnable or from the ad listener's ending callbacks. onDestroy cancels both runnables so
 * neither fires after the screen is gone.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.gyf.immersionbar.ImmersionBar;
import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.sdk.TTAdHelper;
import com.daltenor.trainmoney.data.model.CAppConfig;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.ThreadUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsResponse;

import app.bridge.HttpClient;

public class SplashActivity extends AppCompatActivity implements IIdentifierListener {

    /**
     * Holds the ad's splash view; assigned in initSplashContainer and filled only after an ad has
     * loaded.
     */
    FrameLayout splashContainer;
    /**
     * One shared instance lets cancelMainThreadTask remove whichever post of it is still pending,
     * whether from the callback or the delayed fallback.
     */
    private Runnable registerRunnable = new Runnable() {

        @Override
        public void run() {
            registerDevice();
        }
    };

    @Override
    public void OnSupport(boolean success, IdSupplier supplier) {
        // The OAID is stored only when the SDK reports success; registration goes ahead either
        // way.
        if(success) {
            PrefsHelper.putString(this, AppConstants.OA_ID_KEY, supplier.getOAID());
        }
        // Cancelling first drops the pending 1000 ms fallback, so registerDevice does not run twice
        // when the callback arrives in time.
        ThreadUtils.cancelMainThreadTask(registerRunnable);
        ThreadUtils.runOnMainThread(registerRunnable);
    }

    private void registerDevice() {
        // Any result other than code 200 is ignored, so the session keeps whatever registration
        // data it had before.
        ApiClient.register(new ResponseCallback() {
            @Override
            public void onResult(JsResponse jsResult) {
                if(jsResult.getResultCode()==200) {
                    UserSession.getInstance().updateRegister(jsResult.getData());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .init();
        // With a network the identifier SDK is started and registration runs from its callback, or
        // after 1000 ms at the latest; with no network, registration runs at once.
        if(HttpClient.isNetworkAvailable(this)) {
            MdidSdkHelper.InitSdk(this, true, this);
            ThreadUtils.runOnMainThreadDelayed(registerRunnable, 1000);
        }else{
            registerDevice();
        }

        // Runs before fetchConfig is issued below, so the ad decision here reads the flag as it
        // stood before this screen's config request.
        initSplashContainer();

        // The next-report key is cleared on every result, whatever its result code.
        ApiClient.reportRetention(getApplicationContext(), new ResponseCallback() {
            @Override
            public void onResult(JsResponse jsResult) {
                PrefsHelper.putString(MyApp.getContext(), AppConstants.NEXT_REPORT_KEY, "");
            }
        });

        ApiClient.fetchConfig(new ResponseCallback() {
            @Override
            public void onResult(JsResponse jsResult) {
                if (jsResult.getResultCode() == 200) {
                    CAppConfig appConfig = JsonUtils.parseObjectAs(jsResult.getData(), CAppConfig.class);
                    // A config that is missing or fails to parse leaves the ad flag as it was.
                    if(appConfig!=null){
                        MyApp.setAdEnabled(appConfig.isAdSwitch());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtils.cancelMainThreadTask(registerRunnable);
        ThreadUtils.cancelMainThreadTask(goHomeRunnable);
    }

    private Runnable goHomeRunnable = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    /**
     * finish takes the splash off the back stack, so Back from HomeActivity does not return here.
     */
    private void goHome() {
        Intent home = new Intent(this, HomeActivity.class);
        startActivity(home);
        finish();
    }

    private void initSplashContainer() {
        splashContainer = findViewById(R.id.fl_container);
        if(MyApp.isAdEnabled()){
            loadSplashAd();
        }else{
            // With ads off the screen stays up for 2000 ms; onDestroy cancels this post if the
            // user leaves first.
            ThreadUtils.runOnMainThreadDelayed(goHomeRunnable, 2000);
        }
    }

    private void loadSplashAd() {
        TTAdNative adNative = TTAdHelper.getAdManager().createAdNative(this);
        TTAdHelper.getAdManager().requestPermissionIfNecessary(this);
        //加载开屏广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887291490")
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // Error, timeout, skip and time-over each lead to goHome; click and show do nothing, so
        // the ad stays on screen until one of the ending callbacks fires.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                goHome();
            }

            @Override
            public void onTimeout() {
                goHome();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                //获取SplashView
                View view = ad.getSplashView();
                // Clearing first leaves the container holding only this ad view.
                splashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                splashContainer.addView(view);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        goHome();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goHome();
                    }

                });
            }

        }, 3500);
    }
}
