package com.caldevio.kada.download;

/**
 * Thrown when the storage has no room left for a download.
 */
public class NoMemoryException extends Exception {

    public NoMemoryException(String message) {
        super(message);
    }
}
