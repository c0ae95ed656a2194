/*
 * Serializable holder of an int status and an int coin count; both read as zero until their
 * setters are called.
 */
package com.caldevio.kada.coin.model;

import java.io.Serializable;

public class CommitTaskResult implements Serializable {
    int status;
    int coin;
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

}
