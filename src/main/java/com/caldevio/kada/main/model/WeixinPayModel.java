package com.caldevio.kada.main.model;

/**
 * The WeChat account of a login.
 */
public class WeixinPayModel extends BaseModel {
    private String openID;

    public String getOpenID() {
        return openID;
    }
}
