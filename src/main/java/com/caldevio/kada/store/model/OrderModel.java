package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * An order of the store: its goods, address, state and total (a price string in yuan).
 */
public class OrderModel extends BaseModel {
    private String order_id;
    private List<OrderGoods> goods_list;
    private AddressModel address;
    private OrderInfo order_info;
    private String total_fee;
    private String hascomment;

    public OrderInfo getOrderInfo() {
        return order_info;
    }

    public String getOrder_id() {
        return order_id;
    }

    public List<OrderGoods> getGoods_list() {
        return goods_list;
    }

    public AddressModel getAddress() {
        return address;
    }

    public OrderInfo getOrder_info() {
        return order_info;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getHascomment() {
        return hascomment;
    }

    /**
     * The state of an order: order_status active, dead or finish; pay and ship status "0" or "1".
     */
    public static class OrderInfo extends BaseModel {
        private String order_status;
        private String pay_status;
        private String ship_status;
        private String add_time;

        public String getOrder_status() {
            return order_status;
        }

        public String getPay_status() {
            return pay_status;
        }

        public String getShip_status() {
            return ship_status;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
