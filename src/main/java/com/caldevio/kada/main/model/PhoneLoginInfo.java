package com.caldevio.kada.main.model;

/**
 * The result of a phone login (user/login.json).
 */
public class PhoneLoginInfo extends BaseModel {
}
