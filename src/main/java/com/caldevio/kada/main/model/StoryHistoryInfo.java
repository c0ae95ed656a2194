package com.caldevio.kada.main.model;

import com.caldevio.kada.db.main.entities.ListenHistory;

/**
 * A story the user listened to, as the recent list sends it. listenPosition is where listening
 * stopped; playTime the story's length in seconds.
 */
public class StoryHistoryInfo extends BaseModel {
    private Integer id;
    private int storyId;
    private int collectId;
    private int collectType;
    private String coverUrl;
    private String soundUrl;
    private Long listenPosition;
    private float playTime;
    private long lastReadTime;
    private int status;
    private int subscribe;
    private Integer version;

    public StoryHistoryInfo(Integer id) {
        this.id = id;
    }

    /**
     * The entry as the local listen history keeps it.
     */
    public ListenHistory toListenHistory() {
        return new ListenHistory(null, storyId, (long) collectId, lastReadTime,
                listenPosition != null ? listenPosition.intValue() : 0, null, status, collectType);
    }

    /**
     * A local listen history entry for the story being played, stamped now.
     */
    public static ListenHistory createHistoryByStoryInfo(com.caldevio.core.model.StoryInfo storyInfo, int listenPosition, int readTime, int type) {
        return new ListenHistory(null, (int) storyInfo.getId(), storyInfo.getCollectionId(), System.currentTimeMillis(),
                listenPosition, readTime, storyInfo.getStatus(), type);
    }

    public Integer getId() {
        return id;
    }

    public int getStoryId() {
        return storyId;
    }

    public int getCollectId() {
        return collectId;
    }

    public int getCollectType() {
        return collectType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public Long getListenPosition() {
        return listenPosition;
    }

    public float getPlayTime() {
        return playTime;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public Integer getVersion() {
        return version;
    }
}
