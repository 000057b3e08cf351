/*
 * Sets up the app process, and the work depends on which process is starting. Before onCreate,
 * attachBaseContext installs multidex and initialises JLibrary. onCreate then looks up the current
 * process name. In the main process (the name equals the package name) it loads the stored ad flag
 * and user state, then initialises the ad helper, Umeng analytics and push, sharing, and the
 * screen receiver, and schedules TrainJob. Any other process gets only Umeng.
 */
package com.daltenor.trainmoney;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bun.miitmdid.core.JLibrary;
import com.daltenor.trainmoney.bs.ScreenReceiver;
import com.daltenor.trainmoney.sdk.TTAdHelper;
import com.daltenor.trainmoney.sdk.TrainJob;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.util.List;

public class MyApp extends MultiDexApplication {
    /**
     * Set in onCreate; getContext reads it, so calling getContext before onCreate runs throws a
     * NullPointerException.
     */
    static MyApp instance;
    private ScreenReceiver screenReceiver;
    public static Context getContext(){return instance.getApplicationContext();}
    /**
     * In-memory copy of the stored ad flag. Only the main process loads it from preferences, so in
     * other processes it stays false unless setAdEnabled is called there.
     */
    static boolean adEnabled = false;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, so classes in the secondary dex files can be loaded before
        // onCreate uses the SDKs.
        MultiDex.install(this);
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Any exception from the process lookup or from SDK setup is printed and swallowed. The
        // app keeps running, but the setup steps after the failing one are skipped.
        try {
            String processName = getProcessName(this, Process.myPid());
            // A null name, meaning the lookup failed, is handled like a secondary process and gets
            // only Umeng.
            if (processName != null && processName.equals(getPackageName())) {
                initSdks();
            } else {
                initUmengOnly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerScreenReceiver() {
        // The null check makes repeated calls register the receiver only once.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenReceiver, filter);
        }
    }

    private void initAd() {
        TTAdHelper.init(this);
    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {

            }
        });
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    private void initSdks() {
        // Runs first, so adEnabled and the user state already hold their stored values when the
        // later setup steps run.
        loadAdState();
        initAd();
        initUmeng();
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);

        UMShareAPI.get(this).setShareConfig(config);
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        registerScreenReceiver();
        TrainJob.registerAndSchedule(this, 30);
    }

    private void initUmengOnly() {
        initUmeng();
    }

    public void loadAdState() {
        adEnabled = PrefsHelper.getBoolean(this, AppConstants.AD_ENABLE_KEY, false);
        // When no state has been stored, the user state defaults to 3.
        UserSession.getInstance().setUserState(PrefsHelper.getInt(this, AppConstants.USER_STATE_KEY, 3));
    }

    /**
     * Scans the running app processes for the given pid. Returns null if the list is null or if no
     * entry matches.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Updates the in-memory flag and writes it to preferences. The copy in any other running
     * process is not updated.
     */
    public static void setAdEnabled(boolean ad) {
        adEnabled = ad;
        PrefsHelper.putBoolean(getContext(), AppConstants.AD_ENABLE_KEY, ad);
    }
}
