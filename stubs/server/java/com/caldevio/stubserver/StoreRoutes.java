/*
 * Part of the stand-in for the app's backend (see StubServer): the store of module "mall" (goods, cart, checkout,
 * orders, payment, addresses, regions, comments, logistics), the books made with a child's name that it sells, the
 * popular books of its search page and the VIP offers. Goods, regions, shipping and payments come from data/store.json;
 * carts, addresses, store orders, comments and named books are per-run state (Shop, in State). Payment
 * only hands out the pay SDK's payload: an order stays unpaid unless a test marks it paid (StubServer.markOrderPaid),
 * and then the stand-in ships it at once.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StoreRoutes {
    private StoreRoutes() {
    }

    /** What the store keeps during one run. Cart rows are {rec_id, product_id, spec, num}. */
    static final class Shop {
        final Map<String, List<JsonObject>> carts = new HashMap<>();
        final Map<String, List<JsonObject>> addresses = new HashMap<>();
        /** order_id to the order as the app reads it; owners apart. */
        final Map<String, JsonObject> orders = new LinkedHashMap<>();
        final Map<String, String> owners = new HashMap<>();
        final List<JsonObject> comments = new ArrayList<>();
        /** Books made with a child's name ("lost by name"): bookId to {bookId, name, template, owner}. */
        final Map<Long, JsonObject> named = new LinkedHashMap<>();
        private int next = 1;

        String id(String prefix) {
            return prefix + (next++);
        }

        /** A test's call only (through StubServer.markOrderPaid): the order is paid and shipped. */
        boolean markPaid(String orderId) {
            JsonObject o = orders.get(orderId);
            if (o == null) {
                return false;
            }
            JsonObject info = o.getAsJsonObject("order_info");
            info.addProperty("pay_status", "1");
            info.addProperty("ship_status", "1");
            return true;
        }
    }

    private static JsonObject store() {
        return StubServer.data.store;
    }

    private static Shop shop() {
        return StubServer.state.shop;
    }

    static void register() {
        on("mall/goods.html", r -> {
            JsonObject g = goods("product_id", r.need("product_id"));
            JsonObject v = g.deepCopy();
            v.remove("desc");
            v.remove("tag");
            v.addProperty("comment_count", comments(Data.str(g, "id")).size());
            JsonArray out = new JsonArray();
            out.add(v);
            return out;
        });
        on("mall/goods-desc.html", r -> Data.str(goods("id", r.need("goods_id")), "desc"));
        on("mall/gallery.html", r -> {
            // rule_id names a list rule of the real server; the data set has none, so it lists every goods
            String tag = null;
            if (r.str("rule_id", null) == null && r.str("filter", null) != null) {
                tag = Data.str(object(r, "filter"), "tag");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store().getAsJsonArray("goods")) {
                if (tag == null || tag.equals(Data.str(e.getAsJsonObject(), "tag"))) {
                    list.add(listed(e.getAsJsonObject()));
                }
            }
            return page(r, list);
        });
        on("mall/goods-recommend.html", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store().getAsJsonArray("goods")) {
                if (!Data.str(e.getAsJsonObject(), "id").equals(r.str("goods_id", ""))) {
                    out.add(listed(e.getAsJsonObject()));
                }
            }
            return out;
        });
        on("mall/comment-index.html", r -> {
            List<JsonObject> list = comments(r.need("goods_id"));
            java.util.Collections.reverse(list);
            return page(r, list);
        });

        // the cart: a tourist has one too, checkout needs a login
        on("mall/cart-add.html", r -> {
            JsonObject g = goods("product_id", r.need("product_id"));
            JsonObject spec = spec(g, r.str("rec_id", null));
            int num = r.num("num", 1);
            if (num < 1) {
                throw fail(400, "参数错误 num");
            }
            List<JsonObject> cart = cart(r);
            JsonObject row = null;
            for (JsonObject c : cart) {
                if (Data.str(c, "spec").equals(Data.str(spec, "rec_id"))) {
                    row = c;
                }
            }
            int had = row == null ? 0 : row.get("num").getAsInt();
            if (had + num > spec.get("store").getAsInt()) {
                throw fail(1021, "库存不足");
            }
            if (row == null) {
                row = obj("rec_id", shop().id("9"), "product_id", Data.str(g, "product_id"), "spec", Data.str(spec, "rec_id"), "num", 0);
                cart.add(row);
            }
            row.addProperty("num", had + num);
            return Data.str(row, "rec_id");
        });
        on("mall/cart-list.html", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : cart(r)) {
                out.add(cartGoods(c));
            }
            return out;
        });
        on("mall/cart-delete.html", r -> {
            if (!cart(r).remove(row(r, r.need("rec_id")))) {
                throw fail(1022, "购物车里没有该商品");
            }
            return null;
        });
        onLogin("mall/cart-check.html", r -> {
            JsonArray rows = chosen(r);
            JsonObject out = obj("goods_list", rows, "shipping_list", shippingList(),
                    "total", obj("market_price", money(sum(rows))));
            List<JsonObject> addresses = addresses(r);
            if (!addresses.isEmpty()) {
                out.add("consignee", addresses.get(0));
            }
            return out;
        });
        onLogin("mall/shipping-list.html", r -> {
            district(r.num("district", 0));
            return shippingList();
        });
        onLogin("mall/order-price.html", r -> {
            district(r.num("district", 0));
            shipping(r);
            return obj("total_amount", money(total(sum(chosen(r)))));
        });
        onLogin("mall/order-submit.html", r -> {
            shipping(r);
            JsonArray rows = chosen(r);
            if (rows.size() == 0) {
                throw fail(400, "缺少参数 goods");
            }
            JsonObject consignee = object(r, "consignee");
            district(Data.lng(consignee, "district"));
            JsonArray goods = new JsonArray();
            for (JsonElement e : rows) {
                JsonObject c = e.getAsJsonObject();
                goods.add(obj("product_id", Data.str(c, "goods_id"), "goods_name", Data.str(c, "goods_name"),
                        "goods_thumb", Data.str(c, "goods_thumb"), "goods_price", Data.str(c, "goods_price"),
                        "goods_number", c.get("goods_number").getAsInt()));
                cart(r).remove(row(r, Data.str(c, "rec_id")));
            }
            String id = shop().id("5");
            JsonObject o = obj("order_id", id, "goods_list", goods, "address", consignee,
                    "order_info", obj("order_status", "active", "pay_status", "0", "ship_status", "0", "add_time", State.now()),
                    "total_fee", money(total(sum(rows))), "hascomment", "false");
            shop().orders.put(id, o);
            shop().owners.put(id, r.user().id);
            return o;
        });
        on("mall/payment-list.html", r -> store().getAsJsonArray("payments"));
        onLogin("mall/payment-create.html", r -> {
            JsonObject o = order(r, r.need("order_id"));
            JsonObject info = o.getAsJsonObject("order_info");
            if (!"active".equals(Data.str(info, "order_status")) || !"0".equals(Data.str(info, "pay_status"))) {
                throw fail(1024, "订单无需支付");
            }
            String payId = r.need("pay_id");
            String tradeNo = "M" + Data.str(o, "order_id");
            String payload = payload(tradeNo, Data.str(o, "total_fee"), payId.contains("wxpay"));
            return obj("payment_id_pay", tradeNo, "pay_id", payId, "pay_wap", payload, "pay_str", payload);
        });
        onLogin("mall/member-orders.html", r -> {
            String type = r.str("type", "all");
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : shop().orders.entrySet()) {
                if (shop().owners.get(e.getKey()).equals(r.user().id) && inList(e.getValue(), type)) {
                    list.add(0, e.getValue());
                }
            }
            return page(r, list);
        });
        onLogin("mall/order-detail.html", r -> {
            JsonArray out = new JsonArray();
            out.add(order(r, r.need("order_id")));
            return out;
        });
        onLogin("mall/logistics.html", r -> {
            JsonObject o = shipped(r, r.need("id"));
            JsonObject l = store().getAsJsonObject("logistics").deepCopy();
            l.addProperty("number", "KD" + Data.str(o, "order_id"));
            for (JsonElement e : l.getAsJsonArray("content")) {
                e.getAsJsonObject().addProperty("time", Data.str(o.getAsJsonObject("order_info"), "add_time"));
            }
            return l;
        });
        onLogin("mall/order-receipt.html", r -> {
            shipped(r, r.need("order_id")).getAsJsonObject("order_info").addProperty("order_status", "finish");
            return null;
        });
        onLogin("mall/comment-submit.html", r -> {
            JsonObject o = order(r, r.need("order_id"));
            if (!"finish".equals(Data.str(o.getAsJsonObject("order_info"), "order_status")) || "true".equals(Data.str(o, "hascomment"))) {
                throw fail(1026, "该订单不能评价");
            }
            JsonObject texts = object(r, "comments");
            JsonObject images = r.str("images", null) == null ? new JsonObject() : object(r, "images");
            for (Map.Entry<String, JsonElement> e : texts.entrySet()) {
                JsonObject g = goods("product_id", e.getKey());
                shop().comments.add(obj("goods_id", Data.str(g, "id"), "user_name", r.user().nick, "add_time", State.now(),
                        "content", e.getValue().getAsString(), "images", images.has(e.getKey()) ? images.get(e.getKey()) : new JsonArray()));
            }
            o.addProperty("hascomment", "true");
            return null;
        });
        onLogin("mall/member-info.html", r -> new JsonObject());

        // addresses; district is a region of the data set that has no sub-regions
        on("mall/region.html", r -> {
            JsonArray regions = store().getAsJsonObject("regions").getAsJsonArray(String.valueOf(r.num("pid", 0)));
            if (regions == null) {
                // a district has no sub-regions: its level is empty, which ends the app's picking
                district(r.num("pid", 0));
                regions = new JsonArray();
            }
            return obj("regions", regions);
        });
        onLogin("mall/address-save.html", r -> {
            district(r.num("district", 0));
            JsonObject a = obj("consignee", r.need("consignee"), "mobile", r.need("mobile"), "district", r.num("district", 0),
                    "address", r.need("address"));
            List<JsonObject> list = addresses(r);
            String id = r.str("address_id", null);
            if (id == null) {
                id = shop().id("7");
                list.add(a);
            } else {
                JsonObject old = null;
                for (JsonObject x : list) {
                    if (Data.str(x, "address_id").equals(id)) {
                        old = x;
                    }
                }
                if (old == null) {
                    throw fail(1027, "地址不存在");
                }
                list.set(list.indexOf(old), a);
            }
            a.addProperty("address_id", id);
            return id;
        });
        onLogin("mall/address-list.html", r -> addresses(r));

        // books made with a child's name from the template book of the data set; they play as that book
        on("lostbyname/createBook.json", r -> {
            String name = r.need("name");
            if (!r.need("gender").equals("男") && !r.need("gender").equals("女")) {
                throw fail(400, "参数错误 gender");
            }
            JsonObject template = StubServer.data.books.get(Data.lng(store(), "namedBookTemplate"));
            long id = 80000 + shop().named.size() + 1;
            shop().named.put(id, obj("bookId", id, "name", name + "的" + Data.str(template, "name"),
                    "template", Data.lng(template, "bookId"), "owner", r.account().id));
            return String.valueOf(id);
        });
        on("lostbyname/getBookDetail.json", r -> {
            JsonObject b = named(r, r.needLong("bookId"));
            JsonObject template = StubServer.data.books.get(Data.lng(b, "template"));
            return obj("bookId", Data.lng(b, "bookId"), "name", Data.str(b, "name"), "coverUrl", Data.str(template, "coverUrl"),
                    "version", Data.lng(template, "version"));
        });
        on("lostbyname/getHistory.json", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : shop().named.values()) {
                if (Data.str(b, "owner").equals(r.account().id)) {
                    list.add(0, obj("bookId", Data.lng(b, "bookId"),
                            "downloadUrl", Data.str(StubServer.data.books.get(Data.lng(b, "template")), "soundUrl")));
                }
            }
            return list;
        });
        on("lostbyname/deleteBook.json", r -> {
            shop().named.remove(Data.lng(named(r, r.needLong("bookId")), "bookId"));
            return null;
        });

        // VIP offers; an order answers the pay SDK's payload and stays unpaid
        on("vip/showVipList.json", r -> store().getAsJsonArray("vip"));
        onLogin("vip/createOrder.json", r -> {
            long vipId = r.needLong("vipId");
            for (JsonElement e : store().getAsJsonArray("vip")) {
                JsonObject v = e.getAsJsonObject();
                if (Data.lng(v, "id") == vipId) {
                    int channel = r.num("channel", 0);
                    JsonObject o = StubServer.state.newOrder(r.user(), 0, vipId, "VIP", "", v.get("price").getAsDouble(), channel);
                    return payload(Data.str(o, "outTradeNo"), Data.str(v, "price"), channel == 2);
                }
            }
            throw fail(1028, "VIP档位不存在");
        });
    }

    // ---- helpers ----

    private static JsonObject goods(String key, String value) {
        for (JsonElement e : store().getAsJsonArray("goods")) {
            if (value.equals(Data.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        throw fail(1020, "商品不存在");
    }

    /** The StoreGood row of a goods: product_id, name, thumb and its lowest price. */
    private static JsonObject listed(JsonObject g) {
        BigDecimal low = null;
        for (JsonElement e : g.getAsJsonArray("product2spec")) {
            BigDecimal p = new BigDecimal(Data.str(e.getAsJsonObject(), "price"));
            low = low == null || p.compareTo(low) < 0 ? p : low;
        }
        return obj("product_id", Data.str(g, "product_id"), "name", Data.str(g, "goods_name"),
                "thumb", Data.str(g.getAsJsonArray("pictures").get(0).getAsJsonObject(), "url"), "price", money(low));
    }

    /** The spec of rec_id; a goods with one spec takes it without. */
    private static JsonObject spec(JsonObject g, String recId) {
        JsonArray specs = g.getAsJsonArray("product2spec");
        for (JsonElement e : specs) {
            if (recId == null ? specs.size() == 1 : recId.equals(Data.str(e.getAsJsonObject(), "rec_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw fail(400, "参数错误 rec_id");
    }

    private static List<JsonObject> comments(String goodsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store().getAsJsonArray("comments")) {
            if (goodsId.equals(Data.str(e.getAsJsonObject(), "goods_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        for (JsonObject c : shop().comments) {
            if (goodsId.equals(Data.str(c, "goods_id"))) {
                list.add(c);
            }
        }
        return list;
    }

    private static List<JsonObject> cart(Req r) {
        return shop().carts.computeIfAbsent(r.account().id, k -> new ArrayList<>());
    }

    private static List<JsonObject> addresses(Req r) {
        return shop().addresses.computeIfAbsent(r.user().id, k -> new ArrayList<>());
    }

    private static JsonObject row(Req r, String recId) {
        for (JsonObject c : cart(r)) {
            if (Data.str(c, "rec_id").equals(recId)) {
                return c;
            }
        }
        return null;
    }

    /** A cart row as CartGoods: the goods' name (and spec), picture, unit price and subtotal in yuan. */
    private static JsonObject cartGoods(JsonObject c) {
        JsonObject g = goods("product_id", Data.str(c, "product_id"));
        JsonObject spec = spec(g, Data.str(c, "spec"));
        String name = Data.str(g, "goods_name");
        if (g.has("specification")) {
            for (JsonElement e : g.getAsJsonArray("specification").get(0).getAsJsonObject().getAsJsonArray("value")) {
                if (spec.getAsJsonArray("spec_private_value_id").contains(e.getAsJsonObject().get("id"))) {
                    name += " " + Data.str(e.getAsJsonObject(), "label");
                }
            }
        }
        int num = c.get("num").getAsInt();
        BigDecimal price = new BigDecimal(Data.str(spec, "price"));
        return obj("rec_id", Data.str(c, "rec_id"), "goods_id", Data.str(g, "product_id"), "goods_name", name,
                "goods_thumb", Data.str(g.getAsJsonArray("pictures").get(0).getAsJsonObject(), "url"),
                "goods_price", money(price), "goods_number", num, "subtotal", money(price.multiply(BigDecimal.valueOf(num))));
    }

    /** The cart rows that the goods parameter ([{goods_id, rec_id}]) names, as CartGoods. */
    private static JsonArray chosen(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : UserRoutes.list(r, "goods")) {
            JsonObject c = row(r, Data.str(e.getAsJsonObject(), "rec_id"));
            if (c == null) {
                throw fail(1022, "购物车里没有该商品");
            }
            out.add(cartGoods(c));
        }
        return out;
    }

    private static BigDecimal sum(JsonArray rows) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonElement e : rows) {
            s = s.add(new BigDecimal(Data.str(e.getAsJsonObject(), "subtotal")));
        }
        return s;
    }

    /** The goods' sum with the shipping fee, which goods of free_over yuan or more don't pay. */
    private static BigDecimal total(BigDecimal goods) {
        JsonObject s = store().getAsJsonObject("shipping");
        return goods.compareTo(BigDecimal.valueOf(Data.lng(s, "free_over"))) >= 0 ? goods : goods.add(new BigDecimal(Data.str(s, "fee")));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonArray shippingList() {
        JsonArray out = new JsonArray();
        out.add(obj("shipping_id", Data.lng(store().getAsJsonObject("shipping"), "shipping_id")));
        return out;
    }

    private static void shipping(Req r) {
        if (r.num("shipping_id", 0) != Data.lng(store().getAsJsonObject("shipping"), "shipping_id")) {
            throw fail(1023, "不支持该配送方式");
        }
    }

    /** A district must be a region without sub-regions. */
    private static void district(long id) {
        JsonObject regions = store().getAsJsonObject("regions");
        for (Map.Entry<String, JsonElement> e : regions.entrySet()) {
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                if (Data.lng(x.getAsJsonObject(), "id") == id && !regions.has(String.valueOf(id))) {
                    return;
                }
            }
        }
        throw fail(1023, "该地区不支持配送");
    }

    private static JsonObject object(Req r, String key) {
        try {
            JsonElement e = new JsonParser().parse(r.need(key));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw fail(400, "参数错误 " + key);
    }

    private static JsonObject named(Req r, long bookId) {
        JsonObject b = shop().named.get(bookId);
        if (b == null || !Data.str(b, "owner").equals(r.account().id)) {
            throw fail(1010, "内容不存在");
        }
        return b;
    }

    private static JsonObject order(Req r, String id) {
        JsonObject o = shop().orders.get(id);
        if (o == null || !shop().owners.get(id).equals(r.user().id)) {
            throw fail(1018, "订单不存在");
        }
        return o;
    }

    private static JsonObject shipped(Req r, String id) {
        JsonObject o = order(r, id);
        if (!"1".equals(Data.str(o.getAsJsonObject("order_info"), "ship_status"))) {
            throw fail(1025, "订单未发货");
        }
        return o;
    }

    /** Whether an order belongs in the member's order list of a type (StoreOrderItemFragment.STATUS_*). */
    private static boolean inList(JsonObject o, String type) {
        JsonObject info = o.getAsJsonObject("order_info");
        String status = Data.str(info, "order_status");
        boolean active = "active".equals(status);
        boolean paid = !"0".equals(Data.str(info, "pay_status"));
        boolean shipped = "1".equals(Data.str(info, "ship_status"));
        switch (type) {
            case "await_pay":
                return active && !paid;
            case "await_ship":
                return active && paid && !shipped;
            case "shipped":
                return active && shipped;
            case "waitcomment":
                return "finish".equals(status) && "false".equals(Data.str(o, "hascomment"));
            case "finished":
                return "finish".equals(status);
            case "dead":
                return "dead".equals(status);
            default:
                return true;
        }
    }

    /** The pay SDK's payload: WeChat's pay request JSON, else Alipay's order string. */
    private static String payload(String tradeNo, String amount, boolean wechat) {
        if (wechat) {
            // WeChat Pay's app request carries the merchant's own app id and partner id, a prepay
            // id from WeChat, and a sign computed by the merchant's server. This stub instead
            // sends fixed ids, reuses the trade number as prepay id and nonce, and leaves the sign
            // empty.
            return StubServer.GSON.toJson(obj("outTradeNo", tradeNo, "appid", "stubapp", "partnerid", "stubpartner",
                    "prepayid", "wx" + tradeNo, "packagevalue", "Sign=WXPay", "noncestr", tradeNo,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", ""));
        }
        // Alipay's app order string is a signed query holding app_id, method, charset, timestamp,
        // sign and the order details in biz_content. This stub sends only the trade number and
        // amount, with no signature.
        return "out_trade_no=" + tradeNo + "&total_amount=" + amount;
    }
}
