/*
 * Part of the stand-in for the app's backend (see StubServer): what an account writes and reads back. Favourites,
 * subscriptions (shelf), reading and listening history, coins and tasks, medals, orders (they stay unpaid), the
 * wallet, the talent plan and the recording contest's origin audio and
 * upload credentials.
 */
package com.caldevio.stubserver;

import static com.caldevio.stubserver.StubServer.fail;
import static com.caldevio.stubserver.StubServer.obj;
import static com.caldevio.stubserver.StubServer.on;
import static com.caldevio.stubserver.StubServer.onLogin;
import static com.caldevio.stubserver.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class UserRoutes {
    private static final int ADD = 1;

    private UserRoutes() {
    }

    private static Data d() {
        return StubServer.data;
    }

    static void register() {
        // favourites: status 1 adds, 2 removes; sourceType 1 a book, 2 a book collection
        on("favorite/postFavorite.json", r -> {
            long id = r.needLong("sourceId");
            boolean collection = r.num("sourceType", 1) == 2;
            exists(collection ? d().bookCollections : d().books, id);
            toggle(collection ? r.account().favBookCollections : r.account().favBooks, id, r.num("status", ADD));
            return null;
        });
        on("favorite/postStory.json", r -> {
            long id = r.needLong("sourceId");
            exists(d().stories, id);
            toggle(r.account().favStories, id, r.num("status", ADD));
            return null;
        });
        on("favorite/getBook2List.json", r -> {
            State.Account a = r.account();
            List<JsonObject> list = new ArrayList<>();
            for (long id : latestFirst(a.favBookCollections)) {
                list.add(Data.item(2, d().bookCollection(id)));
            }
            for (long id : latestFirst(a.favBooks)) {
                list.add(Data.item(1, d().book(id)));
            }
            return page(r, list);
        });
        on("favorite/getStory2List.json", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long id : latestFirst(r.account().favStories)) {
                list.add(Data.item(1, d().story(id)));
            }
            return page(r, list);
        });
        on("favorite/getList.json", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long id : latestFirst(r.account().favBooks)) {
                list.add(d().book(id));
            }
            return page(r, list);
        });

        // subscriptions (the shelf): status 1 subscribes, 2 unsubscribes; charged collections only when bought
        on("subscribe/postBook.json", r -> subscribe(r, true));
        on("subscribe/postStory.json", r -> subscribe(r, false));
        on("subscribe/getBook2List.json", r -> obj("subscribeList", bookShelf(r.account())));
        on("subscribe/getSubscribeBook2List.json", r -> bookShelf(r.account()));
        on("subscribe/getStory2List.json", r -> {
            JsonArray charge = new JsonArray();
            JsonArray free = new JsonArray();
            for (JsonElement e : storyShelf(r.account())) {
                (e.getAsJsonObject().get("subscribe").getAsInt() == 1 ? charge : free).add(e);
            }
            return obj("chargeList", charge, "freesList", free);
        });
        on("subscribe/getSubscribeStory2List.json", r -> storyShelf(r.account()));
        on("subscribe/unsubscribe.json", r -> {
            State.Account a = r.account();
            Set<Long> set = r.num("sourceType", 1) == 2 ? a.subStoryCollections : a.subBookCollections;
            for (String id : r.need("sourceIdStr").split(",")) {
                set.remove(Long.parseLong(id.trim()));
            }
            return null;
        });

        // reading and listening history
        on("reading/commitReadBookList.json", r -> {
            State.Account a = r.account();
            for (JsonElement e : list(r, "readBooks")) {
                JsonObject in = e.getAsJsonObject();
                long bookId = Data.lng(in, "bookId");
                JsonObject b = d().books.get(bookId);
                if (b == null) {
                    continue;
                }
                JsonObject h = a.bookHistory.remove(bookId);
                long readTime = (h == null ? 0 : Data.lng(h, "readTime")) + Data.lng(in, "readingTime");
                int pages = b.getAsJsonArray("pages").size();
                boolean done = Data.lng(in, "readCurrentPage") >= pages - 1 || a.completedBooks.contains(bookId);
                a.bookHistory.put(bookId, obj("bookId", bookId, "collectId", Data.lng(in, "collectId"), "coverUrl", Data.str(b, "coverUrl"),
                        "name", Data.str(b, "name"), "pageCount", pages, "readCurrentPage", Data.lng(in, "readCurrentPage"),
                        "lastReadTime", Data.str(in, "endTime").isEmpty() ? State.now() : Data.str(in, "endTime"),
                        "readTime", readTime, "status", done ? 2 : 1, "version", Data.lng(b, "version")));
            }
            return null;
        });
        on("reading/complete2.json", r -> {
            long bookId = r.needLong("bookId");
            exists(d().books, bookId);
            r.account().completedBooks.add(bookId);
            JsonObject h = r.account().bookHistory.get(bookId);
            if (h != null) {
                h.addProperty("status", 2);
            }
            return null;
        });
        on("user/getRecentlyRead2List.json", r -> page(r, latestFirst(r.account().bookHistory)));
        on("reading/commitReadStoryList.json", r -> {
            State.Account a = r.account();
            for (JsonElement e : list(r, "readStorys")) {
                JsonObject in = e.getAsJsonObject();
                long storyId = Data.lng(in, "storyId");
                JsonObject s = d().story(storyId);
                if (s == null) {
                    continue;
                }
                JsonObject h = a.storyHistory.remove(storyId);
                long playTime = (h == null ? 0 : Data.lng(h, "playTime")) + Data.lng(in, "readTime");
                if (Data.lng(in, "readComplete") == 1) {
                    a.completedStories.add(storyId);
                }
                long collectId = Data.lng(in, "collectId") != 0 ? Data.lng(in, "collectId") : Data.lng(s, "collectId");
                a.storyHistory.put(storyId, obj("id", storyId, "storyId", storyId, "collectId", collectId, "name", Data.str(s, "name"),
                        "coverUrl", Data.str(s, "coverUrl"), "soundUrl", Data.str(s, "soundUrl"), "listenPosition", Data.lng(in, "readCurrentTime"),
                        "playTime", playTime, "status", a.completedStories.contains(storyId) ? 2 : 1, "version", Data.lng(s, "version"),
                        "collectType", collectId == 0 ? 0 : 1,
                        "lastListenTime", State.now(), "lastReadTime", System.currentTimeMillis()));
            }
            return null;
        });
        on("reading/getRecentlyStoryList.json", r -> {
            List<JsonObject> rows = latestFirst(r.account().storyHistory);
            for (JsonObject h : rows) {
                // whether the account has the story's collection now, as the player checks before playing
                h.addProperty("subscribe", ContentRoutes.has(r.account(), false, Data.lng(h, "collectId")) ? 1 : 0);
            }
            return page(r, rows);
        });

        // coins and tasks
        on("coin/showCoin.json", r -> {
            State.Account a = r.account();
            long voucher = 0;
            for (JsonObject log : a.coinLog) {
                voucher += "收入".equals(Data.str(log, "drawTypeName")) ? Data.lng(log, "coin") : 0;
            }
            return obj("coin", a.coin, "consumeCoin", a.consumeCoin, "voucherCoin", voucher, "compleFlag", a.birthday.isEmpty() ? 0 : 1);
        });
        on("coin/showTaskList.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : d().coin.getAsJsonArray("dailyTasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("finished", State.today().equals(r.account().dailyDone.get(Data.lng(t, "id"))));
                out.add(t);
            }
            return out;
        });
        on("coin/commitTask.json", r -> {
            JsonObject t = dailyTask(r.needLong("taskId"));
            int coin = doDaily(r.account(), t);
            return obj("status", coin > 0 ? 1 : 0, "coin", coin);
        });
        onLogin("coin/commitShare.json", r -> {
            r.needLong("sourceId");
            JsonObject share = null;
            for (JsonElement e : d().coin.getAsJsonArray("dailyTasks")) {
                if (Data.lng(e.getAsJsonObject(), "type") == 2) {
                    share = e.getAsJsonObject();
                }
            }
            int coin = share == null ? 0 : doDaily(r.user(), share);
            return obj("code", coin > 0 ? 200 : 0, "msg", coin > 0 ? "分享成功" : "今日已领取", "coin", coin);
        });
        // coin charge: the offers, and an order that answers the pay SDK's payload and stays unpaid
        on("coin/showChargeList.json", r -> d().coin.getAsJsonArray("chargeList"));
        onLogin("coin/createOrder.json", r -> {
            BigDecimal price = new BigDecimal(r.need("price"));
            if (price.signum() <= 0) {
                throw fail(1030, "充值金额不正确");
            }
            JsonObject o = StubServer.state.newOrder(r.user(), 0, 0, "金币", "", price.doubleValue(), r.num("channel", 0));
            o.addProperty("coins", r.num("type", 0));
            return payload(o);
        });
        onLogin("coin/showCoinLog.json", r -> obj("coinAccountLogList", page(r, r.user().coinLog)));
        on("task/getTaskList.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : d().coin.getAsJsonArray("tasks")) {
                out.add(task(r.account(), e.getAsJsonObject()));
            }
            return out;
        });
        on("task/getUserTaskInfo.json", r -> {
            State.Account a = r.account();
            JsonObject t = task(a, taskDef(r.needLong("taskId")));
            int coin = 0;
            if (t.get("taskStatus").getAsInt() == 2) {
                coin = t.get("taskCoin").getAsInt();
                a.tasksReceived.add(Data.lng(t, "taskId"));
                StubServer.state.addCoin(a, coin, Data.str(t, "taskText"), "任务奖励");
                t.addProperty("taskStatus", 3);
            }
            // the account's balance after the award (taskCoin is the award)
            t.addProperty("coin", a.coin);
            t.addProperty("prizeType", 1);
            t.addProperty("prizeShowText", coin > 0 ? "+" + coin + " 金币" : "");
            t.addProperty("prizeSource", 0);
            return t;
        });
        on("task/getUserTaskStatus.json", r -> {
            State.Account a = r.account();
            int unreceived = 0;
            int unfinished = 0;
            for (JsonElement e : d().coin.getAsJsonArray("tasks")) {
                int status = task(a, e.getAsJsonObject()).get("taskStatus").getAsInt();
                unreceived += status == 2 ? 1 : 0;
                unfinished += status == 1 ? 1 : 0;
            }
            JsonObject firstDaily = null;
            int unfinishedDaily = 0;
            for (JsonElement e : d().coin.getAsJsonArray("dailyTasks")) {
                if (!State.today().equals(a.dailyDone.get(Data.lng(e.getAsJsonObject(), "id")))) {
                    unfinishedDaily++;
                    firstDaily = firstDaily == null ? e.getAsJsonObject() : firstDaily;
                }
            }
            return obj("coinTaskVO", "1".equals(r.str("isShowCoinTask")) || "true".equals(r.str("isShowCoinTask")) ? firstDaily : null,
                    "unreceivedTaskNum", unreceived, "unfinishedTaskNum", unfinished, "unfinishedCoinTaskNum", unfinishedDaily);
        });

        // medals: medal/commit adds the counters and answers the medals they newly reach
        on("medal/commit.json", r -> {
            State.Account a = r.account();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                try {
                    a.counters.merge(e.getKey(), Long.parseLong(e.getValue()), Long::sum);
                } catch (NumberFormatException ignored) {
                    // not a counter
                }
            }
            List<Long> gained = new ArrayList<>();
            for (JsonObject m : medals()) {
                long id = Data.lng(m, "medalId");
                if (!a.medals.contains(id) && a.counters.getOrDefault(Data.str(m, "counter"), 0L) >= Data.lng(m, "threshold")) {
                    a.medals.add(id);
                    a.unshownMedals.add(id);
                    gained.add(id);
                }
            }
            return gained;
        });
        on("medal/show.json", r -> {
            List<Long> ids = new ArrayList<>(r.account().unshownMedals);
            r.account().unshownMedals.clear();
            return ids;
        });
        on("medal/getMedalCategoryList.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : d().coin.getAsJsonArray("medalCategories")) {
                out.add(obj("id", Data.lng(c.getAsJsonObject(), "id"), "name", Data.str(c.getAsJsonObject(), "name")));
            }
            return out;
        });
        on("medal/getMedalListByCategoryId.json", r -> medalsOf(r.account(), category(r.needLong("categoryId"))));
        on("medal/getMedalListByCategoryIdList.json", r -> {
            JsonArray out = new JsonArray();
            // "1,2,7" (MedalManager) or a JSON array "[1,2,7]" (MedalActivity)
            for (String id : r.need("categoryIds").replaceAll("[\\[\\]\\s]", "").split(",")) {
                JsonObject c = category(Long.parseLong(id));
                out.add(obj("categoryId", Data.lng(c, "id"), "categoryName", Data.str(c, "name"), "medalExtendVOList", medalsOf(r.account(), c)));
            }
            return out;
        });
        on("medal/getMedalDetail.json", r -> {
            long id = r.needLong("medalId");
            JsonObject m = medal(id);
            if (m == null) {
                throw fail(1012, "勋章不存在");
            }
            return medalView(r.account(), m);
        });

        // orders: created unpaid and they stay so; only StubServer.markOrderPaid (a test) pays one
        onLogin("order/createOrder.json", r -> order(r, null).get("orderId").getAsString());
        onLogin("order/prePayOrder.json", r -> {
            JsonObject o = order(r, r.str("orderId"));
            State.Account a = r.user();
            // the pay step takes the account's first usable red packet, up to the price (the order stays unpaid)
            JsonArray usable = usableRedPackets(r);
            long price = Data.lng(o, "price");
            long total = 0;
            for (JsonElement p : usable) {
                total += Data.lng(p.getAsJsonObject(), "currFaceValue");
            }
            o.addProperty("redPacketsId", usable.size() == 0 ? 0 : Data.lng(usable.get(0).getAsJsonObject(), "redPacketsId"));
            o.addProperty("redPacketsPay", usable.size() == 0 ? 0 : Math.min(price, Data.lng(usable.get(0).getAsJsonObject(), "currFaceValue")));
            return obj("orderId", Data.str(o, "orderId"), "collectId", Data.lng(o, "collectId"), "name", Data.str(o, "name"),
                    "coverUrl", Data.str(o, "coverUrl"), "price", o.get("price").getAsDouble(), "type", o.get("type").getAsInt(),
                    "walletBalance", a.wallet, "redPacketsPay", Data.lng(o, "redPacketsPay"),
                    "redPacketsDeductionAmount", Math.min(price, total), "deductionType", 1);
        });
        onLogin("order/continuePay.json", r -> pay(r, r.need("orderId")));
        for (String module : new String[]{"book2", "story2", "plan"}) {
            onLogin(module + "/continuePay.json", r -> pay(r, r.need("orderId")));
        }
        onLogin("order/queryOrder.json", r -> {
            JsonObject o = ownOrder(r, r.need("outTradeNo"));
            return String.valueOf(o.get("status").getAsInt());
        });
        onLogin("order/cancel.json", r -> {
            JsonObject o = ownOrder(r, r.need("orderId"));
            if (o.get("status").getAsInt() == 0) {
                o.addProperty("status", 2);
            }
            return null;
        });
        onLogin("order/getRedPacketsDetail.json", r -> {
            JsonObject o = ownOrder(r, r.need("orderId"));
            JsonArray usable = usableRedPackets(r);
            long total = 0;
            for (JsonElement e : usable) {
                JsonObject p = e.getAsJsonObject();
                total += Data.lng(p, "currFaceValue");
                p.addProperty("redPacketsPay", Data.lng(p, "redPacketsId") == Data.lng(o, "redPacketsId") ? Data.lng(o, "redPacketsPay") : 0);
            }
            return obj("orderId", Data.str(o, "orderId"), "collectId", Data.lng(o, "collectId"), "collectType", o.get("type").getAsInt(),
                    "productName", Data.str(o, "name"), "coverUrl", Data.str(o, "coverUrl"), "orderPrice", Data.lng(o, "price"),
                    "payPrice", Data.lng(o, "price") - Data.lng(o, "redPacketsPay"), "status", o.get("status").getAsInt(),
                    "redPacketsPay", Data.lng(o, "redPacketsPay"), "redPacketsDeductionAmount", Math.min(Data.lng(o, "price"), total),
                    "redPacketsList", usable);
        });
        onLogin("order/showList.json", r -> orderList(r));
        onLogin("story2/showOrderList.json", r -> orderList(r).get("orderList"));

        // wallet (amounts in fen)
        onLogin("wallet/getWallet.json", r -> obj("wallet", r.user().wallet, "redPacket", r.user().redPacket, "expiringRedPacket", 0));
        onLogin("wallet/getWalletTopupList.json", r -> {
            long payPrice = r.lng("payPrice", 0);
            JsonArray levels = d().coin.getAsJsonArray("walletTopups");
            long chosen = 0;
            for (JsonElement e : levels) {
                if (chosen == 0 && Data.lng(e.getAsJsonObject(), "walletvalue") >= payPrice) {
                    chosen = Data.lng(e.getAsJsonObject(), "id");
                }
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : levels) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.addProperty("defaultId", chosen);
                out.add(l);
            }
            return obj("defaultId", chosen, "data", out);
        });
        onLogin("wallet/getWalletLogList.json", r -> obj("rowKey", State.now(), "list", page(r, r.user().walletLog)));
        onLogin("wallet/getWalletAd.json", r -> d().coin.getAsJsonObject("walletAd"));
        // red packets: one a paid top-up; history type 0 lists the used up ones, type 1 the expired ones
        onLogin("wallet/getUserRedPacketsInfo.json", r -> obj("redPacketsBalance", r.user().redPacket, "redPacketsList", usableRedPackets(r)));
        onLogin("wallet/getHistoryRedPacketsList.json", r -> obj("redPacketsList", redPackets(r, r.num("type", 0) == 0
                ? p -> Data.lng(p, "currFaceValue") == 0 : p -> Data.lng(p, "expliredFlag") == 1)));
        onLogin("wallet/topup.json", r -> {
            JsonObject level = null;
            for (JsonElement e : d().coin.getAsJsonArray("walletTopups")) {
                if (Data.lng(e.getAsJsonObject(), "id") == r.lng("walletTopupInfoId", -1)) {
                    level = e.getAsJsonObject();
                }
            }
            if (level == null) {
                throw fail(1013, "充值档位不存在");
            }
            JsonObject o = StubServer.state.newOrder(r.user(), 0, 0, "钱包充值", "", Data.lng(level, "payPrice") / 100.0, r.num("channel", 0));
            o.addProperty("walletvalue", Data.lng(level, "walletvalue"));
            o.addProperty("redPacketValue", Data.lng(level, "redPacketValue"));
            return payload(o);
        });
        onLogin("walletTopupOrder/queryOrder.json", r -> {
            JsonObject o = ownOrder(r, r.need("orderNo"));
            if (o.get("status").getAsInt() != 1) {
                throw fail(1014, "订单未支付");
            }
            return redPacket(o);
        });

        TalentPlan.register();

        // recording contest: AudioInfo of a story's original audio (duration in seconds; dub: the user has published a
        // recording of it, bestAudio the latest), and the STS credentials of the recording's upload to OSS (Oss)
        on("activity/showOriginAudio.json", r -> {
            long id = r.needLong("originalId");
            JsonObject s = d().story(id);
            if (s == null) {
                throw fail(1015, "原音不存在");
            }
            String best = "";
            for (JsonObject a : r.user() == null ? List.<JsonObject>of() : r.user().playActions) {
                if ("publishAudio".equals(Data.str(a, "action")) && Data.lng(a, "originalId") == id) {
                    best = Data.str(a, "audioUrl");
                }
            }
            return obj("id", id, "name", Data.str(s, "name"), "audioUrl", Data.str(s, "soundUrl"), "imageUrl", Data.str(s, "coverUrl"),
                    "duration", Data.lng(s, "time"), "bestAudio", best, "dub", !best.isEmpty(), "ip", "127.0.0.1", "buyUrl", 0);
        });
        for (String path : new String[]{"oss/awardSTS.json", "awardSTS.json"}) {
            onLogin(path, r -> Oss.sts(r.user()));
        }
        onLogin("activity/commitAudio.json", r -> {
            r.user().playActions.add(obj("action", "commitAudio", "originalId", r.needLong("originalId"), "audioUrl", r.need("audioUrl"),
                    "duration", r.num("duration", 0), "time", State.now()));
            return null;
        });
    }

    // ---- helpers ----

    /** The red packet that a paid top-up order gave (RedPacketItemDTO): nothing spends it here, so it stays whole. */
    private static JsonObject redPacket(JsonObject o) {
        return obj("redPacketsId", Data.lng(o, "orderId"), "faceValue", Data.lng(o, "redPacketValue"), "currFaceValue", Data.lng(o, "redPacketValue"), "memo", "充值返现",
                "beginTime", Data.str(o, "payTime"), "endTime", "", "expliredFlag", 0, "redirectUri", "kada://openmywallet");
    }

    private static JsonArray usableRedPackets(Req r) {
        return redPackets(r, p -> Data.lng(p, "currFaceValue") > 0 && Data.lng(p, "expliredFlag") == 0);
    }

    /** The account's red packets that pass the filter. */
    private static JsonArray redPackets(Req r, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject o : StubServer.state.orders.values()) {
            if (Data.str(o, "userId").equals(r.user().id) && o.get("status").getAsInt() == 1 && Data.lng(o, "redPacketValue") > 0
                    && filter.test(redPacket(o))) {
                out.add(redPacket(o));
            }
        }
        return out;
    }

    private static void exists(Map<Long, JsonObject> set, long id) {
        if (!set.containsKey(id)) {
            throw fail(1010, "内容不存在");
        }
    }

    private static void toggle(Set<Long> set, long id, int status) {
        if (status == ADD) {
            set.remove(id);
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    private static <T> List<T> latestFirst(Set<T> set) {
        List<T> list = new ArrayList<>(set);
        Collections.reverse(list);
        return list;
    }

    private static List<JsonObject> latestFirst(LinkedHashMap<Long, JsonObject> map) {
        List<JsonObject> list = new ArrayList<>(map.values());
        Collections.reverse(list);
        return list;
    }

    static JsonArray list(Req r, String key) {
        try {
            JsonElement e = new JsonParser().parse(r.need(key));
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw fail(400, "参数错误 " + key);
    }

    private static Object subscribe(Req r, boolean book) {
        long id = r.needLong("sourceId");
        JsonObject c = (book ? d().bookCollections : d().storyCollections).get(id);
        if (c == null) {
            throw fail(1010, "专辑不存在");
        }
        State.Account a = r.account();
        int status = r.num("status", ADD);
        if (status == ADD && Data.charged(c, book) && !StubServer.state.bought(a, book ? 1 : 2, id)) {
            throw fail(1011, "请先购买该专辑");
        }
        toggle(book ? a.subBookCollections : a.subStoryCollections, id, status);
        // the app takes an empty answer for a refusal: the new status tells that it was done
        return status;
    }

    /** Bought collections first (unsubscribeFlag 0), then free subscriptions. */
    private static List<Long> shelf(State.Account a, boolean book) {
        List<Long> ids = new ArrayList<>();
        for (long id : (book ? d().bookCollections : d().storyCollections).keySet()) {
            if (StubServer.state.bought(a, book ? 1 : 2, id)) {
                ids.add(id);
            }
        }
        for (long id : latestFirst(book ? a.subBookCollections : a.subStoryCollections)) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static JsonArray bookShelf(State.Account a) {
        JsonArray out = new JsonArray();
        for (long id : shelf(a, true)) {
            JsonObject v = d().bookCollection(id);
            boolean bought = StubServer.state.bought(a, 1, id);
            v.addProperty("sourceId", id);
            v.addProperty("unsubscribeFlag", bought ? 0 : 1);
            v.addProperty("subscribe", bought ? 1 : 0);
            v.addProperty("delete", false);
            out.add(v);
        }
        return out;
    }

    private static JsonArray storyShelf(State.Account a) {
        JsonArray out = new JsonArray();
        for (long id : shelf(a, false)) {
            boolean bought = StubServer.state.bought(a, 2, id);
            JsonObject item = Data.item(2, d().storyCollection(id));
            item.addProperty("unsubscribeFlag", bought ? 0 : 1);
            item.addProperty("subscribe", bought ? 1 : 0);
            out.add(item);
        }
        return out;
    }

    private static JsonObject dailyTask(long id) {
        for (JsonElement e : d().coin.getAsJsonArray("dailyTasks")) {
            if (Data.lng(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw fail(1016, "任务不存在");
    }

    /** A daily task pays its coins once a day; answers the coins paid (0 when already done today). */
    private static int doDaily(State.Account a, JsonObject t) {
        long id = Data.lng(t, "id");
        if (State.today().equals(a.dailyDone.get(id))) {
            return 0;
        }
        a.dailyDone.put(id, State.today());
        int coin = t.get("coin").getAsInt();
        StubServer.state.addCoin(a, coin, Data.str(t, "name"), "每日任务");
        return coin;
    }

    private static JsonObject taskDef(long id) {
        for (JsonElement e : d().coin.getAsJsonArray("tasks")) {
            if (Data.lng(e.getAsJsonObject(), "taskId") == id) {
                return e.getAsJsonObject();
            }
        }
        throw fail(1016, "任务不存在");
    }

    /** A TaskInfo with taskStatus 1 to do, 2 done and its coins waiting, 4 coins received (3: received by this request). */
    private static JsonObject task(State.Account a, JsonObject def) {
        JsonObject t = def.deepCopy();
        long id = Data.lng(def, "taskId");
        boolean done = switch (String.valueOf(def.get("redirectUri").getAsString())) {
            case "kada://opencompletebabyinfo" -> !a.birthday.isEmpty();
            case "kada://openbindphone" -> !a.phone.isEmpty();
            default -> a.completedBooks.size() >= 3;
        };
        t.addProperty("taskStatus", a.tasksReceived.contains(id) ? 4 : done ? 2 : 1);
        return t;
    }

    private static List<JsonObject> medals() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : d().coin.getAsJsonArray("medalCategories")) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("medals")) {
                list.add(m.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject medal(long id) {
        for (JsonObject m : medals()) {
            if (Data.lng(m, "medalId") == id) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject category(long id) {
        for (JsonElement c : d().coin.getAsJsonArray("medalCategories")) {
            if (Data.lng(c.getAsJsonObject(), "id") == id) {
                return c.getAsJsonObject();
            }
        }
        throw fail(1012, "勋章分类不存在");
    }

    private static JsonArray medalsOf(State.Account a, JsonObject category) {
        JsonArray out = new JsonArray();
        for (JsonElement m : category.getAsJsonArray("medals")) {
            out.add(medalView(a, m.getAsJsonObject()));
        }
        return out;
    }

    private static JsonObject medalView(State.Account a, JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("counter");
        v.remove("threshold");
        v.addProperty("isGain", a.medals.contains(Data.lng(m, "medalId")) ? 1 : 0);
        v.addProperty("onlineStatus", 1);
        v.addProperty("buttonText", "Go");
        v.addProperty("ungainSoundUrl", Data.str(m, "soundUrl"));
        return v;
    }

    static int rightAnswers(State.Account a) {
        int n = 0;
        for (JsonObject x : a.answers.values()) {
            n += Data.lng(x, "answerOk") == 2 ? 1 : 0;
        }
        return n;
    }

    /** The caller's order by id, else a new unpaid one for type (1 book, 2 story, 4 talent plan) and collectId. */
    private static JsonObject order(Req r, String orderId) {
        // the app asks a new order's price with orderId 0
        if (orderId != null && !orderId.isEmpty() && !orderId.equals("0")) {
            return ownOrder(r, orderId);
        }
        int type = r.num("type", 0);
        long collectId = r.needLong("collectId");
        JsonObject c = type == 1 ? d().bookCollections.get(collectId) : type == 2 ? d().storyCollections.get(collectId)
                : type == 4 && collectId == Data.lng(d().plan, "collectId") ? d().plan : null;
        if (c == null) {
            throw fail(1010, "商品不存在");
        }
        if (StubServer.state.bought(r.user(), type, collectId)) {
            throw fail(1017, "已购买");
        }
        return StubServer.state.newOrder(r.user(), type, collectId, Data.str(c, "name"), Data.str(c, "coverUrl"),
                c.get("price").getAsDouble(), 0);
    }

    private static JsonObject ownOrder(Req r, String id) {
        JsonObject o = StubServer.state.order(id);
        if (o == null || !Data.str(o, "userId").equals(r.user().id)) {
            throw fail(1018, "订单不存在");
        }
        return o;
    }

    /** The pay SDK's payload for an order; the wallet channel (99) answers "1" only for a paid order. */
    private static String pay(Req r, String orderId) {
        JsonObject o = ownOrder(r, orderId);
        if (o.get("status").getAsInt() == 2) {
            throw fail(1019, "订单已取消");
        }
        int channel = r.num("channel", 0);
        o.addProperty("channel", channel);
        if (channel == 99) {
            return o.get("status").getAsInt() == 1 ? "1" : "0";
        }
        return payload(o);
    }

    private static String payload(JsonObject o) {
        // what is left to pay once the pay step's red packet is deducted
        double price = o.get("price").getAsDouble() - Data.lng(o, "redPacketsPay");
        return StubServer.GSON.toJson(obj("orderId", Data.str(o, "orderId"), "outTradeNo", Data.str(o, "outTradeNo"),
                "orderNo", Data.str(o, "outTradeNo"), "channel", o.get("channel").getAsInt(), "price", price,
                "alipayJson", "out_trade_no=" + Data.str(o, "outTradeNo") + "&total_amount=" + price));
    }

    /** The caller's content orders; type is the order list's tab: 0 all, 1 unpaid (status 0), 2 paid (status 1). */
    private static JsonObject orderList(Req r) {
        int tab = r.num("type", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : StubServer.state.orders.values()) {
            if (Data.str(o, "userId").equals(r.user().id) && o.get("type").getAsInt() != 0
                    && (tab == 0 || o.get("status").getAsInt() == tab - 1)) {
                list.add(0, orderView(o));
            }
        }
        return obj("totalCount", list.size(), "orderList", page(r, list));
    }

    /** An order as the order lists read it: collectType, productName, orderPrice (fen), times in milliseconds. */
    private static JsonObject orderView(JsonObject o) {
        long id = Data.lng(o, "orderId");
        return obj("id", id, "orderId", id, "orderNo", Data.str(o, "outTradeNo"), "collectId", Data.lng(o, "collectId"),
                "collectType", o.get("type").getAsInt(), "productName", Data.str(o, "name"), "collectName", Data.str(o, "name"),
                "coverUrl", Data.str(o, "coverUrl"), "orderPrice", Data.lng(o, "price"), "payPrice", Data.lng(o, "price"),
                "status", o.get("status").getAsInt(), "createTime", millis(o, "createTime"), "payTime", millis(o, "payTime"));
    }

    private static long millis(JsonObject o, String key) {
        return o.has(key) ? Timestamp.valueOf(LocalDateTime.parse(Data.str(o, key), State.TIME)).getTime() : 0;
    }
}
