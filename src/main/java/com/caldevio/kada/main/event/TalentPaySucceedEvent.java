package com.caldevio.kada.main.event;

/**
 * The talent plan was paid.
 */
public class TalentPaySucceedEvent {
}
