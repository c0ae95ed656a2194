/*
 * A Runnable that calls release() on the MediaPlayer it was given, so the release can run on
 * another thread.
 */
package com.caldevio.kada.main.playback;

import android.media.MediaPlayer;

public class MediaPlayerReleaseTask implements Runnable {
	
	private MediaPlayer mediaPlayer;
	
	public MediaPlayerReleaseTask(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void run() {
		mediaPlayer.release();
	}

}
