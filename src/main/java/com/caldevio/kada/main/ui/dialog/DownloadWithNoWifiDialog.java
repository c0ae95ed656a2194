/*
 * Shows a two-stage dialog. First comes a notice with yes/no buttons; after yes, a random
 * arithmetic question must be answered before the VerifyListener is told and the account is marked
 * logged in. bindViews wires every button and generates the question once, storing the expected
 * result in answer. The confirm handler compares the typed text against that value. No reports
 * onCancelled and closes.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.manager.AccountManager;
import com.caldevio.kada.main.views.helper.InputHelper;

import java.util.Random;

public class DownloadWithNoWifiDialog extends BaseDialog {
	
	private String[] operators = {"+", "-", "X"};
	/**
	 * Expected result of the current question, set by generateQuestion. It stays within 0..81
	 * because the operands are 0..9 and subtraction is kept non-negative.
	 */
	private int answer;
	private VerifyListener listener;
	private TextView mathSubject;
	private EditText resultInput;
	private LinearLayout textContainer;
	private FrameLayout questionContainer;

	
	public DownloadWithNoWifiDialog(Context context, VerifyListener listener) {
		super(context, R.style.popup_dialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dia_down_with_nowifi);
		bindViews();
	}

	@Override
	public void applyEffect(Effectstype effect) {
		
	}

	void bindViews() {
		
		textContainer = (LinearLayout) findViewById(R.id.text_container);
		questionContainer = (FrameLayout) findViewById(R.id.question_container);
		
		Button yesButton = (Button) findViewById(R.id.btn_yes);
		
		yesButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
			
			@Override
			public void onViewClick(View view) {
				// Swaps the notice text for the question panel; the question was already generated
				// when the views were bound.
				textContainer.setVisibility(View.GONE);
				questionContainer.setVisibility(View.VISIBLE);
			}
		});
		
		
		Button noButton = (Button) findViewById(R.id.btn_no);
		noButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
			
			@Override
			public void onViewClick(View view) {
				if(listener != null) {
					listener.onCancelled();
				}
				dismiss();
			}
		});
		
		mathSubject = (TextView) findViewById(R.id.math_subject);
		generateQuestion();
		resultInput = (EditText) findViewById(R.id.result);
		
		
		findViewById(R.id.confirm).setOnClickListener(new KaDaApplication.OnViewClickListener() {
			
			@Override
			public void onViewClick(View view) {
				String result = resultInput.getText().toString();
				// Empty input fails before parsing. A wrong number shows an error and clears the
				// field, so the user retries the same question.
				if("".equals(result) || Integer.parseInt(result) != answer) {
					InputHelper.showError(getContext(), resultInput);
					resultInput.setText("");
				}else{
					if(listener != null) {
						listener.onVerified();
					}
					// On success the listener runs first, then the login flag and refresh. The
					// keyboard is hidden for the focused view before dismiss closes the window.
					AccountManager.getInstance().setLoggedIn(true);
					AccountManager.getInstance().refresh();
					hideKeyboard(getCurrentFocus());
					dismiss();
				}
			}
		});
		
	}

	private void generateQuestion() {
		Random ran = new Random();
		int op1 = ran.nextInt(10);
		int op2 = ran.nextInt(10);
		String operator = operators[ran.nextInt(3)];
		
		if(operator == "+") {
			answer = op1 + op2;
			mathSubject.setText(op1 + "  +  " + op2 + "  = ");
		}else if(operator == "-") {
			// The larger operand goes first so answer is never negative; for example op1=3 and
			// op2=7 shows "7 - 3 =" with answer 4.
			answer = op1 >= op2 ? (op1 - op2) : (op2 - op1);
			String question = op1 >= op2 ? (op1 + "  -  " + op2 + "  =  ") : (op2 + "  -  " + op1 + "  = ");
			mathSubject.setText(question);
		}else if(operator == "X") {
			answer = op1 * op2;
			mathSubject.setText(op1 + "  X  " + op2 + "  = ");			
		}
	}
	
	public interface VerifyListener {
		public void onVerified();
		public void onCancelled();
	}
}
