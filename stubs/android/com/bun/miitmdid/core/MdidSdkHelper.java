// Stand-in for the MSA identifier SDK's MdidSdkHelper (com.bun.miitmdid.core): looks up the device's OAID. Standing in
// for the phone maker's identifier service, it makes a random OAID once per device and keeps it in its own
// preferences (the real OAID is likewise a random, resettable id). The answer comes later, on the main thread, so
// InitSdk returns the SDK's "result delayed" code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isDebug, final IIdentifierListener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("msa_identifier", Context.MODE_PRIVATE);
        String stored = prefs.getString("oaid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", stored).apply();
        }
        final String oaid = stored;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports supported here; the SDK can report false where the device lacks
                // the service.
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return INIT_ERROR_RESULT_DELAY;
    }
}
