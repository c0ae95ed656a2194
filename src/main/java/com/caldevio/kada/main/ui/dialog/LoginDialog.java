/*
 * Prompts the user to log in or register, passing an optional targetUrl on to
 * LoginOrRegisterActivity and recording each outcome through UserHabitService. Every event is
 * tagged with source. The view event is sent on create, and clicks send "source,n", where register
 * is 1, login 2, close 3 and cancel 4. show starts a PlayerController on a packaged resource URI
 * that plays once prepared, and dismiss releases it, so player exists only while the dialog is
 * showing.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.playback.PlayerController;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.utils.SessionUtils;

/**
 * 登录提示框
 */
public class LoginDialog extends BaseDialog {
	PlayerController player;
	/**
	 * Caller-supplied tag put in front of every habit event; for example source 5 with the login
	 * button yields "5,2".
	 */
	int source;
	/**
	 * Null with the two-argument constructor. TextUtils.isEmpty treats null and "" alike, so both
	 * launch without a target.
	 */
	String targetUrl;

	public LoginDialog(Context context, int source) {
		super(context, R.style.popup_dialog);
		this.source = source;
	}

	public LoginDialog(Context context, String targetUrl,int source) {
		super(context, R.style.popup_dialog);
		this.targetUrl = targetUrl;
		this.source = source;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dig_login);
		initViews();
		UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(source),
				"register_guide_view",SessionUtils.getSessionId()));
	}

	@Override
	protected void initViews() {
		findViewById(R.id.close).setOnClickListener(new KaDaApplication.SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				dismiss();
				UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(source + "," +
								String.valueOf(3), "register_guide_click", SessionUtils.getSessionId())
				);
			}
		});

		findViewById(R.id.btn_login).setOnClickListener(new KaDaApplication.SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(source + "," + String.valueOf(2),
						"register_guide_click",SessionUtils.getSessionId()));
				if (TextUtils.isEmpty(targetUrl)) {
					LoginOrRegisterActivity.launch(getContext());
				} else {
					LoginOrRegisterActivity.launch(getContext(), "", targetUrl);
				}
				dismiss();
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(new KaDaApplication.SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(source + "," + String.valueOf(1),
						"register_guide_click",SessionUtils.getSessionId()));
				if (TextUtils.isEmpty(targetUrl)) {
					// Register launches pass true as the fourth argument, unlike login, and pass
					// an empty string when there is no targetUrl.
					LoginOrRegisterActivity.launch(getContext(), "", "", true);
				} else {
					LoginOrRegisterActivity.launch(getContext(), "", targetUrl, true);
				}
				dismiss();
			}
		});

		// Cancel comes from a back press or an outside touch, not from the buttons, which call
		// dismiss directly, so each path logs its own single click code.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(source + "," + String.valueOf(4),
						"register_guide_click",SessionUtils.getSessionId()));
			}
		});
	}

	@Override
	public void applyEffect(Effectstype effect) {

	}

	@Override
	public void show() {
		super.show();

		player = new PlayerController();
		player.setDataSource(KaDaApplication.getAppContext(),
				Uri.parse("android.resource://" + KaDaApplication.getAppContext().getPackageName() + "/2131230741"));
		player.setAudioTipListener(new PlayerController.AudioTipListener() {
			@Override
			public void onPrepared(PlayerController player) {
				player.start();
			}

			@Override
			public void onCompleted(PlayerController player) {

			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// The null check keeps a repeated dismiss, or a dismiss without a preceding show, from
		// releasing the player twice.
		if (null != player) {
			player.release();
			player = null;
		}
	}
}
