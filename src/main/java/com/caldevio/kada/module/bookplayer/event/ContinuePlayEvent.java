/*
 * Event carrying the new continuous-play flag, posted when the last page's toggle changes it.
 */
package com.caldevio.kada.module.bookplayer.event;

/**
 * 目的：是否继续连播状态发生变化的时候发送
 */
public class ContinuePlayEvent {

    public final boolean isContinuePlay;

    public ContinuePlayEvent(boolean isContinuePlay) {
        this.isContinuePlay = isContinuePlay;
    }
}
