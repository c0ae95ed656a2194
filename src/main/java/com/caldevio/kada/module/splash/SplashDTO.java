/*
 * A serializable splash screen entry holding its display window, redirect link, show count, three
 * screen variant image URLs, and the local file path and chosen URL. Equality and hashing use only
 * id, so two entries with the same id count as equal even when their times or images differ.
 */
package com.caldevio.kada.module.splash;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 开屏展示
 */
public class SplashDTO implements Serializable {


    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    public long id;

    /** 开屏开始时间*/
    public String startTime;
    /** 开屏结束时间*/
    public String endTime;
    /** 当前点击开屏图片的重定向链接*/
    public String redirectUri;
    /** 开屏展示次数*/
    public int showTimes;

    /** 正常屏图片*/
    public String imgNormalScreen;
    /** 宽屏图片*/
    public String imgWideScreen;
    /** 高屏图片*/
    public String imgHighScreen;

    /** 从API获取的url转化sLocal file 路径*/
    public String imgLocalFilePath;
    public String chosenImgUrl;


    @Override
    public boolean equals(Object obj) {
        if(obj instanceof SplashDTO){
            SplashDTO ref = (SplashDTO)obj;
            // Only id is compared; every other field is ignored.
            if(id == ref.id){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps hashCode consistent with equals.
        return Arrays.hashCode(new long[]{id});
    }

    @Override
    public String toString() {
        // The three screen variant image URLs are not included in this text.
        return "SplashDTO{" +
                "id=" + id +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", redirectUri='" + redirectUri + '\'' +
                ", showTimes=" + showTimes +
                ", imgLocalFilePath='" + imgLocalFilePath + '\'' +
                ", chosenImgUrl='" + chosenImgUrl + '\'' +
                '}';
    }
}
