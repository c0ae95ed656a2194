package com.caldevio.kada.main.subscribe.update;

/**
 * A subscribed collection got an update.
 */
public class UpdateEvent {
}
