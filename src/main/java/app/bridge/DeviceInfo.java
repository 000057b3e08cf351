/*
 * Static helpers that read device model, brand, SDK level and Android ID, and check whether a
 * package is installed.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    /**
     * Public and mutable; getOsName returns whatever value is currently assigned here.
     */
    public static String osName = "android";

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsName() {
        return osName;
    }


    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Any exception, including the not-found case that getPackageInfo raises for an absent
     * package, yields false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }
}
