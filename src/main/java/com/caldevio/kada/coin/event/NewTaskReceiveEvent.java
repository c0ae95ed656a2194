package com.caldevio.kada.coin.event;

/**
 * 有可领取任务
 */
public class NewTaskReceiveEvent {
}
