/*
 * Static string helpers that strip HTML, truncate with a suffix, pad on the left, check formats
 * with regexes, derive an index letter, validate nicknames, and convert between maps and key=value
 * strings. The methods are independent, except that filterHtml(String) and trimString(String, int)
 * delegate to their fuller overloads. Null handling differs: filterHtml, subString, isBlank,
 * trimString, padStart and getAlpha accept null. The regex checks and the map parsers throw on
 * null, because Pattern.matcher and StringTokenizer both reject it.
 */
package com.caldevio.kada.android.library.utils;

import android.text.Html;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符操作工具包
 */
public class StringUtil {

	/** 空字符常量 */
	public final static String EMPTY = "";
	
	private final static String CHAR_POUND_SIGN = "#";

	/**
	 * 过滤HTML代码
	 * @param str 过滤原始数据
	 * @param keepOriginalNewLine 过滤时是否保留原有的换行,true为保留,false为去除
	 */
	public static String filterHtml(String str,boolean keepOriginalNewLine){
		// Null or whitespace-only input returns "" without being parsed.
		if(str==null || str.trim().equals("")){
			return EMPTY;
		}
		String result = Html.fromHtml(str).toString();
		if(!keepOriginalNewLine){
			// Each \r and \n is removed on its own, so "a\r\nb" becomes "ab".
			result=result.replaceAll("\r|\n", "");
		}
		return result;
	}

	/**
	 * 过滤HTML代码,
	 * @param str 过滤原始数据
	 *
	 */
	public static String filterHtml(String str){
		return filterHtml(str,false);
	}

	/**
	 * 截取字符串
	 */
	public static String subString(int length, String str){
		// At least three characters must fit for "...". For example, length 5 and "abcdefg" give
		// "ab...", which is exactly 5 characters.
		if(length < 3){
			return null;
		}
		if(str != null && str.length() > length){
			return str.subSequence(0, length - 3) + "...";
		}
		return str;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		return EMPTY.equals(str.trim());
	}

	/**
	 * 截取后为字符串添加后缀
	 * @param str 需要统一添加后缀的字符串
	 * @param length 截取的字符串长度(可将后缀长度加上)
	 * @param suffix 统一添加的后缀
	 */
	public static String trimString(String str, int length, String suffix){
		// Every invalid-input case returns "." rather than null or the original string.
		if(suffix == null || suffix.length()<=0){
			return ".";
		}
		int sLength = suffix.length();
		if(length < sLength){
			return ".";
		}
		if(str == null){
			return ".";
		}
		if(str.length() > length){
			// The result is exactly length characters. For example, length 6 with suffix "…" turns
			// "abcdefgh" into "abcde…".
			return str.subSequence(0, length - sLength) + suffix;
		}
		return str;
	}


	/**
	 * 截取后为字符串添加后缀
	 * @param str 需要统一添加后缀的字符串
	 * @param length 截取的字符串长度(可将后缀长度加上)
	 */
	public static String trimString(String str, int length){
		return trimString(str, length, "…");
	}


	/**
	 * 字符串前补齐
	 * @param string 原始字符串
	 * @param size 补齐后的字符串长度
	 * @param padChar 需要补的字符
	 */
	public static String padStart(String string, int size, char padChar) {
		if(string != null  && string.length()<size){
			StringBuilder sb = new StringBuilder(size);
			int strSize = string.length();
			// For example, "7" with size 3 and '0' gives "007". Null input, or input already at
			// least size long, comes back unchanged.
			for (int i = strSize; i < size; i++) {
				sb.append(padChar);
			}
			sb.append(string);
			string = sb.toString();
		}
		return string;
	}

	/**
	 * 验证手机号码
	 * @return boolean  true || false
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits, a three-digit prefix plus 8 more. Under 15, a 4, a comma or a
		// non-digit is excluded, so 154 fails. Under 14, only 147 passes.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(14[7])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证邮箱地址是否正确
	 */
	public static boolean isEmail(String email) {
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(str);
		Matcher matcher = p.matcher(email);
		return matcher.matches();
	}

