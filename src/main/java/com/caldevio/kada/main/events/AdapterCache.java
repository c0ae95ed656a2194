/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.caldevio.kada.main.events;

public class AdapterCache {
}
