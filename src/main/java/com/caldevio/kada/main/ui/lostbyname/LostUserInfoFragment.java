/*
 * Collects a child's gender and a name in Chinese characters, asks the server to generate a
 * personalised book, then fetches that book's details. Creation is two chained requests.
 * createLostBook returns an id string, which is then passed to a detail request built in advance.
 * Progress is shown before the chain and dismissed on each success or failure branch. The gender
 * field is shared by the profile preselection, the two toggle buttons and the confirm check.
 * fromShelf, set through setParams, decides whether a finished book is added to the shelf with the
 * host activity closed, or the history list is opened. The title-bar button opens the same history
 * list.
 */
package com.caldevio.kada.main.ui.lostbyname;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldevio.core.ApiPaths;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.service.FeatureSwitchService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.event.CreatedBookEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.MyScrollView;
import com.caldevio.kada.store.config.AppConfig;

public class LostUserInfoFragment extends TitleBasedFragment {

    ImageView girlButton;
    ImageView boyButton;
    EditText nameInput;

    /**
     * Holds the display value of the chosen gender; it stays null until the profile or a button
     * sets it, and confirm refuses to proceed while it is null.
     */
    String gender;
    /**
     * Both requests are fields so the back listener registered on confirm can cancel whichever is
     * still running.
     */
    ApiRequests.ApiRequest2<String> createRequest;
    ApiRequests.ApiRequest2 detailRequest;

    /**
     * Defaults to false, so without a Boolean parameter a finished book leads to the history list.
     */
    boolean fromShelf;

    @Override
    protected void onCreateContent(Bundle arguments) {
        // Adjust-resize shrinks the window when the keyboard opens, which lets the global-layout
        // listener below measure the height difference; the keyboard also starts hidden.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onCreateContent(arguments);

        setContentLayout(R.layout.fragment_lost_userinfo);

        setupViews();

    }

    @Override
    public void setParams(Object param) {
        // Null or non-Boolean parameters leave fromShelf unchanged.
        if (param != null && param instanceof Boolean) {
            fromShelf = (Boolean) param;
        }
    }

