package com.caldevio.kada.main.model;

/**
 * The result of a login or registration by SMS code (user/codeLoginAndReg.json).
 */
public class CodeLoginOrRegisterInfo extends BaseModel {
}
