package com.caldevio.kada.coin.event;

/**
 * The daily task list has loaded.
 */
public class DailyTaskLoadedEvent {
}
