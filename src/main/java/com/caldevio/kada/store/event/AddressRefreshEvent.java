package com.caldevio.kada.store.event;

/**
 * The address list should be loaded again.
 */
public class AddressRefreshEvent {
}
