/*
 * Holds the checkout answer for the cart: the goods, the consignee address, the shipping options
 * and the price totals. Only shipping_list and totalPriceModel have setters, so those two can be
 * replaced after the model is read, while goods, consignee and total keep what was read.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * The cart checked out: goods, address, shipping and price.
 */
public class CartCheckModel extends BaseModel {
    private List<CartGoods> goods_list;
    private AddressModel consignee;
    private List<ShippingModel> shipping_list;
    private Total total;
    /**
     * Carries the amount including shipping, while Total below carries the prices of the goods
     * themselves.
     */
    private TotalPriceModel totalPriceModel;

    public List<CartGoods> getGoods_list() {
        return goods_list;
    }

    public AddressModel getConsignee() {
        return consignee;
    }

    public List<ShippingModel> getShipping_list() {
        return shipping_list;
    }

    public void setShipping_list(List<ShippingModel> shipping_list) {
        this.shipping_list = shipping_list;
    }

    public Total getTotal() {
        return total;
    }

    public TotalPriceModel getTotalPriceModel() {
        return totalPriceModel;
    }

    public void setTotalPriceModel(TotalPriceModel totalPriceModel) {
        this.totalPriceModel = totalPriceModel;
    }

    /**
     * The prices of the checked-out goods, in yuan.
     */
    public static class Total extends BaseModel {
        private String market_price;

        public String getMarket_price() {
            return market_price;
        }
    }
}
