/*
 * Shows an update notice. Confirm closes the dialog, notifies DownloadListener and logs
 * "update_notice_download". Cancel closes it, finishes a TransparentActivity host and logs
 * "update_notice_cancel". Content text, centering and the hidden-cancel setting can be given
 * before or after creation: they are stored in fields for initViews and applied straight to the
 * views once those exist. A back press cannot cancel the dialog.
 */
package com.caldevio.kada.main.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.TransparentActivity;
import com.caldevio.kada.main.utils.SessionUtils;

public class UpdateVersionDialog extends BaseDialog {
	
	TextView contentText;	
	View cancelButton;
	
	String content;
	boolean centered;
	
	boolean cancelHidden;
	
	DownloadListener listener;
	
	public UpdateVersionDialog(Context context) {
		super(context, R.style.popup_dialog);
	}
	
	public UpdateVersionDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dig_hint_layout);
		initViews();
	}

	@Override
	protected void initViews() {
		contentText = (TextView) findViewById(R.id.content);
		// Null or empty content leaves the layout's own text in place.
		if(content != null && content.length() > 0) {
			contentText.setText(content);
		} 
		
		// Centering only ever sets gravity; passing false later does not restore the earlier
		// gravity.
		if(centered) {
			contentText.setGravity(Gravity.CENTER);
		}
		
		findViewById(R.id.confirm).setOnClickListener(new KaDaApplication.OnViewClickListener() {

			@Override
			public void onViewClick(View v) {
				// Dismiss runs before the listener and tracking, so the download is started after
				// the dialog is gone.
				dismiss();
				if(listener != null) {
					listener.onDownload();
				}
				UserHabitService.getInstance().track(UserHabitService.newUserHabit("update_notice_download", "", SessionUtils.getSessionId()));
			}
		});
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {

			@Override
			public void onViewClick(View v) {					
				dismiss();
				if(context instanceof Activity && context instanceof TransparentActivity) {
					((TransparentActivity)context).finish();
				}
				UserHabitService.getInstance().track(UserHabitService.newUserHabit("update_notice_cancel", "", SessionUtils.getSessionId()));
			}
		});
		if(cancelHidden) {
			cancelButton.setVisibility(View.GONE);
		}
		setCancelable(false);
	}


	@Override
	public void applyEffect(Effectstype effect) {
		
	}
	
	public void setContent(String content, boolean centered) {
		this.content = content;
		this.centered = centered;
		// Before onCreate, contentText is null and only the fields are stored for initViews.
		// Unlike initViews, an empty string here clears the text.
		if(contentText != null) {
			contentText.setText(content);
			if(centered) {
				contentText.setGravity(Gravity.CENTER);
			}
		}
	}
	
	public void setCancelHidden(boolean hidden) {
		cancelHidden = hidden;
		if(cancelButton != null) {
			cancelButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}		
	}
	
	public interface DownloadListener {
		public void onDownload();
	}

	public DownloadListener getListener() {
		return listener;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	

}
