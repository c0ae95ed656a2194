/*
 * Serializable data holder for one audio entry: ids, URLs, a name, a duration, an ip string and a
 * dub flag, each exposed through a plain getter and setter that stores the value as given, without
 * validation.
 */
package com.caldevio.kada.record.model;

import java.io.Serializable;

public class AudioInfo implements  Serializable{
    /**
     * Until a setter runs, the int fields read as 0, the String fields as null and dub as false,
     * so readers must allow for those defaults.
     */
    private int id;
    private String audioUrl;
    private String imageUrl;
    private String name;
    private String bestAudio;
    private int duration;
    private int buyUrl;
    private String ip;
    private boolean dub;

    /**
     * The isDub name follows the JavaBeans rule for boolean getters, so bean-based mappers see
     * this as the property dub.
     */
    public boolean isDub() {
        return dub;
    }

    public void setDub(boolean dub) {
        this.dub = dub;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(int buyUrl) {
        this.buyUrl = buyUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getBestAudio() {
        return bestAudio;
    }

    public void setBestAudio(String bestAudio) {
        this.bestAudio = bestAudio;
    }
}
