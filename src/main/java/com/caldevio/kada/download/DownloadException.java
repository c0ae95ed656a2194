/*
 * A checked exception for a failed download, carrying an optional extra string next to the
 * message; the extra stays null with the one-argument constructor.
 */
package com.caldevio.kada.download;

/** 下载失败的异常信息
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String mExtra;
	
	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
	
	public DownloadException(String detailMessage, String extra) {
		super(detailMessage);
		mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}
}
