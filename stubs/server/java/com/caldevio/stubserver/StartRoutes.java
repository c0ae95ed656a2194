/*
 * Part of the stand-in for the app's backend (see StubServer): what the start needs. CDN system config, IP list,
 * splash and popups, device authorization (awardUserDeviceId / refreshToken), push token, SMS code and login,
 * the user's detail and profile, and the tracking uploads.
 */
package com.caldevio.stubserver;

import static com.caldevio.stubserver.StubServer.fail;
import static com.caldevio.stubserver.StubServer.obj;
import static com.caldevio.stubserver.StubServer.on;
import static com.caldevio.stubserver.StubServer.onLogin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register() {
        on("assets/file/conf_sys_Android.json", r -> StubServer.data.home.getAsJsonObject("sysConfig"));
        // the stand-in's own address, the one server of the list
        on("conf/getServiceIPList.json", r -> {
            JsonArray ips = new JsonArray();
            ips.add(StubServer.baseUrl().replaceAll("^\\w+://|/$", ""));
            return ips;
        });
        on("conf/splash.json", r -> StubServer.data.home.getAsJsonArray("splash"));
        on("conf/popup.json", r -> filter(StubServer.data.home.getAsJsonArray("popup"), "isNew", r.str("isNew")));
        on("popupActivity/getPopupActivityEntryList.json",
                r -> filter(StubServer.data.home.getAsJsonArray("popupActivity"), "type", r.str("type")));
        on("device/addDeviceInfo.json", r -> {
            StubServer.state.pushTokens.put(r.str("idfa", ""), r.need("deviceToken"));
            return null;
        });

        // device authorization
        on("security/awardUserDeviceId.json", r -> {
            String device = r.need("deviceId");
            StubServer.state.awardedDevices.add(device);
            StubServer.state.tourist(device);
            return device;
        });
        on("security/refreshToken.json", StartRoutes::refreshToken);
        on("key/getSecurityKey.json", StartRoutes::securityKey);

        // SMS code and login
        on("verifyCode/SMSCode.json", r -> {
            String phone = phone(r.str("phoneNumber"));
            StubServer.state.smsSent.put(phone, StubServer.SMS_CODE);
            return null;
        });
        on("verifyCode/check.json", r -> {
            phone(r.str("phoneNumber"));
            return StubServer.SMS_CODE.equals(r.str("code"));
        });
        on("user/codeLoginAndReg.json", r -> {
            String phone = phone(r.str("phone"));
            code(r);
            State.Account a = StubServer.state.byPhone(phone);
            boolean isNew = a == null;
            if (isNew) {
                a = StubServer.state.register(phone, null);
            }
            JsonObject info = loginInfo(r, a);
            info.addProperty("isNewUser", isNew);
            info.addProperty("isReg", isNew ? 1 : 0);
            return info;
        });
        on("user/login.json", r -> {
            State.Account a = StubServer.state.byPhone(r.need("loginName"));
            if (a == null || a.password.isEmpty() || !a.password.equals(r.str("password"))) {
                throw fail(1004, "用户名或密码错误");
            }
            return loginInfo(r, a);
        });
        on("register/loginNameExists.json", r -> StubServer.state.byPhone(r.need("loginName")) != null);
        on("register/user.json", r -> {
            String phone = phone(r.str("loginName"));
            if (StubServer.state.byPhone(phone) != null) {
                return obj("comple", 1, "toast", true);
            }
            State.Account a = StubServer.state.register(phone, r.need("password"));
            loginInfo(r, a);
            return obj("comple", 0, "toast", false, "userId", a.id, "loginName", phone);
        });
        on("user/resetPassword.json", r -> {
            State.Account a = StubServer.state.byPhone(r.need("loginName"));
            if (a == null) {
                throw fail(1005, "该手机号未注册");
            }
            a.password = r.need("password");
            return null;
        });
        onLogin("user/logout.json", r -> {
            StubServer.state.logout(r.cookies.get(StubServer.USER_COOKIE));
            return null;
        });

        // user detail and profile
        on("user/getUserDetail.json", r -> userDetail(r.account()));
        on("user/updateUserInfo.json", r -> {
            State.Account a = r.account();
            if (r.params.containsKey("nick")) {
                String nick = r.str("nick");
                if (nick.length() > 20) {
                    throw fail(1006, "昵称不能超过20个字");
                }
                a.nick = nick;
            }
            if (r.params.containsKey("gender")) {
                a.gender = r.str("gender");
            }
            if (r.params.containsKey("birthday")) {
                a.birthday = r.str("birthday");
            }
            if (r.params.containsKey("headUrl")) {
                a.headUrl = r.str("headUrl");
            }
            return null;
        });
        on("user/uploadPhoto.json", r -> {
            byte[] img = r.files.get("img");
            if (img == null || img.length == 0) {
                throw fail(400, "缺少图片 img");
            }
            State.Account a = r.account();
            a.headUrl = StubServer.baseUrl() + "files/" + StubServer.state.saveUpload(img);
            return a.headUrl;
        });
        onLogin("user/getUserAllAccount.json", r -> {
            State.Account a = r.user();
            JsonArray list = new JsonArray();
            list.add(obj("type", 1, "status", a.phone.isEmpty() ? 0 : 1, "nick", a.nick, "loginName", a.phone, "headUrl", a.headUrl));
            list.add(obj("type", 2, "status", a.wechat.isEmpty() ? 0 : 1, "nick", a.nick, "loginName", a.wechat, "headUrl", a.headUrl));
            list.add(obj("type", 3, "status", a.huawei.isEmpty() ? 0 : 1, "nick", a.nick, "loginName", a.huawei, "headUrl", a.headUrl));
            return list;
        });
        onLogin("user/validatePhone.json", r -> {
            String phone = phone(r.str("phone"));
            code(r);
            State.Account me = r.user();
            State.Account owner = StubServer.state.byPhone(phone);
            JsonArray conflict = new JsonArray();
            if (owner != null && owner != me) {
                conflict.add(unifyInfo(me, "master"));
                conflict.add(unifyInfo(owner, "unify"));
            } else {
                me.phone = phone;
            }
            return conflict;
        });
        onLogin("user/fillPhone.json", r -> {
            String phone = phone(r.str("phoneNumber"));
            code(r);
            State.Account owner = StubServer.state.byPhone(phone);
            if (owner != null && owner != r.user()) {
                throw fail(1007, "该手机号已绑定其他账号");
            }
            r.user().phone = phone;
            return true;
        });

        // WeChat and Huawei sign-in: WeChat's auth code stands for its WeChat user ("wx_" + code here, as WeChat's
        // own server would answer the exchange); a Huawei account is its unionId (else openId)
        on("weixin/login.json", r -> {
            r.need("appid");
            return otherLogin(r, "wechat", "wx_" + r.need("code"), "微信用户", "");
        });
        on("huawei/login.json", r -> {
            r.need("accessToken");
            return otherLogin(r, "huawei", r.str("unionId", r.need("openId")), r.str("disPlayName", "华为用户"), r.str("photoUrl", ""));
        });
        onLogin("user/validateWechat.json", r -> {
            r.need("appid");
            return bind(r.user(), "wechat", "wx_" + r.need("code"));
        });
        onLogin("user/validateHuawei.json", r -> {
            r.need("accessToken");
            return bind(r.user(), "huawei", r.str("unionId", r.need("openId")));
        });
        // account merge: the unify account's phone, WeChat, Huawei, coins and reading go to the master account,
        // and the current login goes on as the master
        onLogin("user/doUnifyExt.json", r -> {
            State.Account master = StubServer.state.accounts.get(r.need("masterUserId"));
            State.Account unify = StubServer.state.accounts.get(r.need("unifyUserId"));
            State.Account me = r.user();
            if (master == null || unify == null || master == unify || master.tourist || unify.tourist
                    || (me != master && me != unify)) {
                throw fail(1008, "无法合并这两个账号");
            }
            for (String kind : new String[]{"phone", "wechat", "huawei"}) {
                if (key(master, kind).isEmpty()) {
                    setKey(master, kind, key(unify, kind));
                }
                setKey(unify, kind, "");
            }
            StubServer.state.addCoin(master, unify.coin, "账号合并", "合并");
            master.completedBooks.addAll(unify.completedBooks);
            master.completedStories.addAll(unify.completedStories);
            unify.bookHistory.forEach(master.bookHistory::putIfAbsent);
            unify.storyHistory.forEach(master.storyHistory::putIfAbsent);
            master.medals.addAll(unify.medals);
            StubServer.state.accounts.remove(unify.id);
            StubServer.state.moveSessions(unify, master);
            return null;
        });

        // tracking
        on("habit/commitUserHabit.json", r -> track(r, "habits"));
        on("rechabit/commitUserRecHabit.json", r -> track(r, "rechabits"));
        for (String kind : new String[]{"Book", "Story"}) {
            for (String action : new String[]{"start", "resume", "pause", "stop", "complete"}) {
                String path = "model/" + action + kind + ".json";
                on(path, r -> {
                    State.Account a = r.account();
                    long id = r.needLong(kind.equals("Book") ? "bookId" : "storyId");
                    JsonObject rec = obj("action", action + kind, "time", State.now());
                    r.params.forEach(rec::addProperty);
                    a.playActions.add(rec);
                    if (action.equals("complete")) {
                        (kind.equals("Book") ? a.completedBooks : a.completedStories).add(id);
                    }
                    return null;
                });
            }
        }
    }

    // ---- helpers ----

    /** md5(last 16 of md5(name)) + ";" + name, the text AuthAPI.buildClientSecretText makes. */
    private static String refreshName(Req r) {
        String secret = r.need("clientSecretText");
        int semi = secret.indexOf(';');
        if (semi <= 0) {
            throw fail(1002, "clientSecretText 无效");
        }
        String name = secret.substring(semi + 1);
        String inner = md5(name);
        if (!md5(inner.substring(inner.length() - 16)).equalsIgnoreCase(secret.substring(0, semi))) {
            throw fail(1002, "clientSecretText 无效");
        }
        return name;
    }

    private static Object refreshToken(Req r) {
        String device = r.need("deviceId");
        String name = refreshName(r);
        if (r.hasUserCookie()) {
            State.Account u = r.user();
            if (u == null || !(name.equals(u.phone) || name.equals(u.id))) {
                if (!name.equals(device)) {
                    throw fail(401, "登录已过期,请重新登录");
                }
            } else {
                String token = r.cookies.get(StubServer.USER_COOKIE);
                r.setCookie(StubServer.USER_COOKIE, token);
                return token;
            }
        } else if (!name.equals(device)) {
            throw fail(1002, "clientSecretText 无效");
        }
        StubServer.state.tourist(device);
        String token = StubServer.state.deviceToken(device);
        r.setCookie(StubServer.DEVICE_COOKIE, token);
        return token;
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw fail(1001, "请输入正确的手机号");
        }
        return phone;
    }

    private static void code(Req r) {
        if (!StubServer.SMS_CODE.equals(r.str("code"))) {
            throw fail(1003, "验证码错误");
        }
    }

    /** Starts a login session: sets the login cookie and answers the account's login info. */
    private static JsonObject loginInfo(Req r, State.Account a) {
        r.setCookie(StubServer.USER_COOKIE, StubServer.state.login(a));
        // an account signed up by WeChat or Huawei has no phone: its login name is its id
        return obj("userId", a.id, "loginName", a.phone.isEmpty() ? a.id : a.phone, "phone", a.phone, "nick", a.nick, "gender", a.gender,
                "birthday", a.birthday, "headUrl", a.headUrl, "type", 1);
    }

    private static String key(State.Account a, String kind) {
        return kind.equals("phone") ? a.phone : kind.equals("wechat") ? a.wechat : a.huawei;
    }

    private static void setKey(State.Account a, String kind, String value) {
        if (kind.equals("phone")) {
            a.phone = value;
        } else if (kind.equals("wechat")) {
            a.wechat = value;
        } else {
            a.huawei = value;
        }
    }

    private static State.Account byKey(String kind, String value) {
        for (State.Account a : StubServer.state.accounts.values()) {
            if (!a.tourist && value.equals(key(a, kind))) {
                return a;
            }
        }
        return null;
    }

    /** Login (or register) by a WeChat or Huawei account. */
    private static JsonObject otherLogin(Req r, String kind, String value, String nick, String headUrl) {
        State.Account a = byKey(kind, value);
        boolean isNew = a == null;
        if (isNew) {
            a = StubServer.state.register("", null);
            setKey(a, kind, value);
            a.nick = nick;
            a.headUrl = headUrl;
        }
        JsonObject info = loginInfo(r, a);
        info.addProperty("isNewUser", isNew);
        info.addProperty("isReg", isNew ? 1 : 0);
        return info;
    }

    /** Binds a WeChat or Huawei account to the user; one another account holds is a conflict of the two. */
    private static JsonArray bind(State.Account me, String kind, String value) {
        State.Account owner = byKey(kind, value);
        JsonArray conflict = new JsonArray();
        if (owner != null && owner != me) {
            conflict.add(unifyInfo(me, "master"));
            conflict.add(unifyInfo(owner, "unify"));
        } else {
            setKey(me, kind, value);
        }
        return conflict;
    }

    private static JsonObject unifyInfo(State.Account a, String role) {
        return obj("userId", a.id, "type", 1, "role", role, "nick", a.nick, "loginName", a.phone.isEmpty() ? a.id : a.phone,
                "headUrl", a.headUrl, "coin", a.coin, "bookCount", a.completedBooks.size(), "storyCount", a.completedStories.size());
    }

    /** UserDetail: userInfo, readInfo, coinInfo, medalList. */
    static JsonObject userDetail(State.Account a) {
        Data d = StubServer.data;
        long readTimes = 0;
        for (JsonObject h : a.bookHistory.values()) {
            readTimes += Data.lng(h, "readTime");
        }
        long storyTime = 0;
        for (JsonObject h : a.storyHistory.values()) {
            storyTime += Data.lng(h, "playTime");
        }
        JsonArray medals = new JsonArray();
        for (long id : a.medals) {
            JsonObject m = UserRoutes.medal(id);
            medals.add(obj("medalId", id, "image", Data.str(m, "gainImg")));
        }
        JsonObject userInfo = obj("userId", a.tourist ? "" : a.id, "nick", a.nick, "gender", a.gender, "headUrl", a.headUrl,
                "birthday", a.birthday, "correctQuestionNum", UserRoutes.rightAnswers(a), "flag", a.tourist ? 0 : 1,
                "level", 1 + a.completedBooks.size() / 5, "logo", a.headUrl, "inactiveDays", 0, "toast", false,
                "collectId", d.plan.get("collectId").getAsInt(), "subscribePlan", StubServer.state.bought(a, 4, Data.lng(d.plan, "collectId")),
                "planDate", a.planDate);
        JsonObject readInfo = obj("totalCount", a.bookHistory.size(), "readNumber", a.completedBooks.size(), "readTimes", readTimes,
                "honorNumber", a.medals.size(), "ranking", 0, "allRanking", 0, "storyTime", storyTime,
                "storyCount", a.storyHistory.size());
        JsonObject coinInfo = obj("coin", a.coin, "consumeCoin", a.consumeCoin, "voucherCoin", 0);
        return obj("userInfo", userInfo, "readInfo", readInfo, "coinInfo", coinInfo, "medalList", medals);
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        if (value == null || value.isEmpty()) {
            return list;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (value.equals(Data.str(e.getAsJsonObject(), key))) {
                out.add(e);
            }
        }
        return out;
    }

    /** Keeps an uploaded JSON list (habits, exposures) with the account. */
    private static Object track(Req r, String key) {
        for (JsonElement e : UserRoutes.list(r, key)) {
            r.account().habits.add(e);
        }
        return null;
    }

    /**
     * The content key for params "SI=id;ST=type;SV=version;SC=collection" (CryptKeyHelper): only for content the account
     * may play: a try-listen item, or one whose collection is free, limit-free or bought.
     */
    private static String securityKey(Req r) {
        String params = r.need("params");
        Map<String, String> p = new HashMap<>();
        for (String kv : params.split(";")) {
            String[] pair = kv.split("=", 2);
            p.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        long id = Long.parseLong(p.getOrDefault("SI", "0"));
        boolean book = "1".equals(p.get("ST"));
        JsonObject item = (book ? StubServer.data.books : StubServer.data.stories).get(id);
        JsonObject c = StubServer.data.collectionOf(book ? StubServer.data.bookCollections : StubServer.data.storyCollections, id);
        if (item != null && c != null && (Data.lng(item, "extFlag") & 8192) == 0) {
            JsonObject detail = ContentRoutes.collectionDetail(r, book, Data.lng(c, "collectId"));
            if (detail.get("payType").getAsInt() == 1 && detail.get("subscribed").getAsInt() == 0
                    && !detail.get("limitFree").getAsBoolean()) {
                throw fail(1011, "请先购买该专辑");
            }
        }
        return "SST" + md5(params);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
