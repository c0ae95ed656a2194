package com.caldevio.kada.main.model;

/**
 * The result of a login or registration by SMS code (user/codeLoginAndReg.json). isReg is 1 when
 * the phone was registered by this call.
 */
public class CodeLoginOrRegisterInfo extends BaseModel {
    private String userId;
    private String loginName;
    private int isReg;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getIsReg() {
        return isReg;
    }
}
