package com.caldevio.kada.main.event;

/**
 * A book finished downloading.
 */
public class BookFinishDownloadEvent {
}
