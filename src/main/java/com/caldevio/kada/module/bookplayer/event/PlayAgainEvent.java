package com.caldevio.kada.module.bookplayer.event;

/**
 * 目的：最后一页点击再读一遍
 */
public class PlayAgainEvent {
}
