// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): starts the Umeng services. The stand-ins keep everything
// in the process and send nothing, so there is nothing to start or log.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
