package com.daltenor.trainmoney.util;

import android.content.Context;

import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.data.model.CRegister;
import com.daltenor.trainmoney.data.model.CWeiXin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The user's register data and login state, kept in memory and saved through PrefsHelper:
 * the register data as JSON under REGISTER_KEY, its user id under USER_ID_KEY (sent with every
 * request) and the state under USER_STATE_KEY. The WeChat profile is set by the login and bind
 * screens, by the web page's WeChat bind (ThirdPartyBridge) and, from WX_INFO_KEY, by
 * BaseActivity.loadUserInfo.
 * <p>
 * User state: 0 tourist (registered device, no account), 1 account (logged in), 2 logged out,
 * 3 nothing yet.
 */
public class UserSession {

    private static UserSession instance;

    private CRegister register;

    private CWeiXin weixin;

    private int userState;

    /** Today's step count, fed by the step service. */
    private int todaySteps;

    /**
     * MyApp's context must exist before the first getInstance. A null parse of the saved data
     * starts with an empty CRegister, and no saved state means 3.
     */
    private UserSession() {
        Context context = MyApp.getContext();
        register = JsonUtils.parseObjectAs(
                PrefsHelper.getStringOrNull(context, AppConstants.REGISTER_KEY), CRegister.class);
        if (register == null) {
            register = new CRegister();
        }
        userState = PrefsHelper.getInt(context, AppConstants.USER_STATE_KEY, 3);
    }

    /**
     * Synchronized so two threads cannot each build an instance holding its own copy of the state.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Keeps and saves the register data in json; false when it does not parse.
     */
    private boolean takeRegister(String json) {
        CRegister data = JsonUtils.parseObjectAs(json, CRegister.class);
        if (data == null) {
            return false;
        }
        register = data;
        // Saved only after a successful parse, so bad JSON leaves both the kept data and the
        // stored copy as they were.
        saveRegister();
        return true;
    }

    private void saveRegister() {
        Context context = MyApp.getContext();
        PrefsHelper.putString(context, AppConstants.REGISTER_KEY, JsonUtils.toJson(register));
        // The user id is stored beside the JSON so requests can send it without parsing the
        // register data.
        PrefsHelper.putString(context, AppConstants.USER_ID_KEY, String.valueOf(register.getUserid()));
    }

    /**
     * Takes the register reply of the device. A device with no state yet becomes a tourist; an
     * account or a logged-out user keeps its state.
     */
    public void updateRegister(String json) {
        // takeRegister runs first, so the data is kept even when the state stays the same.
        if (takeRegister(json) && userState == 3) {
            setUserState(0);
        }
    }

    /**
     * Takes the login reply and marks the user as logged in to an account.
     */
    public void loginFromJson(String json) {
        if (takeRegister(json)) {
            setUserState(1);
        }
    }

    /**
     * Clears the new-user flag and the balances (CRegister.reset) and saves that.
     */
    public void resetRegister() {
        register.reset();
        saveRegister();
    }

    public void setWeixin(CWeiXin weixin) {
        // Kept in memory only. After a restart it is null until it is set again, and the openid is
        // then "".
        this.weixin = weixin;
    }

    public void setWeixinBound() {
        register.setWeixin(true);
        saveRegister();
    }

    public String getWeixinOpenid() {
        return weixin == null ? "" : weixin.getOpenid();
    }

    public boolean isWeixinBound() {
        return register.isWeixin();
    }

    public boolean isTelBound() {
        return register.isTel();
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        // The field and the stored value change together. Setting the state anywhere else would
        // let them drift apart.
        this.userState = userState;
        PrefsHelper.putInt(MyApp.getContext(), AppConstants.USER_STATE_KEY, userState);
    }

    /**
     * Logged in to an account (state 1): the user centre, share and invite code.
     */
    public boolean isActive() {
        return userState == 1;
    }

    /**
     * The device has a user on the server, tourist or account (state 0 or 1); logged-out users and
     * devices not yet registered are sent to login.
     */
    public boolean isLoggedIn() {
        return userState == 0 || userState == 1;
    }

    public boolean isNewUser() {
        return register.isNew();
    }

    /**
     * The register data says this user has WeChat or a phone bound, but the app is not logged in
     * to that account (after a logout or a reinstall): the login screen is offered.
     */
    public boolean isPendingBind() {
        return userState != 1 && (register.isWeixin() || register.isTel());
    }

    public String getUserCode() {
        return register.getUserCode();
    }

    public String getUserName() {
        return register.getUserName();
    }

    public String getUserUrl() {
        return register.getUserUrl();
    }

    public String getUserGoldCoinText() {
        return String.valueOf(register.getUserGoldCoin());
    }

    /**
     * Gold divided by the exchange rate (gold per yuan), two decimals, cut down rather than rounded
     * up: 12345 gold at 10000 gives "1.23".
     */
    public String getUserMoneyText() {
        // BigDecimal keeps the cut exact: 99 gold at 100 gives "0.99", and 5 gold at 10000 gives
        // "0.00".
        return BigDecimal.valueOf(register.getUserGoldCoin())
                .divide(BigDecimal.valueOf(register.getExchange()), 2, RoundingMode.DOWN)
                .toPlainString();
    }

    public void setUserGoldCoin(int gold) {
        register.setUserGoldCoin(gold);
        saveRegister();
    }

    public int getUserVtySum() {
        return register.getUserVtySum();
    }

    public void setUserVtySum(int vtySum) {
        register.setUserVtySum(vtySum);
        saveRegister();
    }

    public void setExchange(int exchange) {
        register.setExchange(exchange);
        saveRegister();
    }

    public int getTodaySteps() {
        return todaySteps;
    }

    public void setTodaySteps(int todaySteps) {
        // Kept in memory only, so it starts at 0 in every new process.
        this.todaySteps = todaySteps;
    }

    /**
     * True when the last periodic refresh is at least TEN_MINUTES_MS ago (or there was none); the
     * time of this one is then saved under LAST_REFRESH_TIME_KEY. A pending refresh is the
     * caller's flag and goes ahead without asking here.
     */
    public boolean shouldRequest() {
        Context context = MyApp.getContext();
        long now = System.currentTimeMillis();
        long last = PrefsHelper.getLong(context, AppConstants.LAST_REFRESH_TIME_KEY, 0L);
        // With no stored time, last is 0 and the first call passes. If the clock is set back, no
        // refresh happens until it is again TEN_MINUTES_MS past the stored time.
        if (now - last >= AppConstants.TEN_MINUTES_MS) {
            PrefsHelper.putLong(context, AppConstants.LAST_REFRESH_TIME_KEY, now);
            return true;
        }
        return false;
    }
}
