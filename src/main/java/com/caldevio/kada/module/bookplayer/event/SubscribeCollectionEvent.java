/*
 * Empty marker event posted when the last page's subscribe entry is tapped.
 */
package com.caldevio.kada.module.bookplayer.event;

public class SubscribeCollectionEvent {
}
