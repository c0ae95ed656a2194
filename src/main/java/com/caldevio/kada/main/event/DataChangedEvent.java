package com.caldevio.kada.main.event;

/**
 * The data behind a list changed; the list reloads.
 */
public class DataChangedEvent {
}
