/*
 * Aggregates a user's profile, reading statistics, coin balances and medal list into one
 * Serializable object built from plain setters. ReadInfo and UserInfo offer copy(), which builds a
 * new instance field by field, and their clone() simply returns copy(). This works without
 * implementing Cloneable and never actually throws. UserInfo.getHeadUrl does not return the stored
 * value unchanged: a non-empty head URL is rewritten through CdnUtils to a size of 72dp in device
 * pixels.
 */
package com.caldevio.core.model;

import android.text.TextUtils;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.android.library.utils.DensityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserDetail implements Serializable {

    /**
     * The four parts are independent. Each is null until its setter runs, and no getter
     * substitutes a default.
     */
    private UserInfo userInfo;

    private ReadInfo readInfo;

    private CoinInfo coinInfo;

    private List<UserMedalInfo> medalList;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ReadInfo getReadInfo() {
        return readInfo;
    }

    public void setReadInfo(ReadInfo readInfo) {
        this.readInfo = readInfo;
    }

    public CoinInfo getCoinInfo() {
        return coinInfo;
    }

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    public List<UserMedalInfo> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<UserMedalInfo> medalList) {
        this.medalList = medalList;
    }

    /**
     * One medal: an int id and an image string, copied in and out unchanged.
     */
    public static class UserMedalInfo implements Serializable {
        private int medalId;
        private String image;

        public int getMedalId() {
            return medalId;
        }

        public void setMedalId(int medalId) {
            this.medalId = medalId;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * Three separate int balances. None is derived from another here, so keeping them consistent
     * is up to whoever sets them.
     */
    public static class CoinInfo implements Serializable {
        private int coin;
        private int consumeCoin;
        private int voucherCoin;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getConsumeCoin() {
            return consumeCoin;
        }

        public void setConsumeCoin(int consumeCoin) {
            this.consumeCoin = consumeCoin;
        }

        public int getVoucherCoin() {
            return voucherCoin;
        }

        public void setVoucherCoin(int voucherCoin) {
            this.voucherCoin = voucherCoin;
        }
    }

    /**
     * Reading statistics with a hand-written copy. Any field added here must also be added to
     * copy(), or copies silently keep its default.
     */
    public static class ReadInfo implements Serializable {

        /**
         * Carries no comment. It is copied by copy() like the documented fields.
         */
        private int totalCount;

        /**
         * 阅读绘本数
         */
        private int readNumber;

        /**
         * 阅读时间
         */
        private long readTimes;

        /**
         * 荣誉数
         */
        private int honorNumber;

        /**
         * 学龄段所在排名
         */
        private int ranking;

        /**
         * 全部排名
         */
        private int allRanking;

        /**
         * 听故事时长
         */
        private long storyTime;

        /**
         * 听故事个数
         */
        private int storyCount;

        /**
         * Delegates to copy() instead of Object.clone, so the class need not implement Cloneable.
         * The declared CloneNotSupportedException is never raised, and callers must cast the
         * Object result.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getReadNumber() {
            return readNumber;
        }

        public void setReadNumber(int readNumber) {
            this.readNumber = readNumber;
        }

        public long getReadTimes() {
            return readTimes;
        }

        public void setReadTimes(long readTimes) {
            this.readTimes = readTimes;
        }

        public int getHonorNumber() {
            return honorNumber;
        }

        public void setHonorNumber(int honorNumber) {
            this.honorNumber = honorNumber;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public int getAllRanking() {
            return allRanking;
        }

        public void setAllRanking(int allRanking) {
            this.allRanking = allRanking;
        }

        public long getStoryTime() {
            return storyTime;
        }

        public void setStoryTime(long storyTime) {
            this.storyTime = storyTime;
        }

        public int getStoryCount() {
            return storyCount;
        }

        public void setStoryCount(int storyCount) {
            this.storyCount = storyCount;
        }

        /**
         * Copies all eight fields through their getters. Every field is a primitive, so the copy
         * shares nothing with the original.
         */
        public ReadInfo copy(){
            ReadInfo other = new ReadInfo();
            other.setReadNumber(getReadNumber());
            other.setReadTimes(getReadTimes());
            other.setHonorNumber(getHonorNumber());
            other.setRanking(getRanking());
            other.setAllRanking(getAllRanking());
            other.setStoryTime(getStoryTime());
            other.setStoryCount(getStoryCount());
            other.setTotalCount(getTotalCount());
            return other;
        }
    }

    /**
     * Profile fields, mostly plain. The exception is headUrl, whose getter rewrites the stored
     * URL.
     */
    public static class UserInfo implements Serializable {

        private String userId;

        /**
         * 昵称
         */
        private String nick;

        /**
         * 用户性别
         */
        private String gender;

        /**
         * 头像
         */
        private String headUrl;

        /**
         * 生日
         */
        private String birthday;

        /**
         * 答对的绘本数
         */
        private int correctQuestionNum;

        /**
         * The fields from flag to planDate carry no comments. They are stored and copied as given,
         * with no validation.
         */
        private int flag;

        /**
         * 等级
         */
        private int level;

        /**
         * 徽标
         */
        private String logo;

        private int inactiveDays;

        private boolean toast;

        private int collectId;

        private boolean subscribePlan;

        private String planDate;

        /**
         * Same pattern as ReadInfo.clone: it returns copy(), so Cloneable is not needed and the
         * exception is never thrown.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        public boolean isSubscribePlan() {
            return subscribePlan;
        }

        public void setSubscribePlan(boolean subscribePlan) {
            this.subscribePlan = subscribePlan;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * Converts 72dp to pixels for the current screen density, for example 144 at density 2. It
         * then asks CdnUtils for a URL sized to that square. A null or empty stored value is
         * returned unchanged.
         */
        public String getHeadUrl() {
            if (!TextUtils.isEmpty(headUrl)) {
                int size = DensityUtils.dpToPx(72.0F);
                return CdnUtils.suitableImageUrl(headUrl, size, size);
            }
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getCorrectQuestionNum() {
            return correctQuestionNum;
        }

        public void setCorrectQuestionNum(int correctQuestionNum) {
            this.correctQuestionNum = correctQuestionNum;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getInactiveDays() {
            return inactiveDays;
        }

        public void setInactiveDays(int inactiveDays) {
            this.inactiveDays = inactiveDays;
        }

        public boolean isToast() {
            return toast;
        }

        public void setToast(boolean toast) {
            this.toast = toast;
        }

        public int getCollectId() {
            return collectId;
        }

        public void setCollectId(int collectId) {
            this.collectId = collectId;
        }

        /**
         * Copies all fourteen fields. headUrl is read through getHeadUrl, so the copy stores the
         * already-resized URL rather than the raw one. Calling getHeadUrl on the copy therefore
         * passes that URL through suitableImageUrl a second time.
         */
        public UserInfo copy() {
            UserInfo other = new UserInfo();
            other.setUserId(getUserId());
            other.setNick(getNick());
            other.setGender(getGender());
            other.setHeadUrl(getHeadUrl());
            other.setBirthday(getBirthday());
            other.setCorrectQuestionNum(getCorrectQuestionNum());
            other.setLevel(getLevel());
            other.setLogo(getLogo());
            other.setInactiveDays(getInactiveDays());
            other.setToast(isToast());
            other.setFlag(getFlag());
            other.setCollectId(getCollectId());
            other.setSubscribePlan(isSubscribePlan());
            other.setPlanDate(getPlanDate());
            return other;
        }
    }
}
