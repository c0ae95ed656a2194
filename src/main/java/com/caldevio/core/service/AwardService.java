/*
 * Decides whether a device-id award request is needed, then refreshes the token and announces the
 * result. The constructor registers with EventBus, recycle unregisters, and initialize loads the
 * stored award flag into needAward. A VisibilityHolder event clears syncing and calls
 * requestAward. requestAward either goes straight to the token refresh or first requests the
 * device-id award. A successful refresh sets syncing and posts AwardEvent on the main-looper
 * handler.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.SecurityApi;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.VisibilityHolder;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PrefsCache;

import de.greenrobot.event.EventBus;

public class AwardService extends HandlerService {

	/**
	 * Set true only after a successful token refresh and read under this object's lock; while true
	 * it blocks requestAward.
	 */
	private boolean syncing = false;
	/**
	 * Marks a request in flight so repeated calls return early; every callback path resets it.
	 */
	private boolean requesting = false;

	private String needAwardKey = "needAwardUserDeviceId";
	private volatile boolean checking = false;
	private boolean needAward = false;

	public static class AwardState {
	}

	public static class AwardEvent {
	}

	public AwardService() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void recycle() {
		super.recycle();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initialize() {
		super.initialize();
		loadAwardState();
	}

	/**
	 * A primary flag reloads the stored award state unless a token refresh has already succeeded.
	 */
	public void onEvent(FlagEvent flagEvent) {
		if (flagEvent.primary && !isSyncing()) {
			initialize();
		}
	}

	public void onEvent(VisibilityHolder visibilityHolder) {
		needAward = true;
		setSyncing(false);
		requestAward(false);

	}

	public boolean isSyncing() {
		synchronized (this) {
			return syncing;
		}
	}

	public void setSyncing(boolean syncing) {
		synchronized (this) {
			this.syncing = syncing;
		}
	}

	/**
	 * Returns without a request when offline, while a request is pending, or after a successful
	 * refresh.
	 */
	public void requestAward(boolean updateTS) {
		if (!NetworkUtils.isNetworkAvailable(KaDaApplication.getInstance())
				|| requesting || isSyncing()) {
			return;
		}
		requesting = true;
		if (UserManager.getInstance().isUseUserDir() || !needAward) {
			requestAwardOnly(updateTS);
		} else {
			// On success the stored flag is cleared and the refresh is forced with updateTS true,
			// whatever the caller passed.
			SecurityApi.requestDeviceIdAward(updateTS,
					new API.ResponseCallback() {

						@Override
						public void onSuccess(Object respData) {
							requesting = false;
							final PrefsCache prefsCache = (PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager");
							prefsCache.putBoolean(needAwardKey, false);
							requestAwardOnly(true);
						}

						@Override
						public void onFailure(int respCode, String respMsg) {
							setSyncing(false);
							requesting = false;
						}
					});
		}
	}

	private void requestAwardOnly(boolean updateTS) {
		SecurityApi.requestRefreshToken(updateTS, new API.ResponseCallback() {

			@Override
			public void onSuccess(Object respData) {

				setSyncing(true);
				requesting = false;

				getHandler().post(new Runnable() {

					@Override
					public void run() {
						EventBusHelper.post(new AwardEvent());
					}
				});
			}

			@Override
			public void onFailure(int respCode, String respMsg) {
				setSyncing(false);
				requesting = false;
			}
		});
	}

	/**
	 * Only ever sets needAward to true: from the stored flag, or for a new user or a device id
	 * that differs from the channel string, in which case the flag is also stored so it survives
	 * restarts.
	 */
	private void loadAwardState() {
		final PrefsCache prefsCache = (PrefsCache) ProxyRegistry.getDefault()
				.getProxy("pres_manager");
		if (prefsCache.getBoolean(needAwardKey)) {
			needAward = true;
		} else {
			if (KaDaApplication.IS_NEW_USER
					|| !TextUtils.equals(AppSettings.getInstance()
							.getDeviceId(),
                            KaDaApplication.getChannel())) {
				needAward = true;
				prefsCache.putBoolean(needAwardKey, true);
			}
		}
	}

}
