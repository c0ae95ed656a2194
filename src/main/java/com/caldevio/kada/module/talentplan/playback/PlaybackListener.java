/*
 * Callbacks a playback controller fires when playback starts, completes or pauses, each passing
 * the controller it came from.
 */
package com.caldevio.kada.module.talentplan.playback;

public interface PlaybackListener {
    void handleStartPlaying(TalentPlanPlaybackActivity.PlaybackController playbackController);

    void handleCompletion(TalentPlanPlaybackActivity.PlaybackController playbackController);

    void handlePaused(TalentPlanPlaybackActivity.PlaybackController playbackController);

}
