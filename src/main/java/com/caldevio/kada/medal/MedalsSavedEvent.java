/*
 * Holds no fields or state; only its type tells events apart.
 */
package com.caldevio.kada.medal;

/**
 * medalList 保存到cache文件时发送
 */
public class MedalsSavedEvent{

    public MedalsSavedEvent() {
    
    }

}
