/*
 * Reads two conflicting accounts from the intent, shows each one's name and counts side by side,
 * and lets the user pick which to keep; confirm sends a merge request with the kept account as
 * master and the other as the one merged into it. doInitView fills accounts and closes the screen
 * when fewer than two arrived, so the click handlers only see a loaded list. The choice lives in
 * keepFirstAccount: the choose layout's listener writes it and unify reads it. The request's
 * callback is held in unifyReference, which onDestroy clears, and both replies are posted to the
 * activity's handler before any dialog, session or navigation work.
 */
package com.caldevio.kada.main.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.LoginSuccessEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.widget.BindingConflictCellView;
import com.caldevio.kada.widget.BindingConflictChooseLayout;

import java.util.ArrayList;

/**
 * The phone or WeChat being bound already belongs to another account: both accounts are shown
 * with what they hold, the parent picks the one to keep, and the two are merged into it.
 */
public class BindingConflictActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.accountLayout)
    View accountLayout;
    @BindView(R.id.accountDataLayout)
    View accountDataLayout;
    @BindView(R.id.account1IconView)
    ImageView account1IconView;
    @BindView(R.id.account1TitleView)
    TextView account1TitleView;
    @BindView(R.id.account2IconView)
    ImageView account2IconView;
    @BindView(R.id.account2TitleView)
    TextView account2TitleView;
    @BindView(R.id.account1DataLayout)
    LinearLayout account1DataLayout;
    @BindView(R.id.account2DataLayout)
    LinearLayout account2DataLayout;
    @BindView(R.id.conflictChooseLayout)
    BindingConflictChooseLayout conflictChooseLayout;
    @BindView(R.id.conflictLayout)
    LinearLayout conflictLayout;
    @BindView(R.id.bindingButtonLayout)
    View bindingButtonLayout;
    @BindView(R.id.bindingButtonChooseLayout)
    View bindingButtonChooseLayout;
    @BindView(R.id.conflictTextView)
    View conflictTextView;
    @BindView(R.id.cancelBindingTextView)
    View cancelBindingTextView;
    @BindView(R.id.confirmBindingTextView)
    View confirmBindingTextView;

    /**
     * Index 0 and 1 are the two accounts shown in the first and second panel; entries past the
     * second are never read.
     */
    private ArrayList<AccountUnifyInfo> accounts;
    /**
     * True keeps accounts[0] as master; it starts true, so confirming without touching the chooser
     * keeps the first account.
     */
    private boolean keepFirstAccount = true;
    /**
     * Holds the merge callback while the request is out; onDestroy clears it when the screen goes
     * away.
     */
    private StrongReference<DefaultCallback> unifyReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding_conflict;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle("账号合并");
        accounts = (ArrayList<AccountUnifyInfo>) getIntent().getSerializableExtra(ActivityUtil.INTENT_KEY_ACCOUNT_UNIFY_LIST);
        // Both panels and the merge need two accounts, so a missing list or a one-element list
        // closes the screen before anything is shown.
        if (accounts == null || accounts.size() < 2) {
            finish();
            return;
        }
        showAccount(accounts.get(0), account1TitleView, account1DataLayout);
        showAccount(accounts.get(1), account2TitleView, account2DataLayout);
        // The two string resources label the choices for the first and second account; the
        // listener set in doInitListener turns taps on them into keepFirstAccount.
        conflictChooseLayout.init(R.string.binding_keep_current_account, R.string.binding_keep_other_account, true);
    }

    private void showAccount(AccountUnifyInfo info, TextView titleView, LinearLayout dataLayout) {
        // Falls back to the login name when the nick is null or empty, so an account without a
        // nick still gets a title.
        titleView.setText(info.getNick() == null || info.getNick().length() == 0 ? info.getLoginName() : info.getNick());
        // Cleared first so that a second call does not stack another set of cells under the old
        // ones.
        dataLayout.removeAllViews();
        addCell(dataLayout, "咔哒币", String.valueOf(info.getCoin()));
        addCell(dataLayout, "读过的绘本", String.valueOf(info.getBookCount()));
        addCell(dataLayout, "听过的故事", String.valueOf(info.getStoryCount()));
    }

    private void addCell(LinearLayout dataLayout, String title, String count) {
        // One cell per figure, appended in call order, so the rows read coin, books read, stories
        // heard.
        BindingConflictCellView cellView = new BindingConflictCellView(this);
        cellView.update(title, count);
        dataLayout.addView(cellView);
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
        conflictChooseLayout.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                // Any action other than ACTION_ACCOUNT_1 means the second account is kept.
                keepFirstAccount = action == BindingConflictChooseLayout.ACTION_ACCOUNT_1;
            }
        });
        cancelBindingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmBindingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unify();
            }
        });
    }

    /**
     * The chosen account is the master; the other is merged into it.
     */
    private void unify() {
        if (accounts == null) {
            return;
        }
        // With keepFirstAccount true, index 0 is master and index 1 is merged into it; false swaps
        // the two.
        final AccountUnifyInfo master = accounts.get(keepFirstAccount ? 0 : 1);
        AccountUnifyInfo unify = accounts.get(keepFirstAccount ? 1 : 0);
        // The loading dialog stays up until one of the two callbacks, or onDestroy, dismisses it.
        DialogFactory.getCustomDialogManager().showDialog(this);
        unifyReference = new StrongReference<DefaultCallback>();
        // Both callbacks post to the activity's handler, so the dialog, toast, session change and
        // navigation all run there.
        unifyReference.set(new DefaultCallback<String>() {
            @Override
            public void onDataReceived(String data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(BindingConflictActivity.this);
                        // If the kept account is the one already signed in, only its details are
                        // reloaded to pick up the merged data; otherwise the session switches to
                        // the kept account.
                        if (TextUtils.equals(master.getUserId(), UserService.getInstance().getCurrentUserId())) {
                            UserService.getInstance().loadUserDetail(null, true);
                        } else {
                            // the other account is kept and this one is gone: the app goes on logged in as the kept one
                            UserService.getInstance().login(master.getLoginName(), master.getUserId(), false);
                            EventCenter.fireEvent(new LoginEvent(BindingConflictActivity.class.getSimpleName()));
                            EventCenter.fireEvent(new LoginSuccessEvent());
                        }
                        // Opens the result screen in its merged form, then closes this one so back
                        // does not return to the conflict.
                        ActivityUtil.nextBindingSuccessActivity(BindingConflictActivity.this, true);
                        finish();
                    }
                });
            }

            @Override
            public void onException(int errorCode, final String errorMessage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(BindingConflictActivity.this);
                        // The server's message is shown as is; the screen stays open, so the user
                        // can choose again and retry.
                        ToastUtils.showToast(errorMessage);
                    }
                });
            }
        });
        // The reference wrapping the callback, not the callback itself, is handed to the API.
        UserAPI.doAccountUnify(master.getUserId(), master.getType(), unify.getUserId(), unify.getType(), unifyReference);
    }

    @Override
    protected void onDestroy() {
        // Null when no merge was ever started.
        if (unifyReference != null) {
            unifyReference.clear();
        }
        // Closes the loading dialog if the screen goes away while the request is still out.
        DialogFactory.dismissAllDialog(this);
        super.onDestroy();
    }
}
