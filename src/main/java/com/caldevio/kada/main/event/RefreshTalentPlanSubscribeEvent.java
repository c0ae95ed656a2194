package com.caldevio.kada.main.event;

/**
 * The talent plan subscription should be loaded again.
 */
public class RefreshTalentPlanSubscribeEvent {
}
