/*
 * Carries what a playback screen needs to start: week and book ids, book name, version number,
 * text, music URL, a data string, a start position, and circle and upload flags.
 */
package com.caldevio.kada.module.talentplan.playback.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * 开始回放数据
 */
public class TalentPlanPlaybackDeliverInfo extends BaseModel{
    public int weekId;
    public long bookId;
    public String bookName;
    public int aesstVersion;
    public String text;
    public String musicUrl;
    public String data;
    //数据初始化播放位置
    public int currentPosition;
    public boolean isInCircle;
    //是否已经上传
    public boolean isUpload;

    /**
     * Sets only the data string and the two flags; weekId, bookId, aesstVersion and
     * currentPosition stay 0 and the other strings stay null.
     */
    public TalentPlanPlaybackDeliverInfo(String data, boolean isIn, boolean uploaded) {
        this.data = data;
        this.isInCircle = isIn;
        this.isUpload = uploaded;
    }

    /**
     * Fills every field; isIn maps to isInCircle and uploaded maps to isUpload.
     */
    public TalentPlanPlaybackDeliverInfo(int weekId, long bookId, String bookName, int aesstVersion,
                                         String text, String musicUrl, String data, int currentPosition, boolean isIn, boolean uploaded) {
        this.weekId = weekId;
        this.bookId = bookId;
        this.bookName = bookName;
        this.aesstVersion = aesstVersion;
        this.text = text;
        this.musicUrl = musicUrl;
        this.data = data;
        this.currentPosition = currentPosition;
        this.isInCircle = isIn;
        this.isUpload = uploaded;
    }
}
