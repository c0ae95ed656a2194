package com.caldevio.kada.store.event;

/**
 * Adding to the cart failed.
 */
public class CartErrorEvent {
}
