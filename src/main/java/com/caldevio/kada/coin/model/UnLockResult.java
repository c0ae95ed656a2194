/*
 * Plain data holder that pairs a numeric code, an unlock flag and a message, each read and written
 * through its own getter and setter.
 */
package com.caldevio.kada.coin.model;

public class UnLockResult {
    private int code;
    private boolean unLock;
    private String msg;
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public boolean isUnLock() {
        return unLock;
    }
    
    public void setUnLock(boolean unLock) {
        this.unLock = unLock;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
