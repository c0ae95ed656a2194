package com.caldevio.kada.main.event;

/**
 * The daily task list started loading.
 */
public class DailyTaskLoadingEvent {
}
