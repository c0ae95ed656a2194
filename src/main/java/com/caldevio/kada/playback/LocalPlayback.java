/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.caldevio.kada.playback;

public class LocalPlayback {

}
