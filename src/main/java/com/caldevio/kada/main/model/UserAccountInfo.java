/*
 * Holds one account's type, status, nickname, login name and head URL as a plain bean extending
 * BaseModel, read and written through one getter and one setter per field.
 */
package com.caldevio.kada.main.model;

public class UserAccountInfo extends BaseModel {

    /**
     * The TYPE_ and STATUS_ constants are plain int values. setType and setStatus store any int
     * without checking it against them. Both fields start at 0, which equals STATUS_0 but matches
     * no TYPE_ constant.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;

    private int type;
    private int status;
    private String nick;
    private String loginName;
    private String headUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
