/*
 * Empty marker event with no fields; its class alone identifies it.
 */
package com.caldevio.kada.coin.state;

public class CoinStateEvent {
}
