/*
 * Empty marker event posted when the last page's share button is tapped.
 */
package com.caldevio.kada.module.bookplayer.event;

public class ShareEvent {
}
