/*
 * Static wrappers that forward analytics events to Umeng's MobclickAgent, each choosing the
 * matching onEvent or onEventValue overload. No state is kept.
 */
package com.daltenor.trainmoney.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static void onEvent(Context context,String eventId){
        MobclickAgent.onEvent(context,eventId);
    }

    /**
     * TextUtils.isEmpty is true for null or zero-length text, so a missing label falls back to the
     * label-less overload and no blank label is recorded.
     */
    public static void onEventWithOptionalLabel(Context context, String eventId,String optionalLabel) {
        if(TextUtils.isEmpty(optionalLabel))
            MobclickAgent.onEvent(context, eventId);
        else
            MobclickAgent.onEvent(context, eventId,optionalLabel);
    }

    public static void onEventWithMap(Context context, String eventId, HashMap<String,String> extraResult){
        MobclickAgent.onEvent(context,eventId,extraResult);
    }

    public static void onEventWithValue(Context context, String eventId, Map<String,String> extraResult,int value){
        MobclickAgent.onEventValue(context,eventId,extraResult,value);
    }
}
