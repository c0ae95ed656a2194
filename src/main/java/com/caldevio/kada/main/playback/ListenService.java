/*
 * Runs story playback as a started service by forwarding calls to a static PlaybackController and
 * passing its state changes on to the listeners kept in ListenServiceBase. One instance is tracked
 * statically; callers go through addReadyCallback, which starts the service if needed and queues
 * callbacks until onCreate hands them the instance. While alive the service also reacts to an app
 * phone-state broadcast and to UserStateEvent on EventBus. Forwarders that skip the null check on
 * playbackManager must only be called after onCreate.
 */
package com.caldevio.kada.main.playback;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.caldevio.log.AppLogger;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.event.UserStateEvent;
import com.caldevio.kada.main.ui.activity.TabActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListenService extends ListenServiceBase {
    private static final String TAG = AppLogger.makeTag(ListenService.class);
    private static ListenService instance;
	private static PlaybackController playbackManager;
	/**
	 * Guarded by its own lock; holds callbacks registered before onCreate, which runs and clears
	 * them.
	 */
	private static final List<ServiceReadyCallback> pendingCallbacks = new ArrayList<ServiceReadyCallback>(2);

	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When this broadcast arrives during playback the controller is set active and
			// looping; nothing changes if it is paused or stopped.
			if(TextUtils.equals("com.caldevio.kada.phone_state", intent.getAction())){
				if(isPlaying()){
					setPlaybackActive(true);
					setLooping(true);
				}
			}
		}
	};


	public int getPlaylistSize() {
		// The reader methods fall back to 0, false or null while no controller exists.
		return playbackManager != null ? playbackManager.getPlaylistSize() : 0 ;
	}


	public StoryInfo getCurrentStory() {
		return playbackManager != null ? playbackManager.getCurrentStory() : null;
	}

	@Override
	public void setPlaylist(List<StoryInfo> playList) {
		playbackManager.setPlaylist(playList);
	}
	
	public List<StoryInfo> getPlaylist() {
		return playbackManager != null ? playbackManager.getPlaylist() : null;
	}

	public List<StoryInfo> getQueue() {
		return playbackManager != null ? playbackManager.getQueue() : null;
	}

	@Override
	public void addToQueue(List<StoryInfo> songs) {
		if(playbackManager != null){
			playbackManager.addToQueue(songs);
		}
	}

	@Override
	public void setAutoPlay(boolean flag) {
		if(playbackManager != null){
			playbackManager.setAutoPlay(flag);
		}
	}

	@Override
	public boolean hasNextStory() {
		return playbackManager != null ? playbackManager.hasNext : false;
	}

	/**
	 * Translates controller states into listener calls: PREPARING, BUFFERING and PAUSED give
	 * onWaiting, READY and PLAYING give onReady, ENDED gives onEnded, and IDLE or any other code
	 * is ignored.
	 */
	PlaybackController.PlaybackEventListener playbackListener = new PlaybackController.PlaybackEventListener() {
		@Override
		public void onStateChanged(int status) {
			if (status == ListenServiceBase.STATE_PREPARING) {
				Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PREPARING");
				for(PlaybackStateListener listener:listeners){
					listener.onWaiting();
				}
			} else if (status == ListenServiceBase.STATE_BUFFERING) {
				Log.d("MediaServer-PlaybackActivity-Callback", "STATE_BUFFERING");
				for(PlaybackStateListener listener:listeners){
					listener.onWaiting();
				}
			} else if (status == ListenServiceBase.STATE_READY) {
				Log.d("timeChanged", "STATE_READY");
				for(PlaybackStateListener listener:listeners){
					listener.onReady();
				}
			} else if (status == ListenServiceBase.STATE_ENDED) {
				Log.d("MediaServer-PlaybackActivity-Callback", "STATE_ENDED");
				for(PlaybackStateListener listener:listeners){
					listener.onEnded();
				}

			} else if (status == ListenServiceBase.STATE_PLAYING) {
				Log.d("timeChanged", "STATE_PLAYING");
				Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PLAYING");
				for(PlaybackStateListener listener:listeners){
					listener.onReady();
				}
			} else if (status == ListenServiceBase.STATE_PAUSED) {
				Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PAUSED");
				for(PlaybackStateListener listener:listeners){
					listener.onWaiting();
				}
			}
		}

		@Override
		public void onError() {
			Toast.makeText(ListenService.instance,"加载音频失败",Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
        // A second onCreate while an instance exists skips initialization and all registration.
        if (instance==null) {
            super.onCreate();
            try {
                // Below API 18 the service is moved to the foreground with an empty notification;
                // any failure is only logged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startForeground(-3839, new Notification());
                }
            } catch (Throwable e){
                AppLogger.logError(e);
            }
            // instance and playbackManager are set before the pending callbacks run, so each
            // callback receives a service whose forwarding methods work.
            instance = this;
            playbackManager =  PlaybackController.getInstance(this);
            synchronized (pendingCallbacks) {
                for (ServiceReadyCallback callback : pendingCallbacks) {
                    callback.onServiceConnected(instance);
                }
                pendingCallbacks.clear();
            }
            // Registration is what delivers UserStateEvent to onEvent; onDestroy undoes it.
            EventBus.getDefault().register(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.caldevio.kada.phone_state");
			KaDaApplication.registerAppReceiver(phoneStateReceiver,filter);
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static void addReadyCallback(ServiceReadyCallback callback) {
        // The check is repeated inside the lock: if onCreate set instance and emptied the queue in
        // between, the callback runs at once instead of waiting in a list that is never flushed
        // again. A callback already queued is not added twice, and the service is started on every
        // call made while instance is null, even with a null callback.
        if(instance == null){
            if (callback != null) {
                synchronized (pendingCallbacks) {
                    if (instance != null) {
                        callback.onServiceConnected(instance);
                    } else if (!pendingCallbacks.contains(callback)) {
                        pendingCallbacks.add(callback);
                    }
                }
            }
            Context context = KaDaApplication.getAppContext();
            context.startService(new Intent(context, ListenService.class));
        } else {
            if (callback != null) {
                // With the service already running, the callback runs at once on the caller's
                // thread.
                callback.onServiceConnected(instance);
            }
        }
	}

    @Override
	public void playAt(int index, long position, boolean forceRestart) {
		// Playback is marked inactive and the listener attached before each play request.
		setPlaybackActive(false);
		playbackManager.setListener(playbackListener);
		Log.d("MediaServer-playback", "playatIndex = " + index + " ,currentIndex = " + getCurrentIndex());
        // forceRestart forces a seek and restart at index, even if index is already current.
        if (forceRestart) {
            playbackManager.seekTo(position);
            playbackManager.playAtIndex(index);
        } else if (index == getCurrentIndex()) {
			// For the current index, a paused story at exactly the requested position resumes;
			// every other case only seeks, so a paused story at another position stays paused.
			if (isPaused() && getProgress() == position) {
				resume();
			}else if (isPaused() && getProgress() != position){
				seekTo(position);
			}
			else {
				seekTo(position);
			}
		} else {
			// A different index seeks first and then starts that index, the same steps as
			// forceRestart.
			playbackManager.seekTo(position);
			playbackManager.playAtIndex(index);

		}
	}

	@Override
	public void setLooping(boolean status) {
		if(playbackManager != null){
			playbackManager.setLooping(status);
		}
	}

	@Override
	public boolean hasError() {
		return playbackManager.hasError();
	}

	public void pause() {
		if(playbackManager != null){
			playbackManager.pause();
		}
	}

	public boolean isPaused() {
		return playbackManager != null ? playbackManager.isPaused() : false;
	}

	public void skipToIndex(int index) {
		if(playbackManager != null){
			playbackManager.skipToIndex(index);
		}
	}

	public boolean isPlaying() {
		return playbackManager != null ? playbackManager.isPlaying() : false;
	}

	@Override
	public long getProgress() {
		if (playbackManager !=null){
			return playbackManager.getProgress();
		}
		return  0;
	}

	public void seekTo(long position) {
		playbackManager.seekTo(position);
	}

	public void resume() {
		if(playbackManager != null){
			playbackManager.resume();
		}
	}

	/**
	 * Static so it can run without a service reference; the controller is released even when no
	 * instance is alive.
	 */
	public static void release() {
		if(instance != null){
			instance.pause();
			instance.stopSelf();
			instance = null;
		}
        if(playbackManager != null){
            playbackManager.release();
        }
	}
	
	public boolean isShuffleMode() {
		return playbackManager.shuffle;
	}

	public void playNext() {
		if(playbackManager != null){
			playbackManager.playNext();
		}
	}

	public long getCurrentPosition() {
		return playbackManager != null ? playbackManager.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return 0;
	}


	@Override
	public long getBufferedPosition() {
		return playbackManager.getBufferedPosition();
	}

	@Override
	public void onDestroy() {
		pause();
		// Clearing instance makes the next addReadyCallback start the service again.
		instance = null;
		EventBus.getDefault().unregister(this);
		KaDaApplication.unregisterAppReceiver(phoneStateReceiver);
		super.onDestroy();
	}
	
	public static ListenService getInstance() {
		return instance;
	}

	
	public int getCurrentIndex() {
		return playbackManager.getCurrentIndex();
	}

	@Override
	public void setPlaybackActive(boolean status) {
		playbackManager.setPlaybackActive(status);
	}

	/**
	 * Delivered by EventBus for UserStateEvent: playback is paused and TabActivity is told to stop
	 * its icon animation.
	 */
	public void onEvent(UserStateEvent event){
		if (playbackManager != null){
			playbackManager.setPlaybackActive(true);
		}
		pause();
		EventBus.getDefault().post(new TabActivity.StopAnimationEvent());
	}
}
