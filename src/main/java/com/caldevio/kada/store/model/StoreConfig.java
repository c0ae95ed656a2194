/*
 * Holds store settings as two ints and a string, each with a plain getter and setter and no
 * validation.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

public class StoreConfig extends BaseModel {

    /**
     * The fields are package-private; unset ints read as 0 and the string as null.
     */
    int cancelorder_timelimit;
    int baoyou_amount_limit;
    String service_phone;

    public int getCancelorder_timelimit() {
        return cancelorder_timelimit;
    }

    public void setCancelorder_timelimit(int cancelorder_timelimit) {
        this.cancelorder_timelimit = cancelorder_timelimit;
    }

    public int getBaoyou_amount_limit() {
        return baoyou_amount_limit;
    }

    public void setBaoyou_amount_limit(int baoyou_amount_limit) {
        this.baoyou_amount_limit = baoyou_amount_limit;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }
}
