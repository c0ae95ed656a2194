/*
 * Keeps an obtained medal locally: its id, image url, sound url and whether it has been displayed.
 * createWithMedalInfo builds one from a MedalInfo.
 */
package com.caldevio.core.model;

/**
 * 把已经得到的奖章，缓存到本地，备使用；
 * 里面包含的信息，需要跟随得到的奖章而变化；
 */
public class GrantedMedalInfo {
    private int medalId;//奖章id
    private String medalUrl;//奖章图片
    private String soundUrl;//奖章铃声

    private boolean hasDisplayed;//这枚奖章是否已经显示过

    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public int getMedalId() {
        return medalId;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public boolean isHasDisplayed() {
        return hasDisplayed;
    }

    public void setHasDisplayed(boolean hasDisplayed) {
        this.hasDisplayed = hasDisplayed;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    /**
     * 从接口生成的类中，拷贝本地的缓存
     */
    static public GrantedMedalInfo createWithMedalInfo(final MedalInfo val) {
        // Copies only the id, medalUrl and soundUrl; medalImgUrl, name and the other MedalInfo
        // fields are not carried over.
        GrantedMedalInfo result = new GrantedMedalInfo();
        result.setMedalId(val.getMedalId());
        result.setMedalUrl(val.getMedalUrl());
        result.setSoundUrl(val.getSoundUrl());
        // Every copy starts as already displayed, whatever the source's receive value is.
        result.setHasDisplayed(true);
        return result;
    }

}
