/*
 * Part of the stand-in for the app's backend (see StubServer): what the app writes during one run. Accounts (the
 * data set's registered users, users who log in with a new phone, one tourist account per authorized device),
 * login and device sessions, favourites, subscriptions, history, coins, tasks, medals, orders and uploads.
 */
package com.caldevio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Account {
        final String id;
        final boolean tourist;
        String phone = "";
        String password = "";
        String nick = "";
        String gender = "";
        String birthday = "";
        String headUrl = "";
        /** The WeChat and Huawei accounts bound to this one ("" none). */
        String wechat = "";
        String huawei = "";
        String planDate = "";
        String dimensionIds = "";
        int coin;
        int consumeCoin;
        long wallet;
        long redPacket;
        final Set<Long> favBooks = new LinkedHashSet<>();
        final Set<Long> favBookCollections = new LinkedHashSet<>();
        final Set<Long> favStories = new LinkedHashSet<>();
        final Set<Long> subBookCollections = new LinkedHashSet<>();
        final Set<Long> subStoryCollections = new LinkedHashSet<>();
        /** bookId / storyId to the latest history record, the most recent last. */
        final LinkedHashMap<Long, JsonObject> bookHistory = new LinkedHashMap<>();
        final LinkedHashMap<Long, JsonObject> storyHistory = new LinkedHashMap<>();
        final Set<Long> completedBooks = new LinkedHashSet<>();
        final Set<Long> completedStories = new LinkedHashSet<>();
        final List<JsonObject> coinLog = new ArrayList<>();
        /** The wallet's bill (WalletBillLogDTO: memo, modifyTime, cash in fen, type 1 in / -1 out), newest first. */
        final List<JsonObject> walletLog = new ArrayList<>();
        /** Daily task id to the day it was done. */
        final Map<Long, String> dailyDone = new HashMap<>();
        final Set<Long> tasksReceived = new HashSet<>();
        final Map<String, Long> counters = new HashMap<>();
        final Set<Long> medals = new LinkedHashSet<>();
        final List<Long> unshownMedals = new ArrayList<>();
        final Set<Long> planWeeksRead = new LinkedHashSet<>();
        /** questionId to the stored answer result. */
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        final List<JsonObject> playActions = new ArrayList<>();
        final List<JsonElement> habits = new ArrayList<>();

        Account(String id, boolean tourist) {
            this.id = id;
            this.tourist = tourist;
        }
    }

    final Data data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, String> touristOfDevice = new HashMap<>();
    final Set<String> awardedDevices = new HashSet<>();
    final Map<String, String> pushTokens = new HashMap<>();
    final Map<String, String> smsSent = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    final StoreRoutes.Shop shop = new StoreRoutes.Shop();
    private int nextUser = 20001;
    private int nextTourist = 90001;
    private int nextOrder = 1;

    State(Data data) {
        this.data = data;
        for (JsonElement e : data.users) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account(Data.str(u, "userId"), false);
            a.phone = Data.str(u, "phone");
            a.password = Data.str(u, "password");
            a.nick = Data.str(u, "nick");
            a.gender = Data.str(u, "gender");
            a.birthday = Data.str(u, "birthday");
            a.headUrl = Data.str(u, "headUrl");
            addCoin(a, (int) Data.lng(u, "coin"), "账户余额", "初始");
            accounts.put(a.id, a);
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- accounts and sessions ----

    Account userOf(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    String deviceOf(String token) {
        return token == null ? null : deviceTokens.get(token);
    }

    /** The tourist account of a device, made on first use with the new-account coins. */
    Account tourist(String deviceId) {
        String id = touristOfDevice.get(deviceId);
        if (id == null) {
            id = String.valueOf(nextTourist++);
            touristOfDevice.put(deviceId, id);
            Account a = new Account(id, true);
            addCoin(a, data.coin.get("newAccountCoin").getAsInt(), "新用户奖励", "奖励");
            accounts.put(id, a);
        }
        return accounts.get(id);
    }

    /** The device token of a device; the same one for the whole run. */
    String deviceToken(String deviceId) {
        for (Map.Entry<String, String> e : deviceTokens.entrySet()) {
            if (e.getValue().equals(deviceId)) {
                return e.getKey();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        deviceTokens.put(token, deviceId);
        return token;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!a.tourist && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account register(String phone, String password) {
        Account a = new Account(String.valueOf(nextUser++), false);
        a.phone = phone;
        a.password = password == null ? "" : password;
        addCoin(a, data.coin.get("newAccountCoin").getAsInt(), "新用户奖励", "奖励");
        accounts.put(a.id, a);
        return a;
    }

    String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.id);
        return token;
    }

    /** The sessions of one account go on as another's (after a merge). */
    void moveSessions(Account from, Account to) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(from.id)) {
                e.setValue(to.id);
            }
        }
    }

    void logout(String token) {
        sessions.remove(token);
    }

    void expireSessions() {
        sessions.clear();
    }

    void addCoin(Account a, int amount, String memo, String sub) {
        if (amount == 0) {
            return;
        }
        a.coin += amount;
        if (amount < 0) {
            a.consumeCoin -= amount;
        }
        a.coinLog.add(0, StubServer.obj("memo", memo, "subTypeName", sub, "drawTypeName", amount > 0 ? "收入" : "支出",
                "coin", Math.abs(amount), "createTime", java.sql.Timestamp.valueOf(LocalDateTime.now()).getTime()));
    }

    // ---- orders ----

    JsonObject newOrder(Account a, int type, long collectId, String name, String cover, double price, int channel) {
        String id = String.valueOf(100000 + nextOrder++);
        JsonObject o = StubServer.obj("orderId", id, "outTradeNo", "T" + id, "type", type, "collectId", collectId, "name", name,
                "coverUrl", cover, "price", price, "channel", channel, "status", 0, "createTime", now(), "userId", a.id);
        orders.put(id, o);
        return o;
    }

    JsonObject order(String idOrTradeNo) {
        if (idOrTradeNo == null) {
            return null;
        }
        for (JsonObject o : orders.values()) {
            if (idOrTradeNo.equals(Data.str(o, "orderId")) || idOrTradeNo.equals(Data.str(o, "outTradeNo"))) {
                return o;
            }
        }
        return null;
    }

    /** A test's call only: the order becomes paid; a wallet top-up adds its amount and red packet. */
    void markPaid(String idOrTradeNo) {
        if (shop.markPaid(idOrTradeNo)) {
            return;
        }
        JsonObject o = order(idOrTradeNo);
        if (o == null || o.get("status").getAsInt() == 1) {
            return;
        }
        o.addProperty("status", 1);
        o.addProperty("payTime", now());
        Account a = accounts.get(Data.str(o, "userId"));
        if (a != null && o.has("walletvalue")) {
            a.wallet += o.get("walletvalue").getAsLong();
            a.redPacket += o.get("redPacketValue").getAsLong();
            a.walletLog.add(0, StubServer.obj("memo", "钱包充值", "modifyTime", now(), "cash", o.get("walletvalue").getAsLong(), "type", 1));
        }
        if (a != null && o.has("coins")) {
            addCoin(a, o.get("coins").getAsInt(), "金币充值", "充值");
        }
    }

    /** Whether the account has a paid order for a collection (type 1 book, 2 story, 4 talent plan). */
    boolean bought(Account a, int type, long collectId) {
        for (JsonObject o : orders.values()) {
            if (Data.str(o, "userId").equals(a.id) && o.get("type").getAsInt() == type
                    && Data.lng(o, "collectId") == collectId && o.get("status").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    // ---- uploads ----

    String saveUpload(byte[] bytes) {
        String name = "upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        uploads.put(name, bytes);
        return name;
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }
}
