/*
 * Base for page-facing controllers. It keeps the Activity and an optional WebView for subclasses,
 * and it provides two default actions that return null, which BaseController.makeResult turns into
 * an empty ActionResult.
 */
package com.caldevio.kada.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

public class Controller extends BaseController {
    protected static final String TAG = "Controller";
    protected Activity mContext;
	protected WebView mWebView;
	protected int mWidth;
	protected int mHeight;
	protected Uri mPictureUri;
	public Controller(Activity mContext, WebView mWebView) {
		// The superclass constructor has already scanned this object's runtime class, so subclass
		// actions are registered before these fields are set.
		super();
		this.mContext = mContext;
		this.mWebView = mWebView;
		setJavaScriptEnabled();
	}
	
	/**
	 * This form leaves mWebView null and does not change any WebView settings.
	 */
	public Controller(Activity mContext) {
		this.mContext = mContext;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setJavaScriptEnabled() {
		if (mWebView == null) {
			return;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	protected ActionResult contentActionResult(String content) {
		return new ActionResult(content);
	}
	
    protected ActionResult emptyActionResult()
    {
        return null;
    }

    @ActionAnnotation(isAsyn = false)
	public ActionResult getUserInfo(String... params) {
	    return this.emptyActionResult();
	}
	
	/**通过相册选择图片
	 */
	@ActionAnnotation(isAsyn = false)
    public ActionResult selectPicture(String... extra) {
        return this.emptyActionResult();
    }
	
}
