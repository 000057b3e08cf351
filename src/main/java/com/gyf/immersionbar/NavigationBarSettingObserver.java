/*
 * Watches a vendor navigation-bar setting and tells listeners whether the bar is shown. register
 * picks the setting by ROM: force_fsg_nav_bar in the global table on MIUI, and
 * navigationbar_is_min on EMUI. For EMUI, the system table is used on 3.x or below API 21, and the
 * global table otherwise. The observer registers once on a main-looper handler. onChange rereads
 * the same value and reports it as CLASSIC to each listener, kept in a lazily created list without
 * duplicates.
 */
package com.gyf.immersionbar;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Process-wide singleton that watches one navigation-bar setting on the main looper and passes
 * each change on to the registered OnNavigationBarListener listeners.
 */
final class NavigationBarSettingObserver extends ContentObserver {
    private static class InstanceHolder {
        /**
         * The holder creates the instance on the first getInstance call, and class initialization
         * makes that creation thread-safe.
         */
        private static final NavigationBarSettingObserver INSTANCE = new NavigationBarSettingObserver();
    }

    private Application mApplication;
    private ArrayList<OnNavigationBarListener> mListeners;
    /**
     * Becomes true only after a successful registration, so later register calls just replace
     * mApplication.
     */
    private Boolean mIsRegister = Boolean.valueOf(false);

    static NavigationBarSettingObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NavigationBarSettingObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    void register(Application application) {
        this.mApplication = application;
        // Settings.Global first exists at API 17, so older systems are never registered.
        if (Build.VERSION.SDK_INT >= 17 && this.mApplication != null && this.mApplication.getContentResolver() != null && !this.mIsRegister.booleanValue()) {
            Uri uri = null;
            if (OSUtils.isMIUI()) {
                uri = Settings.Global.getUriFor("force_fsg_nav_bar");
            } else if (OSUtils.isEMUI()) {
                if (OSUtils.isEMUI3_x() || Build.VERSION.SDK_INT < 21) {
                    uri = Settings.System.getUriFor("navigationbar_is_min");
                } else {
                    uri = Settings.Global.getUriFor("navigationbar_is_min");
                }
            }
            // On other ROMs the uri stays null, nothing is registered and the flag stays false, so
            // a later call tries again.
            if (uri != null) {
                this.mApplication.getContentResolver().registerContentObserver(uri, true, this);
                this.mIsRegister = Boolean.valueOf(true);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        boolean show;
        super.onChange(selfChange);
        // Changes are ignored while no listener is registered.
        if (Build.VERSION.SDK_INT >= 17 && this.mApplication != null && this.mApplication.getContentResolver() != null && this.mListeners != null && !this.mListeners.isEmpty()) {
            int setting;
            if (OSUtils.isMIUI()) {
                setting = Settings.Global.getInt(this.mApplication.getContentResolver(), "force_fsg_nav_bar", 0);
            } else if (OSUtils.isEMUI()) {
                if (OSUtils.isEMUI3_x() || Build.VERSION.SDK_INT < 21) {
                    setting = Settings.System.getInt(this.mApplication.getContentResolver(), "navigationbar_is_min", 0);
                } else {
                    setting = Settings.Global.getInt(this.mApplication.getContentResolver(), "navigationbar_is_min", 0);
                }
            } else {
                // Other ROMs read 0, which reports the bar as shown.
                setting = 0;
            }
            Iterator<OnNavigationBarListener> it = this.mListeners.iterator();
            while (it.hasNext()) {
                OnNavigationBarListener listener = it.next();
                // A value of 1 reports the bar as hidden; any other value reports it as shown,
                // including the default 0 when the setting is missing.
                if (setting == 1) {
                    show = false;
                } else {
                    show = true;
                }
                listener.onNavigationBarChange(show, NavigationBarType.CLASSIC);
            }
        }
    }

    void addOnNavigationBarListener(OnNavigationBarListener listener) {
        if (listener != null) {
            if (this.mListeners == null) {
                this.mListeners = new ArrayList<>();
            }
            // contains compares with equals, so the same listener is added only once.
            if (!this.mListeners.contains(listener)) {
                this.mListeners.add(listener);
            }
        }
    }

    void removeOnNavigationBarListener(OnNavigationBarListener listener) {
        if (listener != null && this.mListeners != null) {
            // Removing a listener that is not in the list does nothing.
            this.mListeners.remove(listener);
        }
    }
}