    void setupViews() {
        setBackgroundRes(R.drawable.bg_login);

        setTitle("生成绘本");

        // The history button is built in code and placed in the title bar's right container,
        // aligned right and centred vertically, with a 5dp right margin and 4dp padding.
        TextView rightText = new TextView(getHostActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, DensityUtils.dpToPx(5.0F), 0);
        rightText.setLayoutParams(lp);
        rightText.setText("我的专属");
        rightText.setBackgroundResource(R.drawable.bg_lost_by_name_text);
        rightText.setTextColor(Color.WHITE);
        rightText.setGravity(Gravity.CENTER);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int padding = DensityUtils.dpToPx(4.0F);
        rightText.setPadding(padding, padding, padding, padding);
        getTitleBar().getRightViewContainer().addView(rightText);
        rightText.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "lost_my_name_history", SessionUtils.getUserId()));
                FragmentNavigator.open(LostByNameHistoryListFragment.class, null, true);
            }
        });

        boyButton = (ImageView) findView(R.id.btn_boy);
        girlButton = (ImageView) findView(R.id.btn_girl);

        // A profile gender of "m" or "f" (any case) preselects the matching button; anything else,
        // including null or empty, leaves both unselected and gender null, so the user must pick
        // one.
        String g = UserInfoService.getInstance().getGender();
        if (g != null && g.length() > 0) {
            if ("m".equalsIgnoreCase(g)) {
                girlButton.setSelected(false);
                boyButton.setSelected(true);
                gender = "男";
            } else if ("f".equalsIgnoreCase(g)) {
                girlButton.setSelected(true);
                boyButton.setSelected(false);
                gender = "女";
            }
        }
        nameInput = (EditText) findView(R.id.name);

        // The two buttons act as a radio pair: each selects itself, deselects the other and
        // overwrites gender.
        girlButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                girlButton.setSelected(true);
                boyButton.setSelected(false);
                gender = "女";

            }
        });

        boyButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boyButton.setSelected(true);
                girlButton.setSelected(false);
                gender = "男";
            }
        });

        MagicTextView muji = (MagicTextView) findView(R.id.btn_reserve);
        muji.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "lost_my_name_book_books", SessionUtils.getUserId()));
                WebViewActivity.startActivity(getHostActivity(), ApiPaths.reserveUrl);
            }
        });
        // The reserve button, which opens ApiPaths.reserveUrl in a web view, is shown only when
        // the feature switch is enabled.
        if (FeatureSwitchService.getInstance().isEnabled()) {
            muji.setVisibility(View.VISIBLE);
        } else {
            muji.setVisibility(View.GONE);
        }

        MagicTextView startBtn = (MagicTextView) findView(R.id.btn_confirm);
        startBtn.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "lost_my_name_page_create", SessionUtils.getUserId()));
                // Checks run in order: gender chosen, then trimmed name non-empty, then every
                // character in U+4E00–U+9FA5; "  " fails the second check, while "Tom" and "小明1"
                // fail the third.
                if (gender == null) {
                    ToastUtils.show("请输入宝宝性别");
                    return;
                }
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("请输入宝宝姓名");
                    return;
                }
                if (!name.matches("[\\u4e00-\\u9fa5]+")) {
                    ToastUtils.show("请输入宝宝中文姓名");
                    return;
                }
                // Progress is shown before any request; each terminal branch below calls
                // dismissProgress.
                showProgress();
                createRequest = BookApi.createLostBook(name, gender);
                // Creation gets a 20-second timeout, that is 20 * 1000 milliseconds.
                createRequest.setTimeout(20 * 1000);
                // Built up front, before the create call, so the back listener can cancel it even
                // before the create response arrives.
                detailRequest = BookApi.getBookDetailRequest();
                createRequest.execute(new ApiRequests.RequestCallback() {
                    @Override
                    public void onSuccess(Object resObj) {
                        handleCreated((String) resObj);
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                        dismissProgress();
                        ToastUtils.show(err);
                    }

                    void handleCreated(String id) {
                        // A null id is treated as a failure and shows the generic retry message.
                        if (id != null) {
                            detailRequest.execute(id, new ApiRequests.RequestCallback() {
                                @Override
                                public void onSuccess(Object resObj) {
                                    handleDetail((BookDetailInfo) resObj);
                                }

                                @Override
                                public void onFailure(int errCode, String err) {
                                    dismissProgress();
                                    ToastUtils.show(err);
                                }

                                void handleDetail(BookDetailInfo detailInfo) {
                                    // Progress is dismissed before either navigation path, and
                                    // also when the detail is null.
                                    dismissProgress();
                                    if (detailInfo != null) {
                                        // When opened from the shelf, the new book id is added to
                                        // AppConfig, the host activity finishes, and a
                                        // CreatedBookEvent is posted; otherwise the history list
                                        // fragment opens.
                                        if (fromShelf) {
                                            AppConfig.getInstance().addBook(detailInfo.getBookId());
                                            getHostActivity().finish();
                                            EventCenter.post(new CreatedBookEvent());
                                        } else {
                                            FragmentNavigator.open(LostByNameHistoryListFragment.class, null, true);
                                        }
                                    } else {
                                        ToastUtils.show("请求失败，请重新尝试");
                                    }
                                }
                            });
                        } else {
                            dismissProgress();
                            ToastUtils.show("请求失败，请重新尝试");
                        }
                    }
                });
                // A back press cancels whichever of the two requests still exists and nulls its
                // field.
                setBackListener(new CustomProgressDialog.BackListener() {
                    @Override
                    public void onBackPressed() {
                        if (createRequest != null) {
                            createRequest.cancel();
                            createRequest = null;
                        }
                        if (detailRequest != null) {
                            detailRequest.cancel();
                            detailRequest = null;
                        }
                    }
                });
            }
        });

        final MyScrollView scrollView = (MyScrollView)findView(R.id.main_container);
        // scroll the form up while the soft keyboard takes part of the screen
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view's height minus the scroll view's height; for example, a root of
                // 1920 and a scroll view of 1100 give 820, which is over the 100-pixel threshold,
                // so the form scrolls to y=820, while 100 or less scrolls back to the top.
                int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
                if (heightDiff > 100) {
                    scrollView.smoothScrollTo(0, heightDiff);
                } else {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch events unconsumed, so the scroll view still handles
                // them normally.
                return false;
            }
        });
    }


}
