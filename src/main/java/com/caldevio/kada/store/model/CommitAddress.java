/*
 * Copies the four fields the submit call needs out of a chosen AddressModel; address_id is not
 * carried over, so the order takes the address by value.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The address of an order as the store's submit API takes it.
 */
public class CommitAddress extends BaseModel {
    private int district;
    private String consignee;
    private String mobile;
    private String address;

    public static CommitAddress toNewAddressModel(AddressModel address) {
        // Needs a non-null address; a null one fails on the first getter.
        CommitAddress commitAddress = new CommitAddress();
        commitAddress.district = address.getDistrict();
        commitAddress.consignee = address.getConsignee();
        commitAddress.mobile = address.getMobile();
        commitAddress.address = address.getAddress();
        return commitAddress;
    }

    public int getDistrict() {
        return district;
    }
}
