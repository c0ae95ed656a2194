package com.caldevio.kada.main.event;

/**
 * The talent plan subscription changed.
 */
public class TalentSubscribeStatusEvent {
}
