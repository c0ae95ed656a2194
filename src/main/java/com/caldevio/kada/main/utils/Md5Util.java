package com.caldevio.kada.main.utils;

import android.util.Base64;

import com.caldevio.logger.LogHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: as lower-case hex of a text, and as Base64 (the form of a Content-MD5 header).
 */
public class Md5Util {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return (text == null ? "" : text).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getStringMD5(String text) {
        byte[] digest = md5().digest(utf8(text));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Base64 MD5 of the UTF-8 text.
     */
    public static String MD5Base64(String text) {
        return Base64.encodeToString(md5().digest(utf8(text)), Base64.NO_WRAP);
    }

    /**
     * Base64 MD5 of a file's content, or null when it can't be read.
     */
    public static String getMD5EncryptedByBase64(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digest = md5();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
