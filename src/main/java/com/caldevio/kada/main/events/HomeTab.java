/*
 * An empty class; nothing is declared in it.
 */
package com.caldevio.kada.main.events;

public class HomeTab {
}
