/*
 * Converts strings to pinyin with pinyin4j, either as whole lowercase syllables without tones or
 * as their first letters only. All three methods clear and reuse one static StringBuffer and
 * return its contents as a new String. In the two whole-string methods, characters with a code of
 * 128 or less are copied unchanged.
 */
package com.caldevio.kada.main.utils;

import com.caldevio.logging.LogHelper;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

public class PinyinUtils {
	public static StringBuffer buffer = new StringBuffer();
	public static String getPinyinInitials(String src) {
		buffer.setLength(0);
		char[] chars = null;
		chars = src.toCharArray();
		String[] pinyins = null;
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			// characters above 128 are converted, the rest are kept as they are
			if (chars[i] > 128) {
				try {
					pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					// Only the first reading is used for a character with several readings, and
					// only its first letter.
					buffer.append(pinyins[0].charAt(0));
				}catch(Exception ex){
					// A failed lookup is logged and the character is skipped, so the output can be
					// shorter than the input.
					LogHelper.logException(ex);
				}
			} else {
				buffer.append(chars[i]);
			}
		}
		return buffer.toString();
	}

	public static String getPinyinInitial(String src) {
		buffer.setLength(0);
		// Only the first character is examined, with pinyin4j's default format. Unlike the other
		// two methods, any character is looked up here, not only those above 128.
		char c = src.charAt(0);
		String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null) {
			// Only the first letter is kept, so the tone the default format adds never appears in
			// the result.
			buffer.append(pinyins[0].charAt(0));
		} else {
			// With no reading, the character itself is returned, e.g. "A" for "Apple".
			buffer.append(c);
		}
		return buffer.toString();
	}

	public static String toPinyin(String src) {
		buffer.setLength(0);
		char[] chars = null;
		chars = src.toCharArray();
		String[] pinyins = null;
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			if (chars[i] > 128) {
				try {
					pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					// The whole first reading is appended with no separator, so syllables run
					// together, e.g. "bei" and "jing" give "beijing".
					buffer.append(pinyins[0]);
				}catch(Exception ex){
					LogHelper.logException(ex);
				}
			} else {
				buffer.append(chars[i]);
			}
		}
		return buffer.toString();
	}

}
