/*
 * Hosts the bookshelf screen and switches it between view mode and manage mode. start packs the
 * shelf type and the initial mode into the intent. doInitView reads them, builds the title bar and
 * inserts either the book fragment or the story fragment. Entering manage mode requires a right
 * answer in a children lock dialog. Save leaves manage mode and commits the fragment's edits,
 * while cancel leaves it and drops them. openManageMode and closeManageMode change mEditingMode,
 * the button text, the save bar and the fragment's edit mode together.
 */
package com.caldevio.kada.module.shelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;

public class ShelfActivity extends BaseFragmentActivity {

    /**
     * Shelf type values for start. Any value other than SHELF_TYPE_BOOK selects the story shelf.
     */
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_STORY = 2;

    private static final String EXTRA_SHELF_TYPE = "shelfType";
    private static final String EXTRA_DEFAULT_MODE = "defaultMode";

    @BindView(R.id.titleBarView)
    TitleBar mTitleBarView;
    @BindView(R.id.statusView)
    View mStatusView;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ll_save)
    LinearLayout llSave;

    private int mShelfType;
    private boolean mEditingMode;
    private ChildrenLockDialog lockDialogManageClick;

    private RecyclerPagedListDataAdapter<BaseVO> mAdapter;

    private TextView tvManage;
    private ShelfFragment mShelfFragment;

    /**
     * shelfType picks the fragment. A defaultMode of true opens the screen directly in manage
     * mode, without the lock dialog.
     */
    public static void start(Context context, int shelfType, boolean defaultMode) {
        Intent intent = new Intent(context, ShelfActivity.class);
        intent.putExtra(EXTRA_SHELF_TYPE, shelfType);
        intent.putExtra(EXTRA_DEFAULT_MODE, defaultMode);
        context.startActivity(intent);
    }

    @Override
    public void doInitView() {
        Intent intent = getIntent();
        if (intent == null) {
            throw new RuntimeException("can only start ShelfActivity throw static method 'start()'");
        }
        // Missing extras fall back to view mode and the book shelf. The mode must be read before
        // initTitleBar, which uses it for the button text.
        mEditingMode = intent.getBooleanExtra(EXTRA_DEFAULT_MODE, false);
        mShelfType = intent.getIntExtra(EXTRA_SHELF_TYPE, SHELF_TYPE_BOOK);
        initTitleBar();

        if (!mEditingMode) {
            llSave.setVisibility(View.GONE);
        }
        tvSave.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                doSave();
            }
        });

        showShelfFragment();
    }

    private void showShelfFragment() {
        if (mShelfType == SHELF_TYPE_BOOK) {
            mShelfFragment = new BookShelfFragment();
        } else {
            mShelfFragment = new StoryShelfFragment();
        }
        // Edit mode is set before the transaction commits, so the fragment starts in the
        // activity's mode.
        mShelfFragment.setEditMode(mEditingMode);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mShelfFragment).commit();
    }

    private void initTitleBar() {
        mTitleBarView.setTitle("我的书架");
        tvManage = new TextView(this);
        tvManage.setText(mEditingMode ? R.string.cancel : R.string.manage);
        tvManage.setGravity(Gravity.CENTER);
        tvManage.setPadding(0,0, LocalDisplay.dp2px(10),0);
        tvManage.setTextColor(Color.WHITE);
        tvManage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // dp2px already returns pixels, so the size is applied with COMPLEX_UNIT_PX and is not
        // scaled a second time.
        tvManage.setTextSize(TypedValue.COMPLEX_UNIT_PX, LocalDisplay.dp2px(15));
        tvManage.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                onManageBtnClick();
            }
        });
        mTitleBarView.setCustomizedRightView(tvManage);
        mTitleBarView.setLeftOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                finish();
            }
        });
        // 适配状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // From KITKAT on, the spacer view takes the status bar height so the title bar sits
            // below it; older versions hide the spacer.
            ViewGroup.LayoutParams params = mStatusView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.height = LocalDisplay.getStatusBarHeight();
            mStatusView.setLayoutParams(params);
        } else {
            mStatusView.setVisibility(View.GONE);
        }
    }

    private void doSave() {
        String habitName = mShelfType == SHELF_TYPE_BOOK ? "book_bookshelf_save_click" :
                "story_bookshelf_save_click";
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", habitName, TimeUtil.currentTime()));
        // commitEdit runs while the fragment is still in edit mode, and only then does
        // closeManageMode switch it out.
        mShelfFragment.commitEdit();
        closeManageMode();
    }



    /**
     * In manage mode the button acts as cancel and drops the edits at once. Otherwise manage mode
     * opens only after the lock dialog reports a right answer, and dismissing the dialog leaves
     * the screen in view mode.
     */
    private synchronized void onManageBtnClick() {
        if (mEditingMode) {
            String habitName = mShelfType == SHELF_TYPE_BOOK ? "book_bookshelf_cancel_click" :
                    "story_bookshelf_cancel_click";
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", habitName, TimeUtil.currentTime()));
            mShelfFragment.cancelEdit();
            closeManageMode();
        } else {
            String habitName = mShelfType == SHELF_TYPE_BOOK ? "book_bookshelf_more_manage_click" :
                    "story_bookshelf_more_manage_click";
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", habitName, TimeUtil.currentTime()));
            // A new dialog is made on each click and kept in a field so that onDestroy can detach
            // and dismiss it.
            lockDialogManageClick = new ChildrenLockDialog(this);
            lockDialogManageClick.setCallback(new ChildrenDialogCallback() {
                @Override
                public void onAnswerRight() {
                    openManageMode();
                }

                @Override
                public void onDirectDismiss() {
                }
            });
            lockDialogManageClick.show();
        }
    }

    /**
     * Resets all four pieces of manage state. The null checks let it run before the views or the
     * fragment exist.
     */
    public void closeManageMode() {
        mEditingMode = false;
        if(mShelfFragment != null){
            mShelfFragment.setEditMode(false);
        }
        if (tvManage != null) {
            tvManage.setText(R.string.manage);
        }
        if (llSave != null) {
            llSave.setVisibility(View.GONE);
        }
    }

    private void openManageMode() {
        mEditingMode = true;
        if(mShelfFragment != null){
            mShelfFragment.setEditMode(true);
        }
        if (tvManage != null) {
            tvManage.setText(R.string.cancel);
        }
        if (llSave != null) {
            llSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs initTitleBar to have run, since tvManage is created there.
     */
    public void hideManageButton() {
        tvManage.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shelf;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lockDialogManageClick != null) {
            // The callback is cleared first so that the dialog can no longer call openManageMode
            // once the activity is destroyed.
            lockDialogManageClick.clearCallback();
            if (lockDialogManageClick.isShowing()) {
                lockDialogManageClick.dismiss();
            }
            lockDialogManageClick = null;
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_container;
    }
}
