/*
 * Empty marker event posted by CoinDialog on dismissal; only its type matters.
 */
package com.caldevio.kada.coin.state;

public class CoinRefreshEvent {
}
