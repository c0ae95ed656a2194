/*
 * Callbacks for subscribing to the collection at a given position and for creating an order.
 */
package com.caldevio.kada.main.listener;

public interface CollectionSubscribeListener {
    /**
     * 合集订阅
     */
    void subscribe(int position);

    /**
     * 创建订单
     */
    void createOrder();
}
