package com.caldevio.kada.android.library.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caldevio.kada.android.library.R;

public class CustomProgressDialog extends Dialog {
	TextView messageView;
	public interface BackListener{
		public void onBackPressed();
	}
	BackListener backListener;

	/**
	 * Told when the dialog is cancelled (back key or cancel()).
	 */
	public interface CancelListener {
		void onCancel();
	}

	public interface Callback {
		void onCancel();
	}

	public interface OnCancelListener extends Callback {
	}

	/**
	 * Told when the dialog is closed by its owner.
	 */
	public interface Listener {
		void onClosed();
	}

	/**
	 * Text and cancelability for the next show; a null message keeps the current text.
	 */
	public static class ProgressConfig {
		public String message;
		public boolean cancelable = true;

		public ProgressConfig(String message, boolean cancelable) {
			this.message = message;
			this.cancelable = cancelable;
		}
	}

	CancelListener cancelListener;
	Callback callback;

	public CustomProgressDialog(Context context) {
		this(context, null);
	}

	public CustomProgressDialog(Context context, String message) {
		this(context, R.style.progress_dialog, message);
	}

	/**
	 * Builds the dialog with the given theme; a null message falls back to the built-in loading
	 * text set below.
	 */
	public CustomProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		setContentView(R.layout.dig_progress);

		getWindow().getAttributes().gravity = Gravity.CENTER;
		messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setText("载入中...");
		}

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
				if (callback != null) {
					callback.onCancel();
				}
			}
		});

		// Android calls onKey for both the down and the up event of a key, so the back listener
		// only runs on the up event, once per press. Returning false leaves the back key to the dialog's
		// default handling, so the listener only observes the key and cannot consume it.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(backListener != null){
						backListener.onBackPressed();
					}
				}
				return false;
			}
		});
	}

	public void setBackListener(BackListener backListener){
		this.backListener = backListener;
	}
	
	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setConfig(ProgressConfig config) {
		if (config.message != null) {
			setMessage(config.message);
		}
		setCancelable(config.cancelable);
	}

	public void setLoadingMessage(String message) {
		setMessage(message);
	}

	/**
	 * Replaces the shown text and can be called while the dialog is showing.
	 */
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}


}
