package com.caldevio.kada.main.event;

/**
 * The user acted on a medal dialog.
 */
public class MedalActionEvent {
}
