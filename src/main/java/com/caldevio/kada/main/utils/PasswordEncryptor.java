package com.caldevio.kada.main.utils;

/**
 * The form of a password sent to the server: its lower-case hex MD5.
 */
public class PasswordEncryptor {

    public static String encrypt(String password) {
        return Md5Util.getStringMD5(password);
    }
}
