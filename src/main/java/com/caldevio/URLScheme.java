/*
 * Constants and a builder for the app's "kada" URI scheme used in redirect links.
 */
package com.caldevio;

public class URLScheme {

	public static final String SCHEMA = "kada";

	//按钮跳转
	public static final String REDIRECT_URI_FORMAT_OPENCATEGORY = "opencategory"; //打开分类
	public static final String REDIRECT_URI_FORMAT_OPENBOOK = "openbook";         //打开图书
	public static final String REDIRECT_URI_FORMAT_OPENSTORY = "openstory";       //打开故事
	public static final String REDIRECT_URI_FORMAT_OPENURL = "openurl";           //打开链接
	
	public URLScheme() {
	}
	
	public static String buildRedirectURIPlay(int bookId){
		return SCHEMA + "://play" + "/?bookId=" + bookId;
	}

}
