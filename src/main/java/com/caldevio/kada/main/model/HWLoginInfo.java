package com.caldevio.kada.main.model;

/**
 * The result of a Huawei account login (huawei/login.json).
 */
public class HWLoginInfo extends BaseModel {
}
