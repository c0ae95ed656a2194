package com.caldevio.kada.main.event;

/**
 * A login succeeded.
 */
public class LoginSuccessEvent {
}
