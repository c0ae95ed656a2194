/*
 * Screen where the user types feedback and sends it to the server. Send rejects empty text with a
 * toast. Otherwise it shows a loader and queues a FeedbackRequest, a form-encoded POST of the
 * text. Its listener hides the loader, then either thanks the user and closes the screen or shows
 * a failure toast. Tapping the layout focuses the field and toggles the soft keyboard.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Listener;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.caldevio.core.ApiPaths;
import com.caldevio.core.request.BaseRequest;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity{

	private EditText feedbackText;
	private ImageView backButton;
	private TextView sendButton;
	private LinearLayout feedbackLayout;

	/**
	 * Starts the screen without any extras.
	 */
	public static final void start(Context context) {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	private void initViews() {
		feedbackText = (EditText) findViewById(R.id.feedback_result);
		// Places the cursor at the start of any text already in the field.
		feedbackText.setSelection(0);
		backButton = (ImageView) findViewById(R.id.back);
		sendButton = (TextView) findViewById(R.id.send);
		backButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				hideKeyBoard();
				finish();
			}
		});
		
		sendButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// Only an exactly empty string is rejected; whitespace-only text is still sent.
				if("".equals(feedbackText.getText().toString())) {
					Toast.makeText(FeedbackActivity.this, "反馈意见为空,请认真填写。", Toast.LENGTH_LONG).show();
				} else {
					// Both listener paths below hide this loader; a path without hideLoading would
					// leave it on screen.
					KaDaApplication.showLoading(FeedbackActivity.this);
					FeedbackRequest r = new FeedbackRequest(new Listener<Void>() {

						@Override
						public void onResponse(Void response) {
							KaDaApplication.hideLoading();
							Toast.makeText(FeedbackActivity.this, "感谢您的支持与反馈", Toast.LENGTH_LONG).show();
							hideKeyBoard();
							FeedbackActivity.this.finish();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							KaDaApplication.hideLoading();
							Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
						}
					}, feedbackText.getText().toString());
					
					// Sending is asynchronous; the activity stays open until onResponse finishes
					// it.
					KaDaApplication.getInstance().addToRequestQueue(r);
				}
			}
		});
		feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackText.requestFocus();
				showSoftKeyboard();
			}
		});
	}

	@Override
	protected void showSoftKeyboard() {
		// Toggles instead of forcing the keyboard, so a second tap on the layout can hide it
		// again.
		InputMethodManager imm =(InputMethodManager) KaDaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static class FeedbackRequest extends BaseRequest {
		String content ;

		public FeedbackRequest(Listener<Void> listener, String content) {
			super(Method.POST, ApiPaths.FEEDBACK_PATH, listener);
			this.content = content;

		}

		/**
		 * The server's reply body is ignored; listeners always receive null.
		 */
		protected Void convertResponse(String response) {
			return null;
		}

		@Override
		public String getBodyContentType() {
			return "application/x-www-form-urlencoded";
		}
		
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("content", content);
			return params;
		}

		@Override
		protected Object parseResponse(String response) {
			return this.convertResponse(response);
		}
	}
}
