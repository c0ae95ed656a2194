package com.caldevio.kada.main.event;

/**
 * The login token expired.
 */
public class TokenExpiredEvent {
}
