package com.caldevio.kada.main.event;

/**
 * The user's subscriptions changed.
 */
public class UserSubscribeChangeEvent {
}
