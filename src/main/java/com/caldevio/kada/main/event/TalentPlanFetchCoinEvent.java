package com.caldevio.kada.main.event;

/**
 * The talent plan reward coins were fetched.
 */
public class TalentPlanFetchCoinEvent {
}
