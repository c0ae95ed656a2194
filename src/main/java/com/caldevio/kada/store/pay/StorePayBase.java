package com.caldevio.kada.store.pay;

/**
 * Posted when a store order changed (created, paid or cancelled), so order lists reload.
 */
public class StorePayBase {
}
