/*
 * Defines the playback operations ListenService implements, the state codes its controller reports
 * and a small listener registry that ListenService notifies on state changes. runWhenReady is the
 * entry point for code that needs a running service and defers to ListenService.addReadyCallback.
 */
package com.caldevio.kada.main.playback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldevio.core.model.StoryInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenServiceBase extends Service{

	public static final int STATE_IDLE = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_BUFFERING = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_ENDED = 5;
	/**
	 * Playing and paused use 200 and 300, apart from the 1 to 5 range of the states above.
	 */
	public static final int STATE_PLAYING = 200;
	public static final int STATE_PAUSED = 300;

	/**
	 * addListener and removeListener ignore null, and addListener ignores a listener already
	 * present.
	 */
	List<PlaybackStateListener> listeners = new ArrayList<PlaybackStateListener>(2);

	public void addListener(PlaybackStateListener listener){
		if (listener != null && !listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public void removeListener(PlaybackStateListener listener){
		if (listener != null && listeners.contains(listener)){
			listeners.remove(listener);
		}
	}

	public void clearListeners(){
		listeners.clear();
	}

	public abstract void setPlaylist(List<StoryInfo> mStoryList);

	public abstract void playAt(int index, long position, boolean forceRestart);

	public abstract void setAutoPlay(boolean autoPlay);

	public abstract long getBufferedPosition();

	public abstract void addToQueue(List<StoryInfo> songs);

	public abstract void setPlaybackActive(boolean flag);

	public abstract void setLooping(boolean flag);

	public abstract boolean hasNextStory();

	public abstract boolean hasError();

	public abstract long getProgress();

	/**
	 * Receives the ListenService instance once it exists, immediately if it is already running.
	 */
	public interface ServiceReadyCallback {
		void onServiceConnected(ListenServiceBase service);
	}

	public static void runWhenReady(ServiceReadyCallback callback) {
		ListenService.addReadyCallback(callback);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public interface PlaybackStateListener{
		void onReady();

		void onWaiting();

		void onEnded();
	}

}
