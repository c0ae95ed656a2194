/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.caldevio.kada.main.events;

public class ActionRecord {
}
