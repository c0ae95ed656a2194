package com.caldevio.core.model;

/**
 * A push mark on a tab: the dot index it flashes and the sound it plays.
 */
public class PushVO extends BaseVO {
    private int flash_index;
    private String sound_url;
    private int pushId;

    public int getFlash_index() {
        return flash_index;
    }

    public String getSound_url() {
        return sound_url;
    }

    public int getPushId() {
        return pushId;
    }
}
