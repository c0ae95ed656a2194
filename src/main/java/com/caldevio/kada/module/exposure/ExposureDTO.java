/*
 * Holds one exposure record as a serializable value: user id, scene, event, content and the time
 * it was recorded. The short constructor takes the user id from the current UserService user and
 * the time from TimeUtil, while the long one takes every field as given. equals and hashCode look
 * only at user id, scene, event and content. Two records of the same exposure made at different
 * times therefore count as equal.
 */
package com.caldevio.kada.module.exposure;

import android.text.TextUtils;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;

import java.io.Serializable;

public class ExposureDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private long userId;

    /**
     * 场景
     */
    private String scene;

    /**
     * 事件
     */
    private String event;

    /**
     * 内容
     */
    private String content;

    /**
     * 曝光时间
     */
    private String mobileCreateTime;
    /**
     * Builds a record for the current user, stamped with the time of construction.
     */
    public ExposureDTO(String scene, String event, String content) {
        String tmp_userId = UserService.getInstance().getCurrentUserId();
        // A null or empty current user id is turned into "0" before conversion, so a missing user
        // is recorded under id 0.
        userId = StringUtil.toLong(tmp_userId == null || "".equals(tmp_userId) ? "0" : tmp_userId);
        this.scene = scene;
        this.event = event;
        this.content = content;
        this.mobileCreateTime = TimeUtil.currentTime();
    }

    /**
     * Sets every field exactly as passed, with no UserService or clock lookup.
     */
    public ExposureDTO(long userId, String scene, String event, String content, String mobileCreateTime) {
        this.userId = userId;
        this.scene = scene;
        this.event = event;
        this.content = content;
        this.mobileCreateTime = mobileCreateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMobileCreateTime() {
        return mobileCreateTime;
    }

    public void setMobileCreateTime(String mobileCreateTime) {
        this.mobileCreateTime = mobileCreateTime;
    }

    @Override
    public String toString() {
        return "ExposureDTO{" +
                "userId=" + userId +
                ", scene='" + scene + '\'' +
                ", event='" + event + '\'' +
                ", content='" + content + '\'' +
                ", mobileCreateTime='" + mobileCreateTime + '\'' +
                '}';
    }

    /**
     * Adds the scene and content hashes to the low 32 bits of userId. Event is left out, but equal
     * records still hash alike because they also share scene, content and userId.
     */
    @Override
    public int hashCode() {
        // equals ignores mobileCreateTime, so the hash must too
        return scene.hashCode() + content.hashCode() + (int)userId;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof ExposureDTO) {
            ExposureDTO other = (ExposureDTO)o;
            // TextUtils.equals treats two nulls as equal, so matching null fields compare equal.
            return this.userId == other.userId
                    && TextUtils.equals(this.scene, other.scene)
                     && TextUtils.equals(this.event, other.event)
                      && TextUtils.equals(this.content, other.content);
        }
        return false;
    }
}
