/*
 * Mall calls that are all sent to module "mall". call builds a JsonRequest typed by a TypeToken,
 * and text builds one whose data stays a String. The static methods only build the requests, and
 * the caller sends them. Lists, addresses and comment maps that are passed in are written by Gson
 * into single JSON text parameters. The three nested classes parse a page of data with Gson into a
 * plain list and differ only in the paging base class they extend.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.model.CartCheckModel;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.model.CommitAddress;
import com.caldevio.kada.store.model.GoodsComment;
import com.caldevio.kada.store.model.LogisticsModel;
import com.caldevio.kada.store.model.NewSubmitGoods;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.model.Payment;
import com.caldevio.kada.store.model.PaymentModel;
import com.caldevio.kada.store.model.ProductDetail;
import com.caldevio.kada.store.model.RegionModel;
import com.caldevio.kada.store.model.ShippingModel;
import com.caldevio.kada.store.model.StoreGood;
import com.caldevio.kada.store.model.StoreUserInfo;
import com.caldevio.kada.store.model.TotalPriceModel;

import java.util.List;
import java.util.Map;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Calls of the mall (goods, cart, orders, payment, addresses, comments), module "mall".
 */
public class OrderApi {
    private static final String MODULE = "mall";

    /**
     * It takes a TypeToken rather than a Type so callers can give the anonymous subclass directly,
     * and getType then yields the full generic type, such as List<CartGoods>.
     */
    private static <T> ApiRequests.ApiRequest<T> call(String path, TypeToken<T> type, Map<String, String> params) {
        return new ApiRequests.JsonRequest<T>(MODULE, path, type.getType(), params);
    }

    /**
     * text is used for calls whose data is read as a String.
     */
    private static ApiRequests.ApiRequest<String> text(String path, Map<String, String> params) {
        return new ApiRequests.JsonRequest<String>(MODULE, path, String.class, params);
    }

    /** A page of goods; setParams gives the filter (rule_id or filter). */
    public static class GalleryRequest extends ApiRequests.ListRequest<List<StoreGood>> {
        public GalleryRequest(String path) {
            super(MODULE, path);
        }

        @Override
        public List<StoreGood> parseData(String jsonData) {
            // Gson returns null for null or empty data, so this parseData can yield null rather
            // than an empty list; the same holds for the two parsers below.
            return new Gson().fromJson(jsonData, new TypeToken<List<StoreGood>>() {
            }.getType());
        }
    }

    /** A page of the member's orders; setParameters gives the order type. */
    public static class MemberOrdersRequest extends ApiRequests.PageRequest<List<OrderModel>> {
        public MemberOrdersRequest(String path) {
            super(MODULE, path);
        }

        @Override
        public List<OrderModel> parseData(String jsonData) {
            return new Gson().fromJson(jsonData, new TypeToken<List<OrderModel>>() {
            }.getType());
        }
    }

    /** A page of a product's comments. */
    public static class CommentListRequest extends ApiRequests.PagedRequest<List<GoodsComment>> {
        public CommentListRequest(String path) {
            super(MODULE, path);
        }

        @Override
        public List<GoodsComment> parseData(String jsonData) {
            return new Gson().fromJson(jsonData, new TypeToken<List<GoodsComment>>() {
            }.getType());
        }
    }

    /** Puts num of a product (of the spec recId, when it has specs) into the cart; data is the cart row id. */
    public static ApiRequests.ApiRequest<String> addToCart(String productId, String recId, int num) {
        // The three values go out as product_id, rec_id and num.
        return text("cart-add.html", params("product_id", productId, "rec_id", recId, "num", num));
    }

    /** The goods in the member's cart. */
    public static ApiRequests.ApiRequest<List<CartGoods>> getCartGoods() {
        return call("cart-list.html", new TypeToken<List<CartGoods>>() {
        }, null);
    }

    /** Takes a row (rec_id) out of the cart. */
    public static ApiRequests.ApiRequest<String> deleteCartGoods(String recId) {
        return text("cart-delete.html", params("rec_id", recId));
    }

    public static ApiRequests.ApiRequest<String> getProductDetailHtml(String goodsId) {
        return text("goods-desc.html", params("goods_id", goodsId));
    }

