package com.caldevio.kada.main.event;

/**
 * The login expired; the dialog saying so should show.
 */
public class ShowCookieExpiredDialogEvent {
}
