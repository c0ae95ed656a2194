package com.caldevio.kada.main.event;

/**
 * The user's login state changed.
 */
public class UserStateEvent {
}
