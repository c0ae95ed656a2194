/*
 * Model for one coin medal: an id, name and description, a link and an image URL, sound and image
 * URLs for both the gained and the not-gained state, a received flag and a coin count. Only plain
 * accessors are defined. Choosing between the gained and not-gained fields is left to callers, and
 * receive is the one field here that records which state applies.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

public class CoinMedal extends BaseModel {

    /**
     * 勋章id
     */
    int medalId;

    /**
     * 勋章名
     */
    String name;

    /**
     * 勋章链接url
     */
    String medalUrl;

    /**
     * 勋章图片url
     */
    String medalImgUrl;

    /**
     * 勋章描述
     */
    String description;


    /**
     * 勋章语音描述链接
     */
    String soundUrl;

    /**
     * 未获得勋章语音描述链接
     */
    String ungainSoundUrl;

    /**
     * 已获得展示图
     */
    String gainImg;


    /**
     * 未获得展示图
     */
    String unGainImg;

    /**
     * 是否已获取
     */
    boolean receive;

    /**
     *酷币数
     */
    int coinNum;


    /**
     * Every field keeps its default: null strings, false for receive and 0 for the ints.
     */
    public CoinMedal() {

    }

    /**
     * Sets only the id; the other fields keep their defaults until a setter runs.
     */
    public CoinMedal(int medalId) {
        this.medalId = medalId;
    }

    public int getMedalId() {
        return medalId;
    }

    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public String getMedalImgUrl() {
        return medalImgUrl;
    }

    public void setMedalImgUrl(String medalImgUrl) {
        this.medalImgUrl = medalImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getUngainSoundUrl() {
        return ungainSoundUrl;
    }

    public void setUngainSoundUrl(String ungainSoundUrl) {
        this.ungainSoundUrl = ungainSoundUrl;
    }

    public String getGainImg() {
        return gainImg;
    }

    public void setGainImg(String gainImg) {
        this.gainImg = gainImg;
    }

    public String getUnGainImg() {
        return unGainImg;
    }

    public void setUnGainImg(String unGainImg) {
        this.unGainImg = unGainImg;
    }

    public boolean isReceive() {
        return receive;
    }

    /**
     * Stores the flag as given; nothing here swaps the image or sound fields when it changes.
     */
    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }
}
