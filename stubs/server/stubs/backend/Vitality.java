/*
 * Stand-in for the app's backend at http://api.backend.example/vitality/* (net/ApiUrls, net/ApiClient):
 * users per device, SMS codes, logins, coins and the other endpoints the app calls, kept in memory.
 * Each answer is a JsResponse {resultCode, message, data} whose data is the JSON of the data.model
 * class the caller parses (CRegister, CAppConfig, CRefreshData, CReportResult, CAppUpdate).
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class Vitality {
    /** Gold per yuan (CRegister.exchange). */
    private static final int EXCHANGE = 10000;
    /** The version the update answer offers; the app sends versionCode 108. */
    static final int LATEST_VERSION = 109;
    static final String UPDATE_PATH = "/apk/trainmoney-" + LATEST_VERSION + ".apk";
    static final String UPDATE_URL = "http://" + BackendServer.DOWNLOAD_HOST + UPDATE_PATH;
    /** Take-coin claims per day. */
    private static final int TAKE_LIMIT = 10;
    /** Activity value at which the app shows a video before the activity coin. */
    private static final int VTY_THRESHOLD = 50;
    private static final String TEL = "1\\d{10}";
    private static final int[] COIN_TYPES = {101, 102, 103};
    private static final String[] COIN_NAMES = {"走路奖励", "活力奖励", "幸运奖励"};

    static final class User {
        final int userid;
        final String userCode;
        String androidId;
        String userName;
        String userUrl;
        String tel;
        String openid;
        boolean registered;
        boolean noviceTaken;
        int inviter;
        int gold;
        LocalDate day;
        int takes;
        int takeAmount;
        int claims;
        boolean vtyTaken;
        JSONArray coins;

        User(int userid, String userCode, String androidId) {
            this.userid = userid;
            this.userCode = userCode;
            this.androidId = androidId;
        }
    }

    private final Random random = new Random();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private boolean adSwitch = true;
    private int nextUserid = 10001;

    /** Answers one endpoint, or null when there is no such endpoint. */
    synchronized JSONObject handle(String endpoint, JSONObject p) {
        switch (endpoint) {
            case "register":
                return register(p);
            case "sendMsg":
                return sendMsg(p);
            case "login":
                return login(p);
            case "upVtyUser":
                return upVtyUser(p);
            case "configData": {
                JSONObject config = new JSONObject(true);
                config.put("isAdSwitch", adSwitch);
                return answer(200, "ok", config);
            }
            case "activityThree":
                return answer(200, "ok", refresh(caller(p)));
            case "reporGold":
                return reportGold(p);
            case "bindCode":
                return bindCode(p);
            case "openSign": {
                JSONObject data = new JSONObject(true);
                data.put("userid", caller(p).userid);
                data.put("isSign", true);
                return answer(200, "签到提醒已开启", data);
            }
            case "addfeedback":
                return addFeedback(p);
            case "selfUpdateApk":
                return selfUpdate(p);
            default:
                return null;
        }
    }

    /** api.service.example's signed post: echoes what was asked with the caller's account. */
    synchronized JSONObject service(String api, JSONObject p) {
        JSONObject data = new JSONObject(true);
        data.put("api", api);
        data.put("params", p);
        data.put("user", register(caller(p), false));
        return answer(200, "ok", data);
    }

    private JSONObject register(JSONObject p) {
        User me = caller(p);
        boolean first = !me.registered;
        me.registered = true;
        return answer(200, first ? "注册成功" : "ok", register(me, first));
    }

    private JSONObject sendMsg(JSONObject p) {
        String tel = p.getString("userTel");
        if (tel == null || !tel.matches(TEL)) {
            return answer(500, "请输入正确的手机号码", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        return answer(200, "验证码已发送至" + tel.substring(0, 3) + "****" + tel.substring(7), null);
    }

    private JSONObject login(JSONObject p) {
        User me = caller(p);
        String type = p.getString("userType");
        User owner;
        boolean sameKindElsewhere;
        if ("2".equals(type)) {
            JSONObject refused = checkCode(p);
            if (refused != null) {
                return refused;
            }
            String tel = p.getString("userTel");
            owner = byTel(tel);
            sameKindElsewhere = me.tel != null && !me.tel.equals(tel);
        } else if ("3".equals(type)) {
            String openid = p.getString("openid");
            if (isEmpty(openid)) {
                return answer(500, "微信授权信息缺失", null);
            }
            owner = byOpenid(openid);
            sameKindElsewhere = me.openid != null && !me.openid.equals(openid);
        } else {
            return answer(500, "不支持的登录方式", null);
        }
        User account = owner == null ? me : owner;
        if (owner != me && (sameKindElsewhere || (owner != null && hasAccount(me)))) {
            // this device already holds another account
            return answer(1001, "该设备已登录其他账号", null);
        }
        if (owner != null && owner != me) {
            if (!"1".equals(p.getString("userConfirm"))) {
                return answer(300, "该账号已在其他设备登录", null);
            }
            // the caller's device takes the account over
            devices.remove(owner.androidId);
            owner.androidId = deviceOf(p);
            devices.put(owner.androidId, owner.userid);
        }
        bind(account, p);
        account.registered = true;
        return answer(200, "登录成功", register(account, false));
    }

    private JSONObject upVtyUser(JSONObject p) {
        User me = caller(p);
        String type = p.getString("userType");
        if ("2".equals(type)) {
            JSONObject refused = checkCode(p);
            if (refused != null) {
                return refused;
            }
            User owner = byTel(p.getString("userTel"));
            if (owner != null && owner != me) {
                return answer(500, "该手机号已绑定其他账号", null);
            }
        } else if ("3".equals(type)) {
            String openid = p.getString("openid");
            if (isEmpty(openid)) {
                return answer(500, "微信授权信息缺失", null);
            }
            User owner = byOpenid(openid);
            if (owner != null && owner != me) {
                return answer(500, "该微信已绑定其他账号", null);
            }
        } else {
            return answer(500, "不支持的绑定方式", null);
        }
        bind(me, p);
        return answer(200, "绑定成功", register(me, false));
    }

    private JSONObject reportGold(JSONObject p) {
        User me = caller(p);
        int gold = toInt(p.getString("userGold"));
        int type = toInt(p.getString("type"));
        if (gold <= 0) {
            return answer(500, "金币数量有误", null);
        }
        if (type == 10) {
            if (me.noviceTaken) {
                return answer(500, "新人红包已领取", null);
            }
            me.noviceTaken = true;
        } else if (type == 111) {
            if (me.takes >= TAKE_LIMIT) {
                return answer(500, "今日领取次数已用完", null);
            }
            me.takes++;
            me.takeAmount = 0;
        } else if (type == 100) {
            if (me.vtyTaken) {
                return answer(500, "今日活力金币已领取", null);
            }
            me.vtyTaken = true;
        } else if (me.coins != null) {
            for (int i = 0; i < me.coins.size(); i++) {
                JSONObject coin = me.coins.getJSONObject(i);
                if (coin.getIntValue("type") == type && !coin.getBooleanValue("received")) {
                    coin.put("received", true);
                    break;
                }
            }
        }
        me.gold += gold;
        me.claims++;
        JSONObject result = new JSONObject(true);
        result.put("data", refresh(me));
        result.put("userGold", gold);
        result.put("userGoldSum", me.gold);
        result.put("exchange", EXCHANGE);
        return answer(200, "领取成功", result);
    }

    private JSONObject bindCode(JSONObject p) {
        User me = caller(p);
        String code = p.getString("userCode");
        User owner = null;
        for (User u : users.values()) {
            if (u.userCode.equalsIgnoreCase(code == null ? "" : code.trim())) {
                owner = u;
            }
        }
        if (owner == null) {
            return answer(500, "邀请码不存在", null);
        }
        if (owner == me) {
            return answer(500, "不能填写自己的邀请码", null);
        }
        if (me.inviter != 0) {
            return answer(500, "已填写过邀请码", null);
        }
        me.inviter = owner.userid;
        JSONObject data = new JSONObject(true);
        data.put("userid", me.userid);
        data.put("inviter", owner.userid);
        return answer(200, "邀请码填写成功", data);
    }

    private JSONObject addFeedback(JSONObject p) {
        String content = p.getString("content");
        if (content == null || content.trim().isEmpty()) {
            return answer(500, "请填写反馈内容", null);
        }
        return answer(200, "感谢您的反馈", null);
    }

    private JSONObject selfUpdate(JSONObject p) {
        int current = toInt(p.getString("versionCode"));
        if (current >= LATEST_VERSION) {
            return answer(300, "已是最新版本", null);
        }
        String digits = String.valueOf(LATEST_VERSION);
        JSONObject update = new JSONObject(true);
        update.put("versionCode", LATEST_VERSION);
        update.put("versionName", String.join(".", digits.split("")));
        update.put("versionUrl", UPDATE_URL);
        update.put("versionContent", "1. 修复已知问题<br>2. 提升运行稳定性");
        update.put("isForce", current < LATEST_VERSION - 5);
        return answer(200, "发现新版本", update);
    }

    private JSONObject checkCode(JSONObject p) {
        String tel = p.getString("userTel");
        if (tel == null || !tel.matches(TEL)) {
            return answer(500, "请输入正确的手机号码", null);
        }
        String code = smsCodes.get(tel);
        if (code == null || !code.equals(p.getString("userNum"))) {
            return answer(500, "验证码错误", null);
        }
        return null;
    }

    /** Puts the phone or WeChat of a login/bind request on the user; a used SMS code is spent. */
    private void bind(User u, JSONObject p) {
        if ("2".equals(p.getString("userType"))) {
            u.tel = p.getString("userTel");
            smsCodes.remove(u.tel);
            if (u.userName == null) {
                u.userName = u.tel.substring(0, 3) + "****" + u.tel.substring(7);
            }
        } else {
            u.openid = p.getString("openid");
            if (!isEmpty(p.getString("userName"))) {
                u.userName = p.getString("userName");
            }
            if (!isEmpty(p.getString("userUrl"))) {
                u.userUrl = p.getString("userUrl");
            }
        }
    }

    private JSONObject refresh(User me) {
        today(me);
        if (me.coins == null || allReceived(me.coins)) {
            me.coins = new JSONArray();
            for (int i = 0; i < COIN_TYPES.length; i++) {
                JSONObject coin = new JSONObject(true);
                coin.put("userGold", 10 + random.nextInt(90));
                coin.put("typeName", COIN_NAMES[i]);
                coin.put("type", COIN_TYPES[i]);
                coin.put("received", false);
                me.coins.add(coin);
            }
        }
        if (me.takeAmount == 0) {
            me.takeAmount = 20 + random.nextInt(181);
        }
        boolean canTake = me.takes < TAKE_LIMIT;
        JSONObject goldData = new JSONObject(true);
        goldData.put("whatNumber", me.takes + 1);
        goldData.put("isClick", canTake);
        goldData.put("vtyNum", me.takeAmount);
        goldData.put("tps", canTake ? "第" + (me.takes + 1) + "次领取可得" + me.takeAmount + "金币"
                : "今日领取次数已用完，明天再来");
        JSONObject vtyData = new JSONObject(true);
        vtyData.put("vtyToGold", me.vtyTaken ? 0 : 30);
        vtyData.put("gthd", VTY_THRESHOLD);
        vtyData.put("userVtyNum", vty(me));

        JSONObject data = new JSONObject(true);
        data.put("goldData", goldData);
        data.put("threeData", me.coins);
        data.put("vtyData", vtyData);
        data.put("userGoldSum", me.gold);
        data.put("exchange", EXCHANGE);
        return data;
    }

    private static JSONObject register(User u, boolean isNew) {
        JSONObject r = new JSONObject(true);
        r.put("userid", u.userid);
        r.put("userName", u.userName);
        r.put("userUrl", u.userUrl);
        r.put("isNew", isNew);
        r.put("userCode", u.userCode);
        r.put("userGoldCoin", u.gold);
        r.put("userVtySum", vty(u));
        r.put("exchange", EXCHANGE);
        r.put("isWeixin", u.openid != null);
        r.put("isTel", u.tel != null);
        return r;
    }

    /** The activity value: ten for each claim today. */
    private static int vty(User u) {
        return u.claims * 10;
    }

    private static void today(User u) {
        LocalDate now = LocalDate.now();
        if (!now.equals(u.day)) {
            u.day = now;
            u.takes = 0;
            u.claims = 0;
            u.vtyTaken = false;
            u.coins = null;
        }
    }

    private static boolean allReceived(JSONArray coins) {
        for (int i = 0; i < coins.size(); i++) {
            if (!coins.getJSONObject(i).getBooleanValue("received")) {
                return false;
            }
        }
        return true;
    }

    /** The user of the request's device (androidId); one is made for a device not seen before. */
    private User caller(JSONObject p) {
        String device = deviceOf(p);
        Integer id = devices.get(device);
        if (id == null && device.isEmpty()) {
            id = users.containsKey(toInt(p.getString("userid"))) ? toInt(p.getString("userid")) : null;
        }
        if (id == null) {
            User u = newUser(device);
            devices.put(device, u.userid);
            return u;
        }
        return users.get(id);
    }

    private User newUser(String device) {
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            code = sb.toString();
        } while (byCode(code) != null);
        User u = new User(nextUserid++, code, device);
        today(u);
        users.put(u.userid, u);
        return u;
    }

    private static String deviceOf(JSONObject p) {
        String device = p.getString("androidId");
        return device == null ? "" : device;
    }

    private static boolean hasAccount(User u) {
        return u.tel != null || u.openid != null;
    }

    private User byTel(String tel) {
        for (User u : users.values()) {
            if (tel.equals(u.tel)) {
                return u;
            }
        }
        return null;
    }

    private User byOpenid(String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    private User byCode(String code) {
        for (User u : users.values()) {
            if (u.userCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject answer(int code, String message, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("resultCode", code);
        r.put("message", message);
        r.put("data", data == null ? null : JSON.toJSONString(data));
        return r;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- for runs and tests (through BackendServer) ----

    synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    synchronized void setAdSwitch(boolean on) {
        adSwitch = on;
    }

    synchronized int goldOf(int userid) {
        User u = users.get(userid);
        return u == null ? -1 : u.gold;
    }

    synchronized int useridOf(String androidId) {
        Integer id = devices.get(androidId == null ? "" : androidId);
        return id == null ? -1 : id;
    }

    synchronized int addAccount(String androidId, String tel, String openid) {
        User u = newUser(androidId);
        devices.put(androidId, u.userid);
        u.registered = true;
        u.tel = tel;
        u.openid = openid;
        return u.userid;
    }
}
