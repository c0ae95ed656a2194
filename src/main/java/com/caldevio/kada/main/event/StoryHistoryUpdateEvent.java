package com.caldevio.kada.main.event;

/**
 * The story listening history changed.
 */
public class StoryHistoryUpdateEvent {
}
