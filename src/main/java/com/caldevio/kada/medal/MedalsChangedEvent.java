/*
 * Carries no data; an instance's type alone is the whole message.
 */
package com.caldevio.kada.medal;

/**
 * medalList 变更信息了（会把已获得的排在前面）
 */
public class MedalsChangedEvent{

    public MedalsChangedEvent() {
    
    }

}
