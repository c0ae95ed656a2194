package com.caldevio.kada.coin.event;

/**
 * The user's coin data changed.
 */
public class CoinDataChangedEvent {
}
