package com.caldevio.kada.coin.event;

/**
 * 刷新发现任务
 */
public class RefreshExploreTaskEvent {
}
