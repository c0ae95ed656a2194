// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.trackselection.DefaultTrackSelector (that API level is not served):
// the player plays the one audio track of its source, so there is nothing to choose.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
