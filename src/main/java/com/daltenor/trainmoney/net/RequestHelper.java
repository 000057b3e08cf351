/*
 * Builds the POST bodies for ApiClient. buildCommonParams gathers device, build and session
 * fields. The signed builders merge call-specific values over those, serialize the map to JSON and
 * post the key-value map returned by SecureEnvelope.buildPayloadMap. buildDeviceParams feeds the
 * plain buildFormBody path used for active and retention reports. The string constants are the
 * wire field names shared by both paths.
 */
package com.daltenor.trainmoney.net;

import android.content.Context;
import android.text.TextUtils;

import com.daltenor.trainmoney.BuildConfig;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.NetworkUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;

import app.bridge.DeviceInfo;
import app.bridge.Md5Util;
import app.bridge.SecureEnvelope;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public class RequestHelper {
    public static final String IMG_FILE = "imgFile";

    public static final String COMMENT = "comment";
    public static final String CID = "cid";
    public static final String TITLE = "title";
    public static final String USER_NAME = "userName";
    public static final String OPEN_ID = "openid";
    public static final String TYPE = "type";
    public static final String MONEY = "money";
    public static final String USER_CODE = "userCode";
    public static final String DAY_TIME = "dayTime";
    public static final String USER_GOLD = "userGold";
    public static final String CARD_JSON = "cardJson";

    public static final String USER_STATE = "userState";
    public static final String USER_CONFIRM = "userConfirm";

    public static final String PKG_NAME = "pkgName";
    public static final String KEY = "key";
    public static final String IMEI = "imei";
    public static final String MAC = "mac";
    public static final String ANDROID_ID = "android_id";
    public static final String RELEASE = "release";
    public static final String MODEL = "model";
    public static final String BRAND = "brand";
    public static final String NETWORK = "network";

    public static final String ANDROID_ID_PARAM = "androidId";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";
    public static final String CHANNEL = "channel";
    public static final String MOTION_TYPE = "motionType";
    public static final String PAGE = "page";
    public static final String USER_TEL = "userTel";
    public static final String USER_NUM = "userNum";
    public static final String REFERRAL = "referral";
    public static final String USER_TOKEN = "userToken";
    public static final String USER_ID = "userid";
    public static final String OA_ID = "oaId";
    public static final String AGE = "age";
    public static final String SEX = "sex";
    public static final String FLAG = "flag";
    public static final String USER_URL = "userUrl";
    public static final String USER_TYPE = "userType";
    public static final String PUSH_TOKEN = "pushToken";
    public static final String MID = "mid";
    public static final String CONTACT = "contact";
    public static final String CONTENT = "content";

    /**
     * Returns a fresh map on every call, so callers can add to it freely. A missing user id or
     * oaId is sent as an empty string rather than omitted. USER_STATE is read from the UserSession
     * singleton when the body is built, not when the request was queued.
     */
    public static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();

        params.put(RequestHelper.RELEASE, NetworkUtils.getOsRelease());
        params.put(RequestHelper.MODEL, DeviceInfo.getModel());
        params.put(RequestHelper.BRAND, DeviceInfo.getBrand());
        params.put(RequestHelper.CHANNEL, BuildConfig.FLAVOR);
        params.put(RequestHelper.USER_ID, PrefsHelper.getString(context, AppConstants.USER_ID_KEY, ""));
        params.put(RequestHelper.PKG_NAME, BuildConfig.APPLICATION_ID);
        params.put(RequestHelper.ANDROID_ID_PARAM, DeviceInfo.getAndroidId(context));
        params.put(RequestHelper.VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE));
        params.put(RequestHelper.VERSION_NAME, BuildConfig.VERSION_NAME);
        params.put(RequestHelper.USER_STATE, "" + UserSession.getInstance().getUserState());
        params.put(RequestHelper.OA_ID, PrefsHelper.getString(context, AppConstants.OA_ID_KEY, ""));
        params.put(RequestHelper.NETWORK, NetworkUtils.getNetworkType(context));

        return params;
    }

    /**
     * Uses the snake_case ANDROID_ID key, while buildCommonParams uses ANDROID_ID_PARAM. The oaId
     * key is lower-cased here to "oaid".
     */
    public static Map<String, String> buildDeviceParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.KEY, "");
        params.put(RequestHelper.CHANNEL, BuildConfig.FLAVOR);
        params.put(RequestHelper.OA_ID.toLowerCase(), PrefsHelper.getString(context, AppConstants.OA_ID_KEY, ""));
        params.put(RequestHelper.PKG_NAME, BuildConfig.APPLICATION_ID);
        params.put(RequestHelper.VERSION_NAME, BuildConfig.VERSION_NAME);
        params.put(RequestHelper.ANDROID_ID, DeviceInfo.getAndroidId(context));
        params.put(RequestHelper.VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE));
        // Hardware identifiers are hashed before they are sent
        String mac = NetworkUtils.getMacAddress(context);
        // A null or empty value skips hashing and is put into the map unchanged; the same applies
        // to the IMEI below.
        if (!TextUtils.isEmpty(mac)) {
            mac = Md5Util.md5(mac);
        }
        params.put(RequestHelper.MAC, mac);
        String imei = NetworkUtils.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            imei = Md5Util.md5(imei);
        }
        params.put(RequestHelper.IMEI, imei);
        return params;
    }

    /**
     * Entries are added in HashMap iteration order, so field order is unspecified. A null or empty
     * map yields an empty form body.
     */
    public static FormBody buildFormBody(Context context, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null && params.keySet().size() > 0) {
            for (String key : params.keySet()) {
                body.add(key, params.get(key));
            }
        }
        return body.build();
    }

    /**
     * Builds the same envelope as buildSignedBody, except the call-specific fields arrive as a
     * JSON string parsed by JsonUtils. A null or empty parsed map leaves only the common fields.
     */
    public static FormBody buildSignedBodyFromJson(Context context, String json) {
        Map<String, String> params = buildCommonParams(context);
        Map<String, String> tempParams = JsonUtils.parseStringMap(json);
        if (tempParams != null && tempParams.keySet().size() > 0) {
            for (String key : tempParams.keySet()) {
                // Call-specific keys overwrite common fields with the same name.
                params.put(key, tempParams.get(key));
            }
        }
        String jsonString = JsonUtils.toJson(params);
        // The form fields are exactly the keys of the returned map; a null or empty map produces
        // an empty body.
        Map<String, String> encryptParams = SecureEnvelope.buildPayloadMap(jsonString);
        FormBody.Builder body = new FormBody.Builder();
        if (encryptParams != null && encryptParams.keySet().size() > 0) {
            for (String key : encryptParams.keySet()) {
                body.add(key, encryptParams.get(key));
            }
        }
        return body.build();
    }

    /**
     * For example, sendSms passes {userTel: phone}. The merged map then holds the twelve common
     * fields plus userTel, and it is serialized to JSON, wrapped by SecureEnvelope and posted as a
     * form.
     */
    public static FormBody buildSignedBody(Context context, Map<String, String> params) {
        Map<String, String> tempParams = buildCommonParams(context);
        if (params != null && params.keySet().size() > 0) {
            for (String key : params.keySet()) {
                // A caller's key replaces the common value on a name clash, so callers can
                // override fields such as userid.
                tempParams.put(key, params.get(key));
            }
        }
        String json = JsonUtils.toJson(tempParams);
        Map<String, String> encryptParams = SecureEnvelope.buildPayloadMap(json);
        FormBody.Builder body = new FormBody.Builder();
        if (encryptParams != null && encryptParams.keySet().size() > 0) {
            for (String key : encryptParams.keySet()) {
                body.add(key, encryptParams.get(key));
            }
        }
        return body.build();
    }
}