	/**
	 * 验证中英文
	 */
	public static boolean checkName(String str) {
		// Spaces are allowed, and + means an empty string fails.
		String regex = "^[a-zA-Z\\s\\u4E00-\\u9FA5]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 获取关键字
	 */
	public static String getAlpha(String name) {
		if (name == null) {
			return CHAR_POUND_SIGN;
		}
		if (name.length() == 0) {
			return CHAR_POUND_SIGN;
		}
		char c = name.charAt(0);
		// Only an ASCII letter in first place counts, and it is upper-cased. For example, "bob"
		// gives "B", while "1a" or a Chinese character gives "#".
		if((c >= 'a' && c <='z') || (c >= 'A' && c <='Z')){
			return String.valueOf(c >= 'a' ? Character.toUpperCase(c) : c);
		}else {
			return CHAR_POUND_SIGN;
		}
	}

	/**
	 * 校验用户名
	 */
	public static String checkUserName(String input) {
		if (TextUtils.isEmpty(input)) {
			return "姓名不能为空";
		} else {
			// The trim comes after the emptiness check, so "   " passes that check, trims to
			// length 0 and gets the length message.
			input = input.trim();
		}
		if (input.length() < 2 || input.length() > 20) {
			return "昵称必须由2-20位的中文、数字、字母以及_组成";
		}

		// Returns null to mean the input is valid; otherwise it returns the message to show.
		return null;
	}

	/**
	 * 判断是否中文
	 *
	 * @return 如果是中文 返回true 否则请返回 false
	 */
	public static boolean checkChinseName(String name) {
		Pattern p = Pattern.compile("^[\u4e00-\u9fa5]+$");
		Matcher m = p.matcher(name);
		return m.matches();
	}

	/**
	 * 判断是英文
	 */
	public static boolean checkEnglisthName(String name) {
		Pattern p = Pattern.compile("^[a-zA-Z\\s]+$");
		Matcher matcher = p.matcher(name);
		return matcher.matches();
	}

	/**
	 * 将字符串转为map
	 * @param keyValues
	 * 需要转化的字符串,键值对以";"分隔
	 */
	public static Map transStringToMap(String keyValues) {

		Map<String, String> map = new HashMap<String, String>();

		StringTokenizer paramAtoms = new StringTokenizer(keyValues, ";");
		while (paramAtoms.hasMoreTokens()) {
			String[] keyValue = paramAtoms.nextToken().split("=", 2);
			// A token without "=" maps to null, and a repeated key keeps its last value. Empty
			// tokens are skipped, so ";;a=1" gives one entry. A value keeps any "=" it holds.
			String key = keyValue[0];
			// An empty value such as "a=" also maps to null.
			String valueStr = keyValue.length > 1 && keyValue[1].length() > 0 ? keyValue[1] : null;
			map.put(key, valueStr);
		}
		return map;
	}

	/**
	 * Same idea with "," between pairs. StringTokenizer drops empty pieces, so "a=b=c" maps a to
	 * "b", "=x" maps x to null, and a lone "=" throws NoSuchElementException.
	 */
	public static Map transStringToMap2(String keyValues) {

		Map<String, String> map = new HashMap<String, String>();

		StringTokenizer paramAtoms = new StringTokenizer(keyValues, ",");
		while (paramAtoms.hasMoreTokens()) {
			StringTokenizer keyValue = new StringTokenizer(paramAtoms.nextToken(), "=");
			String key = keyValue.nextToken();
			String valueStr = keyValue.hasMoreTokens() ? keyValue.nextToken() : null;
			map.put(key, valueStr);
		}
		return map;
	}

	/**
	 * 将传入的Map转化为字符串,键值对以";"分隔
	 * @param map
	 * 需要转化的map
	 * @return
	 * 转化过后的字符串
	 */
	public static String transMapToString(Map map) {
		// Null or empty maps return "".
		if (map == null || map.size() == 0) {
			return EMPTY;
		}

		StringBuffer sb = new StringBuffer();
		for (Iterator<Map.Entry> iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry) iter.next();
			sb.append(e.getKey().toString());
			sb.append("=");
			// A null value is written as nothing, giving "a=", which transStringToMap reads back
			// as null. A null key throws here.
			sb.append(e.getValue() == null ? EMPTY : e.getValue().toString());
			// The separator goes only between entries, never after the last one, and entries
			// follow the map's own iteration order.
			sb.append(iter.hasNext() ? ";" : EMPTY);
		}
		return sb.toString();
	}
}
