package com.daltenor.trainmoney.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Pixels to dp at the screen's density, rounded to the nearest dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 50 px at density 3.0 is 16.67, which
        // becomes 17 dp.
        return (int) (pxValue / density + 0.5f);
    }
}
