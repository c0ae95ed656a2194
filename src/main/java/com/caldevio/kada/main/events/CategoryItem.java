/*
 * Empty class used as the event type of ReceiverRegistrar's four bus handlers.
 */
package com.caldevio.kada.main.events;

public class CategoryItem {
}
