/*
 * Empty marker event with no fields, so its type alone is the signal.
 */
package com.caldevio.kada.coin.event;

public class FinishSpecialTaskEvent {
}
