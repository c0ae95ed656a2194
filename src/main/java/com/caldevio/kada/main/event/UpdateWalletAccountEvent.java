package com.caldevio.kada.main.event;

/**
 * The wallet account changed.
 */
public class UpdateWalletAccountEvent {
}
