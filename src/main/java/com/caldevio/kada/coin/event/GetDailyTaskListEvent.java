package com.caldevio.kada.coin.event;

/**
 * 刷新每日任务
 */
public class GetDailyTaskListEvent {
}
