package com.caldevio.kada.main.model;

/**
 * The result of a Huawei account login (huawei/login.json).
 */
public class HWLoginInfo extends BaseModel {
    private String userId;
    private String loginName;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }
}
