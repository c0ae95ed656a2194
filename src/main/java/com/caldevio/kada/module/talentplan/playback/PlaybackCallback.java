/*
 * Declares adding, removing and dispatching of PlaybackListener instances, with no behaviour of
 * its own.
 */
package com.caldevio.kada.module.talentplan.playback;

public interface PlaybackCallback {

    void addCallback(PlaybackListener item);

    void removeCallback(PlaybackListener item);

    void dispatchCallback(PlaybackListener item);
}
