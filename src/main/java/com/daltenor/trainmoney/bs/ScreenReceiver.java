/*
 * A broadcast receiver whose onReceive body is empty, so each broadcast it is handed passes
 * without effect.
 */
package com.daltenor.trainmoney.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
