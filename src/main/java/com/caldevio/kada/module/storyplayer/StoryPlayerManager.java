/*
 * Keeps one process-wide link to the story player service: it starts and binds the service, takes
 * the IStoryPlayer from the binder, registers its own player listener, and passes events on to a
 * single weakly held Listener. A prepare request made before the binding completes is stored in
 * tempField and replayed once the service connects; only the most recent request is kept. While
 * disconnected, the control methods do nothing and the query methods return null, 0 or false.
 * Completion and collection-data callbacks are posted through mHandler; the other callbacks reach
 * the listener directly on the thread that calls them.
 */
package com.caldevio.kada.module.storyplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class StoryPlayerManager {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static StoryPlayerManager instance;


    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every forwarding method
     * checks it before using storyPlayer.
     */
    private boolean isServiceConnected;
    /**
     * Fallback answer to onItemDataLoadSucceed when no live listener can answer; true until
     * playAfterPrepared(false) is called.
     */
    private boolean playAfterPrepared = true;
    /**
     * Set by connect and cleared in onServiceConnected, so prepare calls made during binding do
     * not start a second connect.
     */
    private boolean isServiceConnecting = false;
    /**
     * Held weakly, so the manager does not keep the listener alive; the caller must hold its own
     * reference or events are silently dropped.
     */
    private WeakReference<Listener> listener;
    private StoryPlayerService.ServiceBinder serviceBinder;
    private IStoryPlayer storyPlayer;
    /**
     * One pending prepare request waiting for the connection; a second call made before connecting
     * overwrites the first.
     */
    private TempField tempField;
    /**
     * Used to post the connect notice, collection data and play completion so they run later on
     * the handler's thread instead of inside the caller.
     */
    private Handler mHandler = new SafeHandler();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, so this connection works only
            // with StoryPlayerService.
            serviceBinder = (StoryPlayerService.ServiceBinder) service;
            storyPlayer = serviceBinder.getStoryPlayer();
            storyPlayer.addListener(storyPlayerListener);
            // isServiceConnected must be true before the replay below; otherwise prepareById would
            // store the request in tempField again instead of sending it to storyPlayer.
            isServiceConnected = true;
            isServiceConnecting = false;

            // tempField is cleared after it is replayed, so a later connection does not replay
            // the same request again.
            if (tempField != null) {
                // from is 0 for a request made through prepareById and 1 for one made through
                // prepareByPageStoryList.
                if (tempField.from == 0) {
                    prepareById(tempField.storyId, tempField.collectionExtFlag);
                } else if (tempField.from == 1) {
                    prepareByPageStoryList(tempField.storyId,
                            tempField.pageStoryList, tempField.collectionExtFlag,tempField.listenPosition);
                }
                tempField = null;
            }

            // The listener hears about the connection only after any pending request has been sent
            // to the player.
            if (listener != null) {
                Listener listener1 = listener.get();
                if (listener1 != null) {
                    listener1.onPlayerServiceConnect(storyPlayer);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isServiceConnecting is left unchanged here; later calls use the disconnected
            // branches and return their defaults.
            serviceBinder = null;
            storyPlayer = null;
            isServiceConnected = false;

            if (listener != null) {
                Listener listener1 = listener.get();
                if (listener1 != null) {
                    listener1.onPlayerServiceDisconnect();
                }
            }

        }
    };
    /**
     * Relays each player event to the weakly held listener, skipping it when the reference is null
     * or has been cleared.
     */
    private IStoryPlayer.Listener storyPlayerListener = new IStoryPlayer.Listener() {
        @Override
        public void onStoriesLoaded(List<StoryInfo> pageMainStoryInfoList, int pageIndex, List<StoryInfo> playMainStoryInfoList, int playIndex, StoryInfo currentPlay) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onStoriesLoaded(pageMainStoryInfoList, pageIndex, playMainStoryInfoList, playIndex, currentPlay);
                }
            }
        }

        // Load errors and null collections are not passed on; the manager's Listener has no
        // methods for them.
        @Override
        public void onLoadError(String msg) {

        }

        @Override
        public void onNullCollection(long mCollectionId) {

        }

        @Override
        public void onCollectionDataLoaded(final List<StoryInfo> insideStoryInfoList, final List<StoryInfo> playStoryInfoList, final int playIndex, final long insideExtFlag) {
            if (StoryPlayerManager.this.listener != null) {
                // Posted, so the listener is looked up again when the runnable runs; if the
                // reference was cleared in between, nothing is delivered.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StoryPlayerManager.this.listener != null) {
                            StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                            if (listener != null) {
                                listener.onCollectionDataLoaded(insideStoryInfoList, playStoryInfoList, playIndex, insideExtFlag);
                            }
                        }
                    }
                });

            }
        }

        @Override
        public void onStatusUnPassed(boolean passed, int collectionId, int storyId) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onStatusUnPassed(passed, collectionId, storyId);
                }
            }
        }

        // Example: with no live listener and playAfterPrepared(false) called earlier, this returns
        // false to the player.
        @Override
        public boolean onItemDataLoadSucceed(StoryInfo storyInfo, int collectionId, boolean isCollection, int storyId) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    return listener.onItemDataLoadSucceed(storyInfo, collectionId, isCollection, storyId);
                }
            }
            return playAfterPrepared;
        }

        @Override
        public void onAudioLoadingStart() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onAudioLoadingStart();
                }
            }
        }

        @Override
        public void onAudioLoadingComplete() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onAudioLoadingComplete();
                }
            }
        }

        @Override
        public void onCollectionInsideExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onCollectionInsideExtFlagChange(addList, addFlag, deleteList);
                }
            }
        }

        @Override
        public void onCollectionExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onCollectionExtFlagChange(addList, addFlag, deleteList);
                }
            }
        }

        @Override
        public boolean onPlayComplete() {
            // The listener is checked before posting so the return value can say whether anyone
            // will handle completion.
            if (StoryPlayerManager.this.listener != null && StoryPlayerManager.this.listener.get() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StoryPlayerManager.this.listener != null) {
                            StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                            if (listener != null) {
                                listener.onPlayComplete();
                            }
                        }
                    }
                });
                // Returned at once, before the posted onPlayComplete runs; the listener's reaction
                // always comes later.
                return false;
            }
            return true;
        }

        @Override
        public void onStoryListUpdated(List<StoryInfo> pageStoryList, List<StoryInfo> playStoryList, List<StoryInfo> insideList) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onStoryListUpdated(pageStoryList, playStoryList, insideList);
                }
            }
        }

        @Override
        public void onUnSubscribeAfterLogin(String msg) {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onUnSubscribeAfterLogin(msg);
                }
            }
        }

        @Override
        public void onSeekComplete() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        }

        @Override
        public void onPlayPaused() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onPlayPaused();
                }
            }
        }

        @Override
        public void onPlayStart() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        }

        @Override
        public void onRequireRePrepare() {
            if (StoryPlayerManager.this.listener != null) {
                StoryPlayerManager.Listener listener = StoryPlayerManager.this.listener.get();
                if (listener != null) {
                    listener.onRequireRePrepare();
                }
            }
        }
    };


    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from creating two instances.
     */
    public static StoryPlayerManager getInstance() {
        if (instance == null) {
            synchronized (StoryPlayerManager.class) {
                if (instance == null) {
                    instance = new StoryPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The service is started and also bound, so it does not depend only on the binding to run;
     * both use the application context.
     */
    public void connect(Listener playerServiceConnectListener) {
        if (!isServiceConnected) {
            isServiceConnecting = true;
            StoryPlayerService.start(KaDaApplication.getInstance());
            StoryPlayerService.bind(KaDaApplication.getInstance(), serviceConnection);
        }
        // The listener is replaced even when already connected; setListener then posts
        // onPlayerServiceConnect so the new listener still gets the player.
        setListener(playerServiceConnectListener);
    }

    public void setListener(Listener playerServiceConnectListener) {

        // Passing null drops the current listener, and events after that are not delivered
        // anywhere.
        if (playerServiceConnectListener == null) {
            if (listener != null) {
                listener.clear();
                listener = null;
            }
        } else {
            listener = new WeakReference<>(playerServiceConnectListener);
            if (isServiceConnected && storyPlayer != null) {
                // Posted instead of called directly, so the listener hears about the connection
                // after this call returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            Listener listener1 = listener.get();
                            // isServiceConnected is checked again when the runnable runs, because
                            // the service may disconnect before then.
                            if (listener1 != null && isServiceConnected) {
                                listener1.onPlayerServiceConnect(storyPlayer);
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * When connected the request goes straight to the player; otherwise it is stored and sent
     * after the binding completes.
     */
    public void prepareById(long storyId, long collectionExtFlag) {
        if (isServiceConnected) {
            storyPlayer.prepareById(storyId, collectionExtFlag);
        } else {
            tempField = new TempField(0);
            tempField.storyId = storyId;
            tempField.collectionExtFlag = collectionExtFlag;
            // If the weak reference was cleared, get() gives null and connect then removes the
            // listener.
            if(!isServiceConnecting){
                // connect is given the current listener, so it is kept.
                connect(listener != null ? listener.get() : null);
            }
        }
    }

    /**
     * Same flow as prepareById, but the stored request also keeps the page list and listen
     * position; the list reference is stored as given, not copied.
     */
    public void prepareByPageStoryList(long storyId, List<StoryInfo> pageStoryList, long collectionExtFlag,long listenPosition) {
        if (isServiceConnected) {
            storyPlayer.prepareByPageStoryList(storyId, pageStoryList, collectionExtFlag,listenPosition);
        } else {
            tempField = new TempField(1);
            tempField.storyId = storyId;
            tempField.pageStoryList = pageStoryList;
            tempField.collectionExtFlag = collectionExtFlag;
            tempField.listenPosition = listenPosition;
            if(!isServiceConnecting){
                connect(listener != null ? listener.get() : null);
            }
        }
    }

    /**
     * Also checks storyPlayer for null, so it returns false instead of throwing while
     * disconnected.
     */
    public boolean isPlaying() {
        return isServiceConnected && storyPlayer != null && storyPlayer.isPlaying();
    }

    public boolean isBusy() {
        return isServiceConnected && storyPlayer != null && storyPlayer.isBusy();
    }

    /**
     * Returns 0 when the player is not busy or not connected, so 0 also means no current story.
     */
    public long currentStoryId() {
        if (isBusy()) {
            return storyPlayer.storyId();
        }

        return 0L;
    }

    /**
     * remote is passed as the player's awakeByHeadsetKey argument.
     */
    public void continuePlay(boolean remote) {
        if (isServiceConnected) {
            storyPlayer.startPlay(remote);
        }
    }

    /**
     * mainIndex becomes the player's playListIndex and topicIndex its playPart, so topicIndex
     * takes the PLAY_PART_* values.
     */
    public void startPlay(int mainIndex, int topicIndex) {
        if (isServiceConnected) {
            storyPlayer.startPlay(mainIndex, topicIndex);
        }
    }

    public void playNeedMomSubsAudio() {
        if (isServiceConnected) {
            storyPlayer.playNeedMomSubsAudio();
        }
    }

    /**
     * Defaults to true for the player's stopPlay argument.
     */
    public void pausePlay() {
        pausePlay(true);
    }

    /**
     * showCover is passed to the player as its stopPlay argument.
     */
    public void pausePlay(boolean showCover) {
        if (isServiceConnected) {
            storyPlayer.pausePlay(showCover);
        }
    }

    /**
     * Like the getters below, this returns a default (null here, 0 or false elsewhere) while
     * disconnected instead of waiting for the service.
     */
    public List<StoryInfo> getPageStoryList() {
        if (isServiceConnected) {
            return storyPlayer.getPageStoryList();
        }
        return null;
    }

    public List<StoryInfo> getPlayStoryList() {
        if (isServiceConnected) {
            return storyPlayer.getPlayStoryList();
        }
        return null;
    }

    public List<StoryInfo> getCollectionInsideList() {
        if (isServiceConnected) {
            return storyPlayer.getCollectionInsideList();
        }
        return null;
    }

    public StoryInfo getCurrentStoryInfo() {
        if (isServiceConnected) {
            return storyPlayer.getCurrentStoryInfo();
        }
        return null;
    }

    public int getPlayStoryListIndex() {
        if (isServiceConnected) {
            return storyPlayer.getPlayStoryListIndex();
        }
        return 0;
    }

    public long getCollectionInsideExtFlag() {
        if (isServiceConnected) {
            return storyPlayer.getCollectionInsideExtFlag();
        }
        return 0;
    }

    public long getCollectionExtFlag() {
        if (isServiceConnected) {
            return storyPlayer.getCollectionExtFlag();
        }
        return 0;
    }

    public int getPageStoryListIndex() {
        if (isServiceConnected) {
            return storyPlayer.getPageStoryListIndex();
        }
        return 0;
    }

    public int getCollectionInsideIndex() {
        if (isServiceConnected) {
            return storyPlayer.getCollectionInsideIndex();
        }
        return 0;
    }


    public boolean isPaused() {
        if (isServiceConnected) {
            return storyPlayer.isPaused();
        }

        return false;
    }

    public long getCurrentPlayPosition() {
        if (isServiceConnected) {
            return storyPlayer.getCurrentPlayPosition();
        }

        return 0L;
    }

    public long getDuration() {
        if (isServiceConnected) {
            return storyPlayer.getDuration();
        }

        return 0L;
    }

    public boolean isSingleCircle() {
        if (isServiceConnected) {
            return storyPlayer.isSingleCircle();
        }

        return false;
    }

    /**
     * true only means the request was forwarded; the player reports the finished seek through
     * onSeekComplete.
     */
    public boolean seekTo(long position) {
        if (isServiceConnected) {
            storyPlayer.seekTo(position);
            return true;
        }

        return false;
    }

    /**
     * Returns false when disconnected, and otherwise whatever the player reports.
     */
    public boolean playNext() {
        if (isServiceConnected) {
            return storyPlayer.playNext();
        }

        return false;
    }

    public boolean isLast() {
        if (isServiceConnected) {
            return storyPlayer.isLast();
        }

        return false;
    }

    public boolean isCollectionInsideCurrent() {
        if (isServiceConnected) {
            return storyPlayer.isCollectionInsideCurrent();
        }

        return false;
    }

    public boolean playPrevious() {
        if (isServiceConnected) {
            return storyPlayer.playPrevious();
        }

        // When disconnected this returns false, like playNext.
        return false;
    }

    public void setSingleCircle(boolean singleCircle) {
        if (isServiceConnected) {
            storyPlayer.setSingleCircle(singleCircle);
        }
    }

    /**
     * The listener is cleared before the player is released, so no events reach it during release;
     * the service stays bound until unBind.
     */
    public void release() {
        setListener(null);
        if (isServiceConnected) {
            storyPlayer.release();
        }
    }

    public void unBind(android.content.Context mctx) {
        // unbindService does not trigger onServiceDisconnected, so isServiceConnected and
        // storyPlayer keep their values after this call.
        mctx.unbindService(serviceConnection);
    }


    /**
     * Only matters when no live listener answers onItemDataLoadSucceed.
     */
    public void playAfterPrepared(boolean play) {
        playAfterPrepared = play;
    }

    /**
     * A stored prepare request; with from 0 only storyId and collectionExtFlag are replayed, with
     * from 1 pageStoryList and listenPosition are replayed as well.
     */
    private class TempField {
        public long storyId;
        public List<StoryInfo> pageStoryList;
        public long collectionExtFlag;
        public long listenPosition;
        private final int from;//0 by id  1 by list

        private TempField(int from) {
            this.from = from;
        }
    }

    /**
     * Mirrors the player's callbacks without load errors or null collections, adds connect and
     * disconnect notices, and makes onPlayComplete void because the manager gives the player its
     * own answer.
     */
    interface Listener {
        void onPlayerServiceConnect(IStoryPlayer storyPlayer);

        void onPlayerServiceDisconnect();

        void onStoriesLoaded(List<StoryInfo> pageMainStoryInfoList, int pageIndex, List<StoryInfo> playMainStoryInfoList, int playIndex, StoryInfo currentPlay);

        void onCollectionDataLoaded(List<StoryInfo> insideStoryInfoList, List<StoryInfo> playStoryInfoList, int playIndex, long insideExtFlag);

        void onStatusUnPassed(boolean passed, int collectionId, int storyId);

        /**
         * The value returned here is passed back to the player as is.
         */
        boolean onItemDataLoadSucceed(StoryInfo storyInfo, int collectionId, boolean isCollection, int storyId);

        void onAudioLoadingStart();

        void onAudioLoadingComplete();

        void onCollectionInsideExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList);

        void onCollectionExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList);

        void onPlayComplete();

        void onStoryListUpdated(List<StoryInfo> pageStoryList, List<StoryInfo> playStoryList, List<StoryInfo> insideList);

        void onUnSubscribeAfterLogin(String msg);

        void onSeekComplete();

        void onPlayPaused();

        void onPlayStart();

        void onRequireRePrepare();
    }
}
