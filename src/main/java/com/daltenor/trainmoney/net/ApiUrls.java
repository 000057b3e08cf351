/*
 * Holds the endpoint addresses as compile-time constants. Most are BASE_URL plus a path, and
 * ApiClient sends those through its signed envelope. ACTIVE_URL and RETENTION_URL sit on a
 * separate host and receive the plain device-parameter form. Because the concatenations are
 * constant, classes using them must be recompiled after a change.
 */
package com.daltenor.trainmoney.net;

public class ApiUrls {
    public static final String BASE_URL = "http://api.backend.example/";

    public static final String ACTIVE_URL = "http://stats.tracker.example/track/active.php";
    public static final String RETENTION_URL = "http://stats.tracker.example/track/retention.php";
    public static final String SELF_UPDATE_URL = BASE_URL + "vitality/selfUpdateApk";

    public static final String LOGIN_URL = BASE_URL + "vitality/login";
    public static final String ADD_FEEDBACK_URL = BASE_URL + "vitality/addfeedback";
    public static final String REGISTER_URL = BASE_URL + "vitality/register";
    public static final String SEND_MSG_URL = BASE_URL + "vitality/sendMsg";
    public static final String UP_VTY_USER_URL = BASE_URL + "vitality/upVtyUser";
    public static final String ACTIVITY_THREE_URL = BASE_URL + "vitality/activityThree";
    public static final String REPOR_GOLD_URL = BASE_URL + "vitality/reporGold";
    public static final String CONFIG_DATA_URL = BASE_URL + "vitality/configData";
    public static final String BIND_CODE_URL = BASE_URL + "vitality/bindCode";
    public static final String OPEN_SIGN_URL = BASE_URL + "vitality/openSign";

    public static final String DATA_URL = BASE_URL + "d";
}
