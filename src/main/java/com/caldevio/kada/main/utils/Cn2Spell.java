package com.caldevio.kada.main.utils;

/**
 * The pinyin of a Chinese text; the work is done by {@link PinyinUtils}.
 */
public class Cn2Spell {

    public static String getPinYin(String text) {
        return PinyinUtils.toPinyin(text);
    }
}
