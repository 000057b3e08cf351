/*
 * Shared string keys and numbers: state keys, addresses of pages in one H5 web app, and the Intent
 * extra names that senders and receiving activities must agree on. Changing a value breaks any
 * reader that still uses the old name.
 */
package com.daltenor.trainmoney.util;

public class AppConstants {
    /**
     * Keys for user, policy, ad, update and reporting state. Each reader and writer must use the
     * same constant to reach the same entry.
     */
    public static final String USER_STATE_KEY = "user_state";
    public static final String WX_INFO_KEY = "wx_info";
    public static final String USER_POLICY_KEY = "user_policy";
    public static final String OA_ID_KEY = "oaID";
    public static final String AD_ENABLE_KEY = "adenable";
    public static final String REGISTER_KEY = "register";
    public static final String USER_ID_KEY = "userid";
    public static final String SELF_UPDATE_INFO_KEY = "self_update_info";
    public static final String UPDATE_LAST_TIME_KEY = "update_last_time";
    public static final String ACTIVE_REPORT_KEY = "active_report";
    public static final String NEXT_REPORT_KEY = "next_report";
    public static final String LAST_REFRESH_TIME_KEY = "last_refresh_time";
    public static final String RECORD_RANDOM_COIN_KEY = "record_random_coin";
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    /**
     * 10 × 60 × 1000 = 600000 milliseconds.
     */
    public static final long TEN_MINUTES_MS = 600000; // 10min

    /**
     * Routes of one web app that differ only in the path after the "#/" fragment marker.
     */
    public static final String CASH_URL = "http://h5.example/app/#/cash";
    public static final String WALLET_URL = "http://h5.example/app/#/wallet";
    public static final String EARN_URL = "http://h5.example/app/#/earn";
    public static final String SHARE_URL = "http://h5.example/app/#/share";
    public static final String MOVEMENT_URL = "http://h5.example/app/#/movement";
    public static final String DRAW_URL = "http://h5.example/app/#/draw";
    public static final String ACTIVITY_URL = "http://h5.example/app/#/activity";
    public static final String HEALTH_URL = "http://h5.example/app/#/health";
    public static final String EXPLAIN_URL = "http://h5.example/app/#/explain";
    public static final String FEEDBACK_URL = "http://h5.example/app/#/feedback";


    public static final int CODE_199 = 199;

    /**
     * Intent extra names. ActivityNavigator sends REWARD, H5_QUERY, TYPE, DATA, URL and TITLE. A
     * receiver that reads a different name gets null or its default value.
     */
    public static final String REWARD_EXTRA = "reward";
    public static final String H5_QUERY_EXTRA = "h5query";
    public static final String TYPE_EXTRA = "type";
    public static final String DATA_EXTRA = "data";
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String FULLSCREEN_EXTRA = "fullscreen";
    public static final String THEME_EXTRA = "theme";
    public static final String EXIT_EXTRA = "exit";
    public static final String SOURCE_EXTRA = "source";
    public static final String NOTIFY_EXTRA = "notify";
    public static final String SERVICE_DATA_EXTRA = "service_data";
}
