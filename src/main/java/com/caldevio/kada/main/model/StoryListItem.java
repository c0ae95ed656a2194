package com.caldevio.kada.main.model;

import com.caldevio.kada.download.DownloadStatusVO;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of a mixed story list: type 1 carries a StoryInfo, 2 to 4 a StoryCollectionInfo; history
 * rows carry a StoryHistoryInfo. playMode is the player state shown on the row (1 playing, 2
 * paused, 3 stopped); progress the download progress (-1 none, 100 done).
 */
public class StoryListItem extends BaseModel {
    private int type;
    private BaseModel data;
    private int playMode;
    private int collectStatus;
    private int subscribeStatus;
    private boolean lastListenStoryItem;
    private DownloadStatusVO downloadStatusVO;
    public int progress;
    public int subscribe;
    public int unsubscribeFlag;
    public boolean charge;
    public boolean delete;

    public StoryListItem() {
    }

    public StoryListItem(int type, BaseModel data) {
        this.type = type;
        this.data = data;
    }

    public BaseModel getInfo() {
        return data;
    }

    public void setInfo(BaseModel info) {
        this.data = info;
    }

    public BaseModel getModel() {
        return data;
    }

    public int getMode() {
        return playMode;
    }

    /**
     * The cover of the item's story, collection or history entry.
     */
    public String getCoverUrl() {
        if (data instanceof StoryInfo) {
            return ((StoryInfo) data).getCoverUrl();
        } else if (data instanceof StoryCollectionInfo) {
            return ((StoryCollectionInfo) data).getCoverUrl();
        } else if (data instanceof StoryHistoryInfo) {
            return ((StoryHistoryInfo) data).getCoverUrl();
        }
        return null;
    }

    /**
     * The story list items of the list as the player's StoryInfo, in order; other models are
     * skipped.
     */
    public static List<com.caldevio.core.model.StoryInfo> toOldStoryInfoList(List<BaseModel> list) {
        List<com.caldevio.core.model.StoryInfo> result = new ArrayList<>();
        if (list != null) {
            for (BaseModel model : list) {
                if (model instanceof StoryListItem) {
                    com.caldevio.core.model.StoryInfo info = com.caldevio.core.model.StoryInfo.fromStoryListItem((StoryListItem) model);
                    if (info != null) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    public int getType() {
        return type;
    }

    public BaseModel getData() {
        return data;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public boolean isLastListenStoryItem() {
        return lastListenStoryItem;
    }

    public DownloadStatusVO getDownloadStatusVO() {
        return downloadStatusVO;
    }
}
