package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A delivery address of the store; district is the region id of its district, address the street
 * part below it.
 */
public class AddressModel extends BaseModel {
    private String address_id;
    private int district;
    private String consignee;
    private String mobile;
    private String address;

    public String getAddress_id() {
        return address_id;
    }

    public int getDistrict() {
        return district;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
