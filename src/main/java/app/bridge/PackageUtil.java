/*
 * Reads the version code and version name of an installed package through PackageManager. Both
 * methods return an empty string when the lookup fails, for example for a package that is not
 * installed, instead of throwing.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * 获取应用版本号
     */
    public static String getVersionCode(Context context, String pkgName) {
        String versionCode = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);

            // The int version code becomes its decimal text; for example, 12 becomes "12".
            versionCode = packageInfo != null ? "" + packageInfo.versionCode : "";
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName(Context context, String pkgName) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);

            // The versionName field is returned as it is, so a package with no declared version
            // name yields null here.
            versionName = packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

}
