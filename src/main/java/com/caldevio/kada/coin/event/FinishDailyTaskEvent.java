package com.caldevio.kada.coin.event;

/**
 * A daily task was finished and earned coins.
 */
public class FinishDailyTaskEvent {
    private int coin;

    public FinishDailyTaskEvent(int coin) {
        this.coin = coin;
    }

    public int getCoin() {
        return coin;
    }
}
