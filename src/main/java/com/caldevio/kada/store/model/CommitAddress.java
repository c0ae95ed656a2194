package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The address of an order as the store's submit API takes it.
 */
public class CommitAddress extends BaseModel {
    private int district;

    public static CommitAddress toNewAddressModel(AddressModel address) {
        CommitAddress commitAddress = new CommitAddress();
        commitAddress.district = address.getDistrict();
        return commitAddress;
    }

    public int getDistrict() {
        return district;
    }
}
