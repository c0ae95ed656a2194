/*
 * Empty class with no fields, methods or state.
 */
package com.caldevio.kada.main.events;

public class GiftBox {
}
