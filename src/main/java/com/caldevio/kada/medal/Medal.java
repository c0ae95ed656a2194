/*
 * Plain data holder for one medal: a numeric id, name, description, page and image links, two
 * sound links and two images (one of each for the earned state and one for the not-earned state),
 * plus a receive flag. MedalDialog reads receive to choose which of the two sound links and cached
 * sound files to play. It reads medalId to find that cached file.
 */
package com.caldevio.kada.medal;

import com.caldevio.kada.main.model.BaseModel;

public class Medal extends BaseModel{
    /**
     * MedalDialog passes medalId to MedalManager to find the medal's cached earned or not-earned
     * sound file.
     */
    int medalId;
    String name;
    String medalUrl;
    String medalImgUrl;
    String description;
    String soundUrl;
    String ungainSoundUrl;
    String gainImg; //已经获得的勋章图
    String unGainImg;//未获得的勋章图
    /**
     * When true, MedalDialog.playSound plays soundUrl; when false it plays ungainSoundUrl.
     */
    boolean receive;

    /**
     * Leaves every field at its default: null strings, id 0 and receive false.
     */
    public Medal() {

    }

    public Medal(int medalId) {
        this.medalId = medalId;
    }

    public Medal(int medalId, String name, String medalUrl, String medalImgUrl, String description, String soundUrl, String ungainSoundUrl, String gainImg, String unGainImg,boolean receive) {
        this.medalId = medalId;
        this.name = name;
        this.medalUrl = medalUrl;
        this.medalImgUrl = medalImgUrl;
        this.description = description;
        this.soundUrl = soundUrl;
        this.ungainSoundUrl = ungainSoundUrl;
        this.gainImg = gainImg;
        this.unGainImg = unGainImg;
        this.receive = receive;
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

    public void setReceive(boolean receive) {
        this.receive = receive;
    }
}
