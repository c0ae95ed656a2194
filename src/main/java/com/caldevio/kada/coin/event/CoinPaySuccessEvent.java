package com.caldevio.kada.coin.event;

/**
 * A coin purchase was paid.
 */
public class CoinPaySuccessEvent {
}
