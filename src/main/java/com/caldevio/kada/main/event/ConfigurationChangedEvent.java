package com.caldevio.kada.main.event;

/**
 * The screen configuration (orientation, size) changed.
 */
public class ConfigurationChangedEvent {
}
