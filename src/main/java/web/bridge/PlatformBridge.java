/*
 * Exposes device and platform services to page scripts under the name "platform". They cover
 * launching another installed app, copying to the clipboard, closing the hosting activity, device
 * and OS details, install and network checks, opening a URL in an external viewer, and showing
 * toasts. Each call either returns a value at once or starts an Intent on the hosting activity.
 * Failures inside try blocks are swallowed rather than reported to the page.
 */
package web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daltenor.trainmoney.util.AppUtils;

import app.bridge.DeviceInfo;

public class PlatformBridge {
    protected Activity activity;
    protected WebView webView;
    final String TAG = "platform";

    public PlatformBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void RunApp(String pkgname) {
        try {
            PackageManager pm = activity.getPackageManager();
            Intent it = new Intent();
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher entry. startActivity then throws and the catch ignores it, so the page sees
            // the same empty result either way.
            Intent intent = pm.getLaunchIntentForPackage(pkgname);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public boolean clipboard(String text) {
        // 复制文本到剪贴板
        return AppUtils.copyToClipboard(activity, text);
    }

    @JavascriptInterface
    public void closePage() {
        ///关闭页面
        if (activity != null && !activity.isFinishing()) {
            // Skips finish once the activity is already finishing, so repeated calls from the page
            // do no harm.
            activity.finish();
        }
    }

    @JavascriptInterface
    public String getBrand() {

        return DeviceInfo.getBrand();
    }

    @JavascriptInterface
    public String getDeviceId() {
        // The identifier comes straight from DeviceInfo.getAndroidId.
        return DeviceInfo.getAndroidId(activity);
    }

    @JavascriptInterface
    public String getDeviceName() {
        return DeviceInfo.getDevice();
    }

    @JavascriptInterface
    public String getModel() {
        return DeviceInfo.getModel();
    }

    @JavascriptInterface
    public String getOs() {
        return DeviceInfo.getOsName();
    }

    @JavascriptInterface
    public String getOsSdk() {
        // Returns the Android release string, for example "13", not the numeric API level.
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public boolean isInstalled(String packagename) {
        //是否已安装某个应用
        return DeviceInfo.isPackageInstalled(activity, packagename);
    }

    @JavascriptInterface
    public boolean isNetConnected() {

        try {
            // Same check as HttpClient.isNetworkAvailable, run against the activity; any exception
            // counts as not connected.
            ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connec.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void openBrowser(String url) {

        if (!TextUtils.isEmpty(url) && !url.startsWith("file://")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {

            }
        }

    }

    @JavascriptInterface
    public void toast(String msg) {
        AppUtils.showToast(activity, msg);
    }

    /**
     * The script-facing name of this bridge; it matches TAG.
     */
    public String getJsDelegateName() {
        return "platform";
    }


}
