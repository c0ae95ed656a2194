/*
 * Result of claiming a task. It adds to BaseTaskInfo the coins received, a prize type, formatted
 * list text and a prize source whose meaning depends on the prize type.
 */
package com.caldevio.kada.coin.model;

/**
 * 领取结果类，仅取用部分结果
 */
public class TaskResultInfo extends BaseTaskInfo {

    /**
     * Types 4 and 5 pair coins with a lesson or a story, so a coin amount can come with either
     * single-item prize.
     */
    public static final int TYPE_PRIZE_COIN = 1;
    public static final int TYPE_PRIZE_BOOK = 2;
    public static final int TYPE_PRIZE_STORY = 3;
    public static final int TYPE_PRIZE_COIN_BOOK = 4;
    public static final int TYPE_PRIZE_COIN_STORY = 5;

    /**
     * 领取到的酷币
     */
    private int coin;
    //奖励类型: 1 酷币 2课时 3 故事 4 酷币+课时 5 酷币+故事;
    private int prizeType;

    //列表页展示文案，带格式
    private String prizeShowText;
    //奖励来源，根据prizeType不同，意义不同
    private long prizeSource;


    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }

    public String getPrizeShowText() {
        return prizeShowText;
    }

    public void setPrizeShowText(String prizeShowText) {
        this.prizeShowText = prizeShowText;
    }

    public long getPrizeSource() {
        return prizeSource;
    }

    public void setPrizeSource(long prizeSource) {
        this.prizeSource = prizeSource;
    }
}
