package com.caldevio.kada.medal;

/**
 * The medals should be loaded again.
 */
public class MedalRefreshEvent {
}
