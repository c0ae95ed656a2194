package com.caldevio.kada.main.event;

/**
 * The user info could not be loaded.
 */
public class UserInfoErrorEvent {
}
