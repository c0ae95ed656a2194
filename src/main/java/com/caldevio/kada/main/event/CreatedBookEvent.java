package com.caldevio.kada.main.event;

/**
 * A book was made (lost by name).
 */
public class CreatedBookEvent {
}
