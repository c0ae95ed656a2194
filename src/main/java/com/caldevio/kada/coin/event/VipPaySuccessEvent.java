package com.caldevio.kada.coin.event;

/**
 * A VIP purchase was paid.
 */
public class VipPaySuccessEvent {
}
