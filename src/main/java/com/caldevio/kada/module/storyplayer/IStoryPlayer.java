/*
 * Declares the story player operations and the Listener callbacks through which a player reports
 * loading, collection and playback events. StoryPlayerManager gets an instance from the service
 * binder, registers its own Listener with addListener, and forwards calls to it only while the
 * service is connected. Several callbacks return a boolean, so the listener's answer flows back to
 * the player.
 */
package com.caldevio.kada.module.storyplayer;

import com.caldevio.core.model.StoryInfo;

import java.util.List;

public interface IStoryPlayer {

    /**
     * Part codes for the playPart argument of startPlay(int, int); StoryPlayerManager.startPlay
     * passes its second argument straight through as this value.
     */
    public static final int PLAY_PART_BEGIN = 0;
    public static final int PLAY_PART_CONTENT = 1;
    public static final int PLAY_PART_END = 2;
    /**
     * Player state codes; idle is -1, so it differs from both the play (0) and pause (1) codes.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_PLAY = 0;
    public static final int STATE_PAUSE = 1;


    int getCollectionInsideIndex();

    boolean isCollectionInsideCurrent();

    StoryInfo getCurrentStoryInfo();

    int getPlayStoryListIndex();

    int getPageStoryListIndex();

    boolean isPaused();

    long getCurrentPlayPosition();

    long getDuration();

    boolean isSingleCircle();

    /**
     * StoryPlayerManager.seekTo forwards its position argument here unchanged.
     */
    void seekTo(long percent);

    boolean isLast();

    boolean playNext();

    boolean playPrevious();

    void setSingleCircle(boolean singleCircle);

    boolean isPlaying();

    void release();

    boolean isBusy();

    void prepareById(long storyId, long collectionExtFlag);

    void prepareByPageStoryList(long storyId, List<StoryInfo> pageStoryList, long collectionExtFlag, long listenPosition);

    void startPlay(boolean awakeByHeadsetKey);

    long storyId();

    void startPlay(int playListIndex, int playPart);

    void pausePlay(boolean stopPlay);

    /**
     * 家长订阅后  播放上次未播放完的音频
     */
    void playNeedMomSubsAudio();

    List<StoryInfo> getPageStoryList();

    List<StoryInfo> getPlayStoryList();

    List<StoryInfo> getCollectionInsideList();

    long getCollectionInsideExtFlag();

    long getCollectionExtFlag();

    void addListener(Listener playerListener);

    public interface Listener {
        void onStoriesLoaded(List<StoryInfo> pageMainStoryInfoList, int pageIndex, List<StoryInfo> playMainStoryInfoList, int playIndex, StoryInfo currentPlay);

        void onLoadError(String msg);

        void onNullCollection(long mCollectionId);

        void onCollectionDataLoaded(List<StoryInfo> insideStoryInfoList, List<StoryInfo> playStoryInfoList, int playIndex, long insideExtFlag);

        void onStatusUnPassed(boolean passed, int collectionId, int storyId);

        /**
         * The return value goes back to the player; StoryPlayerManager answers with its own
         * listener's result, or with its playAfterPrepared flag when no listener is alive.
         */
        boolean onItemDataLoadSucceed(StoryInfo storyInfo, int collectionId, boolean isCollection, int storyId);

        void onAudioLoadingStart();

        void onAudioLoadingComplete();

        void onCollectionInsideExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList);

        void onCollectionExtFlagChange(List<StoryInfo> addList, long addFlag, List<StoryInfo> deleteList);

        /**
         * StoryPlayerManager returns false when it has posted completion to a live listener, and
         * true when there is none to handle it.
         */
        boolean onPlayComplete();

        void onStoryListUpdated(List<StoryInfo> pageStoryList, List<StoryInfo> playStoryList, List<StoryInfo> insideList);

        void onUnSubscribeAfterLogin(String msg);

        void onSeekComplete();

        void onPlayPaused();

        void onPlayStart();

        void onRequireRePrepare();
    }
}
