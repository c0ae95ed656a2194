package com.caldevio.kada.main.model;

/**
 * The result of a phone login (user/login.json).
 */
public class PhoneLoginInfo extends BaseModel {
    private String userId;
    private String loginName;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }
}
