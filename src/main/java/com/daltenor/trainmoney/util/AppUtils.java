package com.daltenor.trainmoney.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.ui.activity.UpdateActivity;

import app.bridge.Md5Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers only; each one works through the Context passed to it.
 */
public class AppUtils {

    /**
     * One format for next_report and today's date, so the stored day can be compared as text.
     */
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * Mainland mobile numbers: 11 digits starting with 1 and then 3 to 9.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The permissions the permission step (GrantTipFragment) asks for.
     */
    private static final String[] STARTUP_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Also callable from web-bridge threads: the toast is then shown from the main thread.
     */
    public static void showToast(final Context context, final String message) {
        // A Toast needs a Looper on the calling thread, so off the main thread it is posted to the
        // main thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * False only when there is no clipboard service. The clip is labelled "text".
     */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * Null gives false. The pattern is anchored, so spaces, a leading +86 or any other extra
     * character also give false.
     */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE_PATTERN.matcher(number).matches();
    }

    /**
     * A new SimpleDateFormat is made per call because instances cannot be shared between threads.
     * The zero-padded fixed width keeps text order the same as day order.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Today in the formatDate format.
     */
    public static String getDayTime() {
        return formatDate(new Date());
    }

    public static boolean isActiveReported(Context context) {
        return PrefsHelper.getBoolean(context, AppConstants.ACTIVE_REPORT_KEY, false);
    }

    /**
     * The safety notice (policy consent) shows until the user has agreed to the policy.
     */
    public static boolean shouldShowSafeModeNotice(Context context) {
        return !PrefsHelper.getBoolean(context, AppConstants.USER_POLICY_KEY, false);
    }

    /**
     * The startup popups are done once the policy is agreed to and the permissions are granted.
     */
    public static boolean isPopFlowDone(Context context) {
        return !shouldShowSafeModeNotice(context) && hasAllPermissions(context);
    }

    public static boolean hasAllPermissions(Context context) {
        return hasPermissions(context, STARTUP_PERMISSIONS);
    }

    /**
     * Stops at the first permission that is not granted. With no permissions passed it returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Opens the installer screen for the update APK that UpdateTask downloaded for the cached update
     * (self_update_info): md5(versionUrl).apk in the external files dir. Nothing happens when there
     * is no cached update or its APK is not there.
     */
    public static void launchInstall(Activity activity) {
        CAppUpdate appUpdate = JsonUtils.parseObjectAs(
                PrefsHelper.getString(activity, AppConstants.SELF_UPDATE_INFO_KEY, null), CAppUpdate.class);
        // A missing or unparsed cached update, or one with no URL, leaves nothing to install.
        if (appUpdate == null || TextUtils.isEmpty(appUpdate.getVersionUrl())) {
            return;
        }
        // Null when shared storage is not available. The APK can only be found while it is
        // mounted.
        File apkRoot = activity.getExternalFilesDir(null);
        if (apkRoot == null) {
            return;
        }
        // The name must match the file the download wrote, so it is built from the same URL hash.
        File apk = new File(apkRoot.getAbsolutePath() + File.separator
                + Md5Util.md5(appUpdate.getVersionUrl()) + ".apk");
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(activity, UpdateActivity.class);
        // The extra carries the local file path, not the download URL.
        intent.putExtra(AppConstants.URL_EXTRA, apk.getAbsolutePath());
        activity.startActivity(intent);
    }
}
