/*
 * Carries a result code, a message and a coin count as a plain bean extending BaseModel, with one
 * getter and one setter for each field.
 */
package com.caldevio.kada.main.model;

public class TaskShareResult extends BaseModel {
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
