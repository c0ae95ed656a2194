package com.caldevio.kada.main.event;

/**
 * Asks for the story history list to be loaded.
 */
public class RequestStoryHistoryListEvent {
}
