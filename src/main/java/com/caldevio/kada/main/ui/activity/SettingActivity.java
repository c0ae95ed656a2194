/*
 * Shows the parent settings and writes each change straight back to storage. doInitView reads the
 * current values from AppSettings, the preferences service and Settings to position every control.
 * The listeners then store each change right away, mostly under AppConstants keys. Login state
 * decides which account and login views are shown; it is refreshed directly, on login and logout
 * events (the activity is registered in doInitListener and unregistered in onDestroy), and by
 * reloading the bound accounts on each resume while logged in.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.AppConstants;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginSuccessEvent;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.model.UserAccountInfo;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.ui.dialog.ClearCacheDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.upgrade.UpgradeHelper;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.widget.SettingAccountView;
import com.caldevio.kada.widget.SettingCheckView;
import com.caldevio.kada.widget.SettingMoreView;
import com.caldevio.kada.widget.SettingProgressView;
import com.caldevio.kada.widget.SleepTimeProgressView;
import com.caldevio.kada.main.listener.OnChildViewClickListener;

import java.util.List;

/**
 * Parent settings: use time, rest time and bedtime, reading options, the accounts bound to the
 * user, cache, share, feedback, about, update check, login and logout.
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.useTimeProgressView)
    SettingProgressView useTimeProgressView;
    @BindView(R.id.restProgressView)
    SettingProgressView restProgressView;
    @BindView(R.id.sleepTimeProgressView)
    SleepTimeProgressView sleepTimeProgressView;
    @BindView(R.id.unEnabledView)
    SettingCheckView unEnabledView;
    @BindView(R.id.showTalentPlanCheckView)
    SettingCheckView showTalentPlanCheckView;
    @BindView(R.id.bookShowQuestionCheckView)
    SettingCheckView bookShowQuestionCheckView;
    @BindView(R.id.clearCacheMoreView)
    SettingMoreView clearCacheMoreView;
    @BindView(R.id.shareMoreView)
    SettingMoreView shareMoreView;
    @BindView(R.id.feedbackMoreView)
    SettingMoreView feedbackMoreView;
    @BindView(R.id.aboutMoreView)
    SettingMoreView aboutMoreView;
    @BindView(R.id.submissionMoreView)
    SettingMoreView submissionMoreView;
    @BindView(R.id.exchangeCenterMoreView)
    SettingMoreView exchangeCenterMoreView;
    @BindView(R.id.lastLineView)
    View lastLineView;
    @BindView(R.id.logoutTextView)
    TextView logoutTextView;
    @BindView(R.id.userIdTextView)
    TextView userIdTextView;
    @BindView(R.id.agreementTextView)
    TextView agreementTextView;
    @BindView(R.id.loginTextView)
    TextView loginTextView;
    @BindView(R.id.accountSpaceView)
    View accountSpaceView;
    @BindView(R.id.accountLayout)
    View accountLayout;
    @BindView(R.id.hwAccountView)
    SettingAccountView hwAccountView;
    @BindView(R.id.accountLineView)
    View accountLineView;
    @BindView(R.id.weixinAccountView)
    SettingAccountView weixinAccountView;
    @BindView(R.id.phoneAccountView)
    SettingAccountView phoneAccountView;
    /**
     * The debug row and its divider are hidden in doInitView.
     */
    @BindView(R.id.debugView)
    View debugView;
    @BindView(R.id.debugLineView)
    View debugLineView;
    @BindView(R.id.check_update)
    View checkUpdateView;
    @BindView(R.id.check_update_line)
    View checkUpdateLineView;
    @BindView(R.id.loadingView)
    DataLoadingView loadingView;

    /**
     * Use time choices in minutes; 0 is no limit. Rest choices in minutes.
     */
    private static final int[] USE_MINUTES = {0, 10, 20, 30, 45, 60};
    /**
     * Labels match USE_MINUTES index for index; one progress index selects both, so the two arrays
     * must keep the same length and order.
     */
    private static final String[] USE_LABELS = {"不限", "10分钟", "20分钟", "30分钟", "45分钟", "60分钟"};
    /**
     * Rest choices are stored in seconds, the minutes here times 60.
     */
    private static final int[] REST_MINUTES = {5, 10, 15, 20, 30};
    /**
     * Labels match REST_MINUTES index for index.
     */
    private static final String[] REST_LABELS = {"5分钟", "10分钟", "15分钟", "20分钟", "30分钟"};

    /**
     * Created once and reused; each account load replaces the callback it holds.
     */
    private StrongReference<DefaultCallback> accountReference;
    private StrongReference<DefaultCallback> logoutReference;

    /**
     * Fetches the preferences service on each call instead of caching it.
     */
    private PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.PREFS_MANAGER);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle("设置");
        AppSettings settings = AppSettings.getInstance();
        // Unlimited selects index 0. Otherwise the stored minutes pick the index, so 30 gives 3. A
        // value missing from the table also falls back to 0.
        useTimeProgressView.update(USE_LABELS, settings.isUnlimited() ? 0 : indexOf(USE_MINUTES, settings.getDurationMinutes()));
        // The rest duration is in seconds: 900 / 60 = 15 gives index 2. A value missing from the
        // table shows as index 0, the 5-minute label.
        restProgressView.update(REST_LABELS, indexOf(REST_MINUTES, settings.getRestDuration() / 60));
        sleepTimeProgressView.updateProgress(settings.getSleepStartHour(), settings.getSleepEndHour());
        // Both switches read as checked when the key has never been written.
        unEnabledView.setChecked(prefs().getBoolean(AppConstants.SLEEP_TIME_UNENABLED_KEY, true));
        showTalentPlanCheckView.setChecked(prefs().getBoolean(AppConstants.SHOW_TALENT_PLAN_KEY, true));
        bookShowQuestionCheckView.setChecked(Settings.getInstance().isShowQuestion());
        // The account row handled as type 3 in loadAccounts is visible only when
        // AppUtils.isHwChannel() is true.
        hwAccountView.setVisibility(AppUtils.isHwChannel() ? View.VISIBLE : View.GONE);
        debugView.setVisibility(View.GONE);
        debugLineView.setVisibility(View.GONE);
        loadingView.hide();
        // Sets the login-dependent views for the current state before any event arrives.
        updateLoginViews();
    }

    /**
     * Linear search that returns the first matching index, or 0 when nothing matches, so callers
     * never get -1.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        useTimeProgressView.setCallBack(new SettingProgressView.SettingProgressCallBack() {
            @Override
            public void getProgressIndex(int progressIndex) {
                // Index 0 maps to 0 minutes: the no-limit flag is set and the stored use time is
                // left as it was. Index 4 clears the flag and stores 45.
                int minutes = USE_MINUTES[progressIndex];
                prefs().putBoolean(AppConstants.NO_LIMITING_USING_KEY, minutes == 0);
                if (minutes > 0) {
                    prefs().putInt(AppConstants.USE_TIME_KEY, minutes);
                }
            }
        });
        restProgressView.setCallBack(new SettingProgressView.SettingProgressCallBack() {
            @Override
            public void getProgressIndex(int progressIndex) {
                // Saved in seconds: index 2 stores 15 * 60 = 900, the unit doInitView divides back
                // by 60.
                prefs().putInt(AppConstants.REST_TIME_KEY, REST_MINUTES[progressIndex] * 60);
            }
        });
        sleepTimeProgressView.setCallBack(new SleepTimeProgressView.SleepTimeProgressCallBack() {
            @Override
            public void getProgressIndex(int moveType, int moonTime, int sunTime) {
                // moonTime is stored under the sleep key and sunTime under the wake-up key;
                // moveType is not used.
                prefs().putInt(AppConstants.SLEEP_TIME_KEY, moonTime);
                prefs().putInt(AppConstants.WAKEUP_TIME_KEY, sunTime);
            }
        });
        unEnabledView.setOnChildClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch flips its own shown state and stores that new state; the preference
                // always equals what the view shows.
                boolean unEnabled = !unEnabledView.isChecked();
                unEnabledView.setChecked(unEnabled);
                prefs().putBoolean(AppConstants.SLEEP_TIME_UNENABLED_KEY, unEnabled);
            }
        });
        showTalentPlanCheckView.setOnChildClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !showTalentPlanCheckView.isChecked();
                showTalentPlanCheckView.setChecked(show);
                prefs().putBoolean(AppConstants.SHOW_TALENT_PLAN_KEY, show);
                // This switch's value is written both to prefs and to UserSettings.
                UserSettings.getInstance().setBookFragmentShowTalentPlan(show);
            }
        });
        bookShowQuestionCheckView.setOnChildClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !bookShowQuestionCheckView.isChecked();
                bookShowQuestionCheckView.setChecked(show);
                Settings.getInstance().setShowQuestion(show);
            }
        });
        clearCacheMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                confirmClearCache();
            }
        });
        shareMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Shares the app name, a fixed description and the app link; the third argument
                // and the last are passed as null.
                ShareProvider.share(SettingActivity.this, new ShareInfo(getString(R.string.app_name),
                        "会讲故事的儿童绘本专家，上万个高品质有声绘本、英文故事。", null, API.URL_APP), null);
            }
        });
        feedbackMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(SettingActivity.this, API.FEEDBACK_ADD_URL);
            }
        });
        aboutMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AboutActivity.startActivity(SettingActivity.this, AppUtils.getVersionName());
            }
        });
        submissionMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(SettingActivity.this, API.SUBMISSION_URL());
            }
        });
        exchangeCenterMoreView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(SettingActivity.this, API.EXCHANGE_CENTER_URL());
            }
        });
        agreementTextView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(SettingActivity.this, API.USER_PROTOCOL_URL);
            }
        });
        loginTextView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LoginOrRegisterActivity.startActivity(SettingActivity.this);
            }
        });
        logoutTextView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                confirmLogout();
            }
        });
        checkUpdateView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UpgradeHelper.checkUpgrade();
            }
        });
        // One listener serves both bindable rows and tells them apart by view identity; the row
        // handled as type 3 gets no bind action here.
        OnChildViewClickListener bindListener = new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                if (childView == phoneAccountView) {
                    ActivityUtil.next(SettingActivity.this, BindingPhoneActivity.class);
                } else if (childView == weixinAccountView) {
                    ((WChatManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.W_CHAT_MANAGER)).wxBind(SettingActivity.this);
                }
            }
        };
        phoneAccountView.setOnChildViewClickListener(bindListener);
        weixinAccountView.setOnChildViewClickListener(bindListener);
        // Registers for the onEventMainThread handlers below; onDestroy unregisters.
        EventCenter.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page-view habit is recorded on every resume, not just the first.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "setting_page_view", TimeUtil.currentTime()));
        // Reloading on each resume refreshes the account rows after returning from a binding
        // screen.
        if (UserService.getInstance().isLogining()) {
            loadAccounts();
        }
    }

    public void onEventMainThread(LoginSuccessEvent event) {
        updateLoginViews();
    }

    public void onEventMainThread(LogoutEvent event) {
        updateLoginViews();
    }

    /**
     * Shows either the login entry or the logout entry with the account block. The user id line
     * needs both a login and a non-empty id, though its text is set either way.
     */
    private void updateLoginViews() {
        boolean logined = UserService.getInstance().isLogining();
        loginTextView.setVisibility(logined ? View.GONE : View.VISIBLE);
        logoutTextView.setVisibility(logined ? View.VISIBLE : View.GONE);
        accountLayout.setVisibility(logined ? View.VISIBLE : View.GONE);
        accountSpaceView.setVisibility(logined ? View.VISIBLE : View.GONE);
        String userId = UserService.getInstance().getCurrentUserId();
        userIdTextView.setVisibility(logined && !TextUtils.isEmpty(userId) ? View.VISIBLE : View.GONE);
        userIdTextView.setText("ID: " + userId);
    }

    /**
     * Fills each account row by type: 1 phone, 2 WeChat, 3 Huawei.
     */
    private void loadAccounts() {
        if (accountReference == null) {
            accountReference = new StrongReference<DefaultCallback>();
        }
        // Replacing the callback on each load means only the latest load's callback is held.
        accountReference.set(new DefaultCallback<List<UserAccountInfo>>() {
            @Override
            public void onDataReceived(final List<UserAccountInfo> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null list is ignored, as is any account whose type is not one of the
                        // three.
                        if (data == null) {
                            return;
                        }
                        for (UserAccountInfo info : data) {
                            if (info.getType() == UserAccountInfo.TYPE_1) {
                                phoneAccountView.update(info);
                            } else if (info.getType() == UserAccountInfo.TYPE_2) {
                                weixinAccountView.update(info);
                            } else if (info.getType() == UserAccountInfo.TYPE_3) {
                                hwAccountView.update(info);
                            }
                        }
                    }
                });
            }
        });
        UserAPI.getUserAllAccountInfo(accountReference);
    }

    /**
     * Cache clearing runs only after the user confirms.
     */
    private void confirmClearCache() {
        new AlertDialog.Builder(this)
                .setMessage("您确定要清除绘本与听书占用的空间吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                }).show();
    }

    /**
     * Deletes the four cache folders on a new thread while a progress dialog is shown. The dismiss
     * and the done toast are posted back through the handler once all four deletes return.
     */
    private void clearCache() {
        final ClearCacheDialog clearCacheDialog = new ClearCacheDialog(this);
        clearCacheDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFolderFile(Dirs.getBooksCachePath(), false);
                FileUtils.deleteFolderFile(Dirs.getAudioCacheDir(), false);
                FileUtils.deleteFolderFile(Dirs.getImageCachePath(), false);
                FileUtils.deleteFolderFile(Dirs.getRequestCachePath(), false);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheDialog.dismiss();
                        ToastUtils.showToast("清除完成");
                    }
                });
            }
        }).start();
    }

    /**
     * Logout runs only after the user confirms.
     */
    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出登录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).show();
    }

    /**
     * The account is logged out here whatever the server answers.
     */
    private void logout() {
        // Records the logout tap before anything else.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "setting_logout_click", TimeUtil.currentTime()));
        if (logoutReference == null) {
            logoutReference = new StrongReference<DefaultCallback>();
        }
        // The callback does nothing with the reply; it is kept only so a request can be made with
        // it.
        logoutReference.set(new DefaultCallback<Object>() {
            @Override
            public void onDataReceived(Object data) {
            }
        });
        // The login name is read for the server request before UserService.logout() runs. The
        // local logout, the switch to the tourist database and the LogoutEvent follow without
        // waiting for the reply.
        UserAPI.doLoginOut(UserService.getInstance().getUserLoginName(), logoutReference);
        UserService.getInstance().logout();
        DatabaseManager.getInstance().switchTouristDatabase();
        EventCenter.fireEvent(new LogoutEvent());
        // Refreshes the views directly as well as through the LogoutEvent this activity receives.
        updateLoginViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops login and logout events from reaching views that are being
        // torn down.
        EventCenter.unregister(this);
        if (accountReference != null) {
            accountReference.clear();
        }
        if (logoutReference != null) {
            logoutReference.clear();
        }
        // Releases the two progress views last, before the base class teardown.
        useTimeProgressView.recycle();
        restProgressView.recycle();
        super.onDestroy();
    }
}
