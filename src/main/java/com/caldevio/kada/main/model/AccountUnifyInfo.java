package com.caldevio.kada.main.model;

/**
 * An account bound to the verified phone or WeChat (user/validatePhone.json).
 */
public class AccountUnifyInfo extends BaseModel {
}
