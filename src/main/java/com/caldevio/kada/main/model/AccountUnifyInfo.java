package com.caldevio.kada.main.model;

/**
 * An account bound to the verified phone or WeChat (user/validatePhone.json): who it is and what
 * it holds.
 */
public class AccountUnifyInfo extends BaseModel {
    private String userId;
    private int type;
    private String nick;
    private String loginName;
    private int coin;
    private int bookCount;
    private int storyCount;

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getNick() {
        return nick;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getCoin() {
        return coin;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getStoryCount() {
        return storyCount;
    }
}
