/*
 * Reads device and connection facts for requests: the OS release, the Wi-Fi hardware address, the
 * IMEI, the network type, and whether a stored OAID makes a lookup unnecessary. The readers return
 * a string and fall back to an empty string or a fixed word instead of throwing. The network type
 * comes from the active connection's type and, for mobile data, its subtype.
 */
package com.daltenor.trainmoney.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values sent with requests that have no home elsewhere (model, brand and Android id are in
 * DeviceInfo, connectivity in HttpClient).
 */
public class NetworkUtils {

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts; if none is found the loop ends and "" is
                // returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // A wlan0 interface without a hardware address ends the search with "".
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits, high nibble first, and masking
                    // with 0xF drops the sign of negative bytes: the byte 0xAB gives "ab".
                    sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                    sb.append(Character.forDigit(b & 0xF, 16));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any exception while listing interfaces or reading the address also yields "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The IMEI; "" without READ_PHONE_STATE or where the system withholds it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null id both give "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // getDeviceId throws a SecurityException without READ_PHONE_STATE, and that or any
            // other exception gives "".
            return "";
        }
    }

    /**
     * The OAID lookup is skipped once an OAID is stored.
     */
    public static boolean shouldSkipOaid(Context context) {
        // An empty stored value counts as no OAID, so the lookup runs again.
        return !TextUtils.isEmpty(PrefsHelper.getString(context, AppConstants.OA_ID_KEY, ""));
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (other mobile), "other" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi or mobile gives "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // Mobile subtypes are mapped to generations, and any subtype not listed, including an
        // unknown one, gives "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
