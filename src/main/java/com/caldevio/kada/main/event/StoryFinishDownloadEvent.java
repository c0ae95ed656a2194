package com.caldevio.kada.main.event;

/**
 * A story finished downloading.
 */
public class StoryFinishDownloadEvent {
}
