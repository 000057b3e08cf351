// Stand-in for AgentWeb's LogUtils (com.just.agentweb): tells whether the web layer logs for debugging, i.e.
// whether the "AgentWeb" log tag is enabled at DEBUG level (adb shell setprop log.tag.AgentWeb DEBUG).
package com.just.agentweb;

import android.util.Log;

public class LogUtils {

    static final String TAG = "AgentWeb";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
