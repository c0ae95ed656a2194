package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A delivery address of the store; district is the region id of its district.
 */
public class AddressModel extends BaseModel {
    private int district;

    public int getDistrict() {
        return district;
    }
}
