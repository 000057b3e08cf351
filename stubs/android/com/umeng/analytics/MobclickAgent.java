// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): instead of uploading, it keeps the events it is
// sent in EVENTS ("id", "id:label", "id:{map}", "id:{map}:value"), for tests and runs; page visits it drops.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public enum PageMode {
        AUTO
    }

    /**
     * Ignores the mode, which in Umeng sets how pages are collected.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        EVENTS.add(eventId + ":" + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        EVENTS.add(eventId + ":" + map + ":" + value);
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
