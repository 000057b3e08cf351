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
final class k extends ContentObserver {
    private static class b {
        private static final k a = new k();
    }

    private Application b_3;
    private ArrayList<OnNavigationBarListener> a;
    private Boolean c = Boolean.valueOf(false);

    static k a() {
        return b.a;
    }

    private k() {
        super(new Handler(Looper.getMainLooper()));
    }

    void a(Application application) {
        this.b_3 = application;
        // Registers at most once. The flag is set only after a URI is registered, so a call that
        // matched no branch can be retried later.
        if (Build.VERSION.SDK_INT >= 17 && this.b_3 != null && this.b_3.getContentResolver() != null && !this.c.booleanValue()) {
            Uri uri = null;
            if (OSUtils.isMIUI()) {
                uri = Settings.Global.getUriFor("force_fsg_nav_bar");
            } else if (OSUtils.isEMUI()) {
                // The table chosen here must match the one read in onChange, or changes would be
                // watched in one table and read from another.
                if (OSUtils.isEMUI3_x() || Build.VERSION.SDK_INT < 21) {
                    uri = Settings.System.getUriFor("navigationbar_is_min");
                } else {
                    uri = Settings.Global.getUriFor("navigationbar_is_min");
                }
            }
            if (uri != null) {
                this.b_3.getContentResolver().registerContentObserver(uri, true, this);
                this.c = Boolean.valueOf(true);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        boolean z;
        super.onChange(selfChange);
        // Changes are dropped while no listener is registered.
        if (Build.VERSION.SDK_INT >= 17 && this.b_3 != null && this.b_3.getContentResolver() != null && this.a != null && !this.a.isEmpty()) {
            int i;
            if (OSUtils.isMIUI()) {
                i = Settings.Global.getInt(this.b_3.getContentResolver(), "force_fsg_nav_bar", 0);
            } else if (OSUtils.isEMUI()) {
                if (OSUtils.isEMUI3_x() || Build.VERSION.SDK_INT < 21) {
                    i = Settings.System.getInt(this.b_3.getContentResolver(), "navigationbar_is_min", 0);
                } else {
                    i = Settings.Global.getInt(this.b_3.getContentResolver(), "navigationbar_is_min", 0);
                }
            } else {
                i = 0;
            }
            Iterator it = this.a.iterator();
            while (it.hasNext()) {
                OnNavigationBarListener listener = (OnNavigationBarListener) it.next();
                // A stored 1 sends false to every listener. Any other value sends true, including
                // the 0 default used when the setting is absent or no branch matches.
                if (i == 1) {
                    z = false;
                } else {
                    z = true;
                }
                listener.onNavigationBarChange(z, NavigationBarType.CLASSIC);
            }
        }
    }

    void a(OnNavigationBarListener listener) {
        if (listener != null) {
            if (this.a == null) {
                this.a = new ArrayList();
            }
            // Duplicates are ignored, so each listener is called once per change.
            if (!this.a.contains(listener)) {
                this.a.add(listener);
            }
        }
    }

    void b(OnNavigationBarListener listener) {
        if (listener != null && this.a != null) {
            this.a.remove(listener);
        }
    }
}
