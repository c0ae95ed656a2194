/*
 * Empty marker event that CoinDialog posts on dismissal, carrying no data.
 */
package com.caldevio.kada.coin.state;

public class CoinTaskRefreshEvent {
}
