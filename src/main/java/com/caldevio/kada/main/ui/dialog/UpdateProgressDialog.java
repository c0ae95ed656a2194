/*
 * Shows download progress through a DownloadProgressBar, with a cancel button that can be hidden.
 * Settings made before onCreate are kept in fields and applied in initViews; later ones update the
 * views directly. Cancel closes the dialog, finishes the host when it is a TransparentActivity,
 * and then notifies ProgressCancelListener.
 */
package com.caldevio.kada.main.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.TransparentActivity;
import com.caldevio.kada.main.views.DownloadProgressBar;

public class UpdateProgressDialog extends BaseDialog {
	
	DownloadProgressBar progressBar;
	View cancelButton;
	
	/**
	 * Read in initViews, so setCancelHidden works even before the views exist.
	 */
	boolean cancelHidden;
	
	ProgressCancelListener listener;

	public UpdateProgressDialog(Context context) {
		super(context, R.style.popup_dialog);
	}

	public UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softupdate_progress);
		initViews();
	}

	@Override
	protected void initViews() {
		progressBar = (DownloadProgressBar) findViewById(R.id.update_progress);
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				dismiss();
				if(context instanceof Activity && context instanceof TransparentActivity) {
					((TransparentActivity)context).finish();
				}
				if(listener != null) {
					listener.onCancel();
				}
			}
		});
		if(cancelHidden) {
			cancelButton.setVisibility(View.GONE);
		}
		
		// A back press cannot close the dialog; only the cancel button, when shown, or code
		// calling dismiss ends it.
		setCancelable(false);
	}


	public void resetProgress(){
		if(progressBar != null){
			progressBar.reset();
		}
	}
	/**
	 * Unlike reset and finish, this has no null check, so call it only after onCreate has bound
	 * progressBar.
	 */
	public void setProgress(int progress) {
		progressBar.setProcess(progress);
	}
	
	public void finishProgress() {
		if(progressBar != null) {
			progressBar.finish();
		}
	}

	@Override
	public void applyEffect(Effectstype effect) {
		
	}
	
	public void setCancelHidden(boolean hidden) {
		cancelHidden = hidden;
		if(cancelButton != null) {
			cancelButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}
	
	public interface ProgressCancelListener {
		public void onCancel();
	}

	public ProgressCancelListener getListener() {
		return listener;
	}

	public void setListener(ProgressCancelListener listener) {
		this.listener = listener;
	}

}
