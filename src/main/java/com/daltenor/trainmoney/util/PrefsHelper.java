/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFS_NAME. Each
 * getter returns the caller's default when the key is absent. Each put writes through apply, which
 * updates the in-memory values at once and saves to disk in the background, so a later get in the
 * same process already sees the new value.
 */
package com.daltenor.trainmoney.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All stored values live in one SharedPreferences file, under the AppConstants key names.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "trainmoney_prefs";

    private static SharedPreferences prefs(Context context) {
        // The framework keeps one SharedPreferences object per file name, so repeated calls do not
        // reload the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // A key stored under another type makes getString throw a ClassCastException rather than
        // return the default.
        return prefs(context).getString(key, defValue);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getStringOrNull(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // Storing null removes the key, so a later getString returns the default.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
