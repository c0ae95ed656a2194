package com.caldevio.kada.main.event;

/**
 * The main tab changed.
 */
public class TabSwitchEvent {
}
