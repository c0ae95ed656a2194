/*
 * Serializable holder of a code, a message and a coin count, set and read only through plain
 * accessors; code and coin default to zero and the message to null until set.
 */
package com.caldevio.kada.coin.model;

import java.io.Serializable;

public class GainResult implements Serializable {
    int code;
    String msg;
    int coin;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
