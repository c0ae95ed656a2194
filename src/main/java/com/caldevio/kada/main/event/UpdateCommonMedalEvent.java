package com.caldevio.kada.main.event;

/**
 * The common medals should be updated.
 */
public class UpdateCommonMedalEvent {
}
