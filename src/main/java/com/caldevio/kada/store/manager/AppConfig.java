package com.caldevio.kada.store.manager;

import com.caldevio.kada.store.model.StoreConfig;

/**
 * The store's service settings.
 */
public class AppConfig {

    /** Order amount (yuan) from which shipping is free. */
    private static final int DEFAULT_FREE_SHIPPING_LIMIT = 99;
    /** The customer service number the contact dialog shows. */
    private static final String DEFAULT_SERVICE_PHONE = "400-000-0000";
    /**
     * Product id of the personalised ("lost my name") book: before it goes into the cart, the
     * child's name and gender are asked for.
     */
    public static final long LOST_USER_PRODUCT_ID = 10000L;

    private static AppConfig sInstance;

    private final StoreConfig mConfig = new StoreConfig();

    private AppConfig() {
        mConfig.setBaoyou_amount_limit(DEFAULT_FREE_SHIPPING_LIMIT);
        mConfig.setService_phone(DEFAULT_SERVICE_PHONE);
    }

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    public int getFreeShippingLimit() {
        return mConfig.getBaoyou_amount_limit();
    }

    public String getServicePhone() {
        return mConfig.getService_phone();
    }
}
