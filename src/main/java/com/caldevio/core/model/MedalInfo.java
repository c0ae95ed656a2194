/*
 * Medal data in the shape of the JSON sample above. createMedal converts it into a MedalEntity for
 * the local database.
 */
package com.caldevio.core.model;

import com.caldevio.kada.db.main.entity.MedalEntity;
import com.caldevio.kada.main.utils.DateUtils;

/**
 * 大的类，承载所有奖章的信息
 * {
 data: [
 {
 name: "童心",
 medalUrl: "xxx.png",
 conditions: "xxxx",
 description: "达到xxx",
 medalId: 2,
 receiveTime: "2014-12-1",
 receive: true,
 soundUrl: "xxx.mp3"
 },

 ],
 params: {

 }
 }
 */
public class MedalInfo extends BaseVO {
    private int medalId;

    private String name;//奖章名
    private String medalUrl;//图片地址
    private String medalImgUrl ;//奖章图片，新的url
    private String conditions;//条件,描述文字
    private String description;//描述文字
    private String soundUrl;//奖章音频
    private String ungainSoundUrl;//没有得到奖章，铃声

    private String receiveTime;//奖章获得时间
    private boolean receive;//是否已经获得


    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public int getMedalId() {
        return medalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMedalUrl(String medalUrl) {
        this.medalUrl = medalUrl;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public void setMedalImgUrl(String medalImgUrl) {
        this.medalImgUrl = medalImgUrl;
    }

    public String getMedalImgUrl() {
        return medalImgUrl;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getConditions() {
        return conditions;
    }

    public void setDescription(String description) {
        this.description = description;

    }

    public String getDescription() {
        return description;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public boolean isReceive() {
        return receive;
    }

    public String getUngainSoundUrl() {
        return ungainSoundUrl;
    }

    public void setUngainSoundUrl(String ungainSoundUrl) {
        this.ungainSoundUrl = ungainSoundUrl;
    }

    /**
     * Copies each field one-to-one, including both image urls and both sound urls.
     */
    public MedalEntity createMedal() {
        MedalEntity medal = new MedalEntity();
        medal.setMedalId(getMedalId());
        medal.setName(getName());
        medal.setMedalUrl(getMedalUrl());
        medal.setMedalImgUrl(getMedalImgUrl());
        medal.setConditions(getConditions());
        medal.setDescription(getDescription());
        medal.setSoundUrl(getSoundUrl());
        medal.setUngainSoundUrl(getUngainSoundUrl());
        medal.setReceive(isReceive());
        // A null or empty receiveTime is stored as 0; any other text is converted by
        // DateUtils.parseTime.
        if(getReceiveTime()!=null && getReceiveTime().length()>0){
            medal.setReceiveTime(DateUtils.parseTime(getReceiveTime()));
        }else{
            medal.setReceiveTime(0L);
        }
        // New entities start as not displayed and not new, whatever receive says.
        medal.setDisplayed(false);
        medal.setNew(false);

        // Stamps the entity with the time it was converted.
        medal.setUpdateTime(DateUtils.getCurrentTime());
        return medal;
    }

}
