package com.caldevio.kada.store.event;

import com.caldevio.kada.store.model.AddressModel;

/**
 * The delivery address was chosen or changed.
 */
public class AddressChangedEvent {
    private AddressModel address;

    public AddressChangedEvent(AddressModel address) {
        this.address = address;
    }

    public AddressModel getAddress() {
        return address;
    }
}