    public static ApiRequests.ApiRequest<List<ProductDetail>> getProductDetail(String productId) {
        return call("goods.html", new TypeToken<List<ProductDetail>>() {
        }, params("product_id", productId));
    }

    public static ApiRequests.ApiRequest<CartCheckModel> checkCartGoods(List<NewSubmitGoods> goods) {
        // The whole goods list goes out as one JSON array text under "goods".
        return call("cart-check.html", new TypeToken<CartCheckModel>() {
        }, params("goods", new Gson().toJson(goods)));
    }

    public static ApiRequests.ApiRequest<List<StoreGood>> getRecommendGoods(String goodsId) {
        return call("goods-recommend.html", new TypeToken<List<StoreGood>>() {
        }, params("goods_id", goodsId));
    }

    public static ApiRequests.ApiRequest<StoreUserInfo> getStoreUserInfo() {
        return call("member-info.html", new TypeToken<StoreUserInfo>() {
        }, null);
    }

    public static ApiRequests.ApiRequest<List<Payment>> getPaymentList() {
        return call("payment-list.html", new TypeToken<List<Payment>>() {
        }, null);
    }

    public static ApiRequests.ApiRequest<PaymentModel> createPayment(String orderId, String payId) {
        // The order id and the pay id go out as order_id and pay_id.
        return call("payment-create.html", new TypeToken<PaymentModel>() {
        }, params("order_id", orderId, "pay_id", payId));
    }

    public static ApiRequests.ApiRequest<OrderModel> submitOrder(int shippingId, List<NewSubmitGoods> goods, CommitAddress address, String remark) {
        // The goods and the consignee address are each turned into JSON text by their own Gson
        // call, while shipping_id and remark go out as plain values.
        return call("order-submit.html", new TypeToken<OrderModel>() {
        }, params("shipping_id", shippingId, "goods", new Gson().toJson(goods), "consignee", new Gson().toJson(address), "remark", remark));
    }

    public static ApiRequests.ApiRequest<List<ShippingModel>> getShippingList(int district) {
        return call("shipping-list.html", new TypeToken<List<ShippingModel>>() {
        }, params("district", district));
    }

    public static ApiRequests.ApiRequest<TotalPriceModel> getTotalPrice(int district, int shippingId, List<NewSubmitGoods> goods) {
        // The price request takes the district, the shipping id and the goods as the same JSON
        // text that submitOrder sends.
        return call("order-price.html", new TypeToken<TotalPriceModel>() {
        }, params("district", district, "shipping_id", shippingId, "goods", new Gson().toJson(goods)));
    }

    public static ApiRequests.ApiRequest<LogisticsModel> getLogistics(String id) {
        return call("logistics.html", new TypeToken<LogisticsModel>() {
        }, params("id", id));
    }

    public static ApiRequests.ApiRequest<List<OrderModel>> getOrderDetail(String orderId) {
        // The detail comes back as a list, even though only one order id is sent.
        return call("order-detail.html", new TypeToken<List<OrderModel>>() {
        }, params("order_id", orderId));
    }

    public static ApiRequests.ApiRequest<String> confirmReceipt(String orderId) {
        return text("order-receipt.html", params("order_id", orderId));
    }

    public static ApiRequests.ApiRequest<RegionModel> getRegions(int parentId) {
        // parentId goes out as pid.
        return call("region.html", new TypeToken<RegionModel>() {
        }, params("pid", parentId));
    }

    /** Saves an address: a new one when addressId is null, else the one with that id. */
    public static ApiRequests.ApiRequest<String> saveAddress(String addressId, String consignee, String mobile, int district, String address) {
        return text("address-save.html", params("address_id", addressId, "consignee", consignee,
                "mobile", mobile, "district", district, "address", address));
    }

    public static ApiRequests.ApiRequest<List<AddressModel>> getAddressList() {
        return call("address-list.html", new TypeToken<List<AddressModel>>() {
        }, null);
    }

    /**
     * texts and images are keyed by product id.
     */
    public static ApiRequests.ApiRequest<String> submitComment(OrderModel order, Map<String, String> texts, Map<String, ? extends List<String>> images) {
        // texts and images each become one JSON object text, and the order adds only its order id.
        return text("comment-submit.html", params("order_id", order.getOrder_id(), "comments", new Gson().toJson(texts), "images", new Gson().toJson(images)));
    }
}
