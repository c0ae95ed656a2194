package com.caldevio.kada.coin.event;

/**
 * 酷币信息有更新
 */
public class CoinUpdateEvent extends CoinDataChangedEvent {
}
