/*
 * Base class for the app's dialogs that refuses to show or dismiss against a finishing or
 * destroyed Activity. show plays a fade-in on the window content through onEffectStart, setEffect
 * and applyEffect. If the dialog cannot show, it is removed from the DialogQueue registered as
 * "dialog_manager". dismiss also removes it from that queue, clears its listeners and releases the
 * shared main-looper handler.
 */
package com.caldevio.kada.main.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.controller.DialogQueue;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.logging.LogHelper;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

public abstract class BaseDialog extends Dialog {

	protected Context context;

	public BaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onInit() {

	}

	/**
	 * Looks up and sets up the content views; subclasses call it after setContentView.
	 */
	protected void initViews() {

	}

	protected void initView() {
		initViews();
	}

	/**
	 * Plays the entrance animation of the content when the dialog shows. A subclass that wants
	 * none overrides one of these steps with an empty body.
	 */
	public void onEffectStart(Effectstype type) {
		setEffect(type);
	}

	public void setEffect(Effectstype type) {
		applyEffect(type);
	}

	public void applyEffect(Effectstype type) {
		// Animates the window's content frame; if that view is not found, nothing plays.
		View content = findViewById(android.R.id.content);
		if (content != null) {
			type.getAnimator().start(content);
		}
	}

	private SafeHandler handler = null;

	/**
	 * Created on first request on the main looper and shared by every caller until dismiss
	 * releases it.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new SafeHandler(Looper.getMainLooper());
		}
		return handler;
	}

	@Override
	public void dismiss() {
		// The real dismiss is skipped for an unusable host, but the cleanup below still runs
		// either way.
		if (canShow(context) && isShowing()) {
			super.dismiss();
		}
		// The proxy is looked up by string key and cast, so it must be registered as a
		// DialogQueue.
		DialogQueue dialogManager = (DialogQueue) ProxyRegistry
				.getDefault().getProxy("dialog_manager");
		dialogManager.remove(this);

		// Each listener is cleared in its own try, so one failure still lets the rest be cleared.
		try {
			setOnKeyListener(null);
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		try {
			setOnCancelListener(null);
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		try {
			setOnShowListener(null);
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		try {
			setOnDismissListener(null);
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		if (handler != null) {
			handler.release();
			// Dropping the reference makes a later getHandler build a fresh handler.
			handler = null;
		}
	}

	/**
	 * A null context gives false and a non-Activity context gives true. An Activity that is
	 * finishing gives false, and so does a destroyed one on API 17 or later.
	 */
	protected boolean canShow(Context context) {
		boolean isValid = false;
		if (context != null) {
			if (context instanceof  Activity) {
				Activity activity = (Activity) context;
				if (!(activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))) {
					isValid = true;
				}
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the dialog opens and resizes the window when it appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setCanceledOnTouchOutside(true);
	}

	void showSoftInput(){
		InputMethodManager inputManager =
				(InputMethodManager) KaDaApplication.getInstance()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

		// This toggles the keyboard, so calling it while the keyboard is visible hides it.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideKeyboard(View view) {
		hideSoftInput(view);
	}

	void hideSoftInput(View windowToken){
		InputMethodManager inputManager =
				(InputMethodManager) KaDaApplication.getInstance()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

		// A view not attached to a window has no token, so nothing is hidden.
		if(windowToken != null && windowToken.getWindowToken() != null) {
			inputManager.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
		}
	}

	@Override
	public void show() {
		if (canShow(context)) {
			super.show();
			onEffectStart(Effectstype.Fadein);
		} else {
			DialogQueue dialogManager = (DialogQueue) ProxyRegistry
					.getDefault().getProxy("dialog_manager");
			dialogManager.remove(this);
		}
	}
}
