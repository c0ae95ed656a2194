/*
 * Wraps one list entry as a type code plus a BaseModel payload. The fragments play only TYPE_VIDEO
 * entries, and they cast their data to VideoInfo.
 */
package com.caldevio.kada.video;

import com.caldevio.kada.main.model.BaseModel;

public class VideoListItem extends BaseModel {

    public static final int TYPE_VIDEO = 1;
    int type; // 1: video
    BaseModel data;

    public VideoListItem() {}

    public VideoListItem(int type, BaseModel data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Always returns 1, whatever type holds.
     */
    public int getViewType() {
        return 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseModel getData() {
        return data;
    }

    public void setData(BaseModel data) {
        this.data = data;
    }
}
