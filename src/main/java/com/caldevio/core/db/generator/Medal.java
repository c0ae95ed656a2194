/*
 * Holds one medal record as plain mutable state: the no-argument constructor leaves every field at
 * its Java default (0, false or null), the full constructor copies its fourteen arguments into the
 * fields in declaration order, and each field has one getter and one setter that read or overwrite
 * it with no checks.
 */
package com.caldevio.core.db.generator;

/**
 * Entity mapped to table "MEDAL". A medal, its images and sounds, the condition to gain it and whether it is gained, shown and reported.
 */
public class Medal {

    /**
     * A primitive long, so a medal built with the empty constructor has id 0 rather than null.
     */
    private long medalId;
    private String name;
    private String description;
    private String medalUrl;
    private String medalImgUrl;
    private String soundUrl;
    private String ungainSoundUrl;
    /**
     * Kept as one opaque string; nothing in this class parses or evaluates the condition.
     */
    private String conditions;
    /**
     * The receive flag and receiveTime are set independently, so setting receive to true leaves
     * receiveTime at whatever it held before, 0 on a fresh object.
     */
    private boolean receive;
    private long receiveTime;
    private boolean displayed;
    private boolean hasSubmit;
    private boolean isNew;
    private long updateTime;

    public Medal() {
    }

    /**
     * Arguments bind by position: the six Strings after name and the booleans sit next to each
     * other, so swapping two of them still compiles.
     */
    public Medal(long medalId, String name, String description, String medalUrl, String medalImgUrl, String soundUrl, String ungainSoundUrl, String conditions, boolean receive, long receiveTime, boolean displayed, boolean hasSubmit, boolean isNew, long updateTime) {
        this.medalId = medalId;
        this.name = name;
        this.description = description;
        this.medalUrl = medalUrl;
        this.medalImgUrl = medalImgUrl;
        this.soundUrl = soundUrl;
        this.ungainSoundUrl = ungainSoundUrl;
        this.conditions = conditions;
        this.receive = receive;
        this.receiveTime = receiveTime;
        this.displayed = displayed;
        this.hasSubmit = hasSubmit;
        this.isNew = isNew;
        this.updateTime = updateTime;
    }

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    /**
     * Boolean accessors use the get prefix rather than is, so getReceive returns the receive flag.
     */
    public boolean getReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean getHasSubmit() {
        return hasSubmit;
    }

    public void setHasSubmit(boolean hasSubmit) {
        this.hasSubmit = hasSubmit;
    }

    /**
     * Reads the isNew field; the accessor pair is named getNew and setNew.
     */
    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * updateTime changes only through this setter or the full constructor; the class never stamps
     * it itself.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
