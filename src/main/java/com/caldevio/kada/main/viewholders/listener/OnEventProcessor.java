package com.caldevio.kada.main.viewholders.listener;

/**
 * 事件处理接口
 */
public interface OnEventProcessor {
    /**
     * 传递事件
     * @param eventId 事件编号
     */
    boolean process(int eventId, Object... params);
}
