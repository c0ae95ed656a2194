// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.Renderer (that API level is not served): an output of the player
// (used as a type and a message target).
package com.google.android.exoplayer2;

public interface Renderer {
}
