/*
 * Event that the last page handles to sync its continuous-play controls; the countdown state it
 * passes on is true only when both fields are true.
 */
package com.caldevio.kada.module.bookplayer.event;

/**
 * 目的：暂停自动播放 或者继续播放的时候使用
 */
public class ContinuePlayForLastPageEvent {

    //true是开始播放 自动播放 状态
    //false是暂停自动播放 状态
    public final boolean isContinue;
    public final boolean startCountDown;

    public ContinuePlayForLastPageEvent(boolean isContinue,boolean start) {
        this.isContinue = isContinue;
        this.startCountDown = start;
    }
}
