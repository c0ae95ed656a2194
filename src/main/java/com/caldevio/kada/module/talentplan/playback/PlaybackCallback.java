package com.caldevio.kada.module.talentplan.playback;

/**
 * Registry of playback listeners: add, remove, and dispatch to a given listener.
 */
public interface PlaybackCallback {

    void addCallback(TalentPlanPlaybackActivity.PlaybackListener item);

    void removeCallback(TalentPlanPlaybackActivity.PlaybackListener item);

    void dispatchCallback(TalentPlanPlaybackActivity.PlaybackListener item);
}
