// Stand-in for Umeng push's PushAgent (com.umeng.message): there is no push server here, so a registration answers
// onFailure on the main thread, as the real agent does when it cannot reach its server.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "没有推送服务");
            }
        });
    }
}
