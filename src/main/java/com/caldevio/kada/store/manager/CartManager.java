/*
 * Keeps one shared copy of the member's cart and wraps the server calls that read and change it.
 * addToCart sends the add and, on success, reloads the whole cart through refreshCartCount, which
 * runs loadCartGoods. loadCartGoods and deleteCartGoods replace the shared cartGoods list and call
 * notifyCartChanged before the caller's own callback, so the registered callback sees each new
 * list first, even when the load was started only to refresh the count.
 */
package com.caldevio.kada.store.manager;

import com.caldevio.core.service.ServiceCallback;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.store.event.CartAddEvent;
import com.caldevio.kada.store.event.CartCountEvent;
import com.caldevio.kada.store.event.CartErrorEvent;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.model.ProductDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's shopping cart on the mall server. Adds are told with CartAddEvent (or
 * CartErrorEvent), the number of rows with CartCountEvent, and each change of the loaded cart to
 * the registered cart callback.
 */
public class CartManager {

    private static CartManager sInstance;

    /**
     * Starts empty, not null, so getCartGoods and the delete filter can iterate before the first
     * load.
     */
    private List<CartGoods> cartGoods = new ArrayList<CartGoods>();
    /**
     * Only one listener is held; registering again drops the previous one.
     */
    private ServiceCallback cartCallback;

    public static synchronized CartManager getInstance() {
        if (sInstance == null) {
            sInstance = new CartManager();
        }
        return sInstance;
    }

    /**
     * The goods as last loaded.
     */
    public List<CartGoods> getCartGoods() {
        // Hands out the held list itself; since loads and deletes assign a new list, a caller who
        // keeps this one sees stale goods after the next change.
        return cartGoods;
    }

    /**
     * The callback is told whenever the cart was loaded or changed; it replaces the one before.
     */
    public void registerCartCallback(ServiceCallback callback) {
        cartCallback = callback;
    }

    @SuppressWarnings("unchecked")
    private void notifyCartChanged() {
        if (cartCallback != null) {
            cartCallback.onSuccess(cartGoods);
        }
    }

    /**
     * Adds one of a product without specs, or of its only spec.
     */
    public ApiRequests.ApiRequest2 addToCart(ProductDetail productDetail) {
        String recId = null;
        List<ProductDetail.SpecToPrice> specs = productDetail.getProduct2spec();
        // Only a product with exactly one spec gets a rec_id here; with no specs or with two or
        // more, the request goes out with a null recId.
        if (specs != null && specs.size() == 1) {
            recId = specs.get(0).getRec_id();
        }
        return addToCart(productDetail, recId, 1);
    }

    /**
     * Adds num of the product's spec recId (null for a product without specs).
     */
    public ApiRequests.ApiRequest2 addToCart(ProductDetail productDetail, String recId, int num) {
        ApiRequests.ApiRequest<String> request = OrderApi.addToCart(productDetail.getProduct_id(), recId, num);
        request.execute(new ApiRequests.RequestCallback<String>() {
            @Override
            public void onSuccess(String cartRecId) {
                // A successful add reloads the whole cart instead of counting up, so the
                // CartCountEvent number comes from the server's list; passing null means only the
                // event and the registered callback hear of the reload.
                EventCenter.post(new CartAddEvent(cartRecId, cartRecId));
                refreshCartCount(null);
            }

            @Override
            public void onFailure(int code, String message) {
                EventCenter.post(new CartErrorEvent());
            }
        });
        return request;
    }

    /**
     * Loads the cart and tells its number of rows.
     */
    public ApiRequests.ApiRequest2 refreshCartCount(final ServiceCallback<List<CartGoods>> callback) {
        return loadCartGoods(new ServiceCallback<List<CartGoods>>() {
            @Override
            public void onSuccess(List<CartGoods> goods) {
                // Counts rows, not pieces: two rows with goods_number 3 each post 2.
                EventCenter.post(new CartCountEvent(goods == null ? 0 : goods.size()));
                if (callback != null) {
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Loads the cart when the mall opens, so its number shows.
     */
    public ApiRequests.ApiRequest2 loadCart(ServiceCallback<List<CartGoods>> callback) {
        return refreshCartCount(callback);
    }

    public ApiRequests.ApiRequest2 loadCartGoods(final ServiceCallback<List<CartGoods>> callback) {
        ApiRequests.ApiRequest<List<CartGoods>> request = OrderApi.getCartGoods();
        request.execute(new ApiRequests.RequestCallback<List<CartGoods>>() {
            @Override
            public void onSuccess(List<CartGoods> goods) {
                // A null body becomes an empty list, keeping the shared field non-null for the
                // delete filter and for callers of getCartGoods.
                cartGoods = goods != null ? goods : new ArrayList<CartGoods>();
                notifyCartChanged();
                if (callback != null) {
                    callback.onSuccess(cartGoods);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the previous cartGoods stays in place and the registered callback is
                // not told.
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
        return request;
    }

    public ApiRequests.ApiRequest2 deleteCartGoods(final CartGoods goods, final ServiceCallback callback) {
        ApiRequests.ApiRequest<String> request = OrderApi.deleteCartGoods(goods.getRec_id());
        request.execute(new ApiRequests.RequestCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(String data) {
                List<CartGoods> left = new ArrayList<CartGoods>();
                for (CartGoods item : cartGoods) {
                    // Drops the deleted object and any row sharing its rec_id; rows whose rec_id
                    // is null survive unless they are that object. The list is filtered locally,
                    // with no reload.
                    if (item != goods && (item.getRec_id() == null || !item.getRec_id().equals(goods.getRec_id()))) {
                        left.add(item);
                    }
                }
                // A new list is assigned instead of removing in place, so a list handed out
                // earlier is not changed under its holder.
                cartGoods = left;
                notifyCartChanged();
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
        return request;
    }
}
