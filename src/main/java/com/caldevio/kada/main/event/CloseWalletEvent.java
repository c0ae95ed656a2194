package com.caldevio.kada.main.event;

/**
 * The wallet screens should close.
 */
public class CloseWalletEvent {
}
