/*
 * Collects the baby's details and the chosen reading dimensions, then asks the server for
 * recommendations. doInitData loads the dimension list into the tree view. A click inside the tree
 * view sends the selection through postSetting, which checks the name and birthday first. On
 * success, the returned content and the same dimension ids are handed to
 * RecommendSubscribeContentActivity and this screen closes. Skip records the event, reports a skip
 * with no dimension ids and closes.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.Constants;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.DimensionInfo;
import com.caldevio.kada.main.model.RecommendContentInfo;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.widget.RecommendSettingTreeView;
import com.caldevio.kada.widget.UserInfoEditView;

import java.util.List;

/**
 * First step after a new user's login: the baby's name, birthday and gender, and the reading
 * dimensions to grow. The choice is sent and the recommended collections are shown next; skip
 * leaves the guide.
 */
public class RecommendSubscribeSettingActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.userInfoEditView)
    UserInfoEditView userInfoEditView;
    @BindView(R.id.recommendIntroduceImageView)
    ImageView recommendIntroduceImageView;
    @BindView(R.id.recommendSettingTreeView)
    RecommendSettingTreeView recommendSettingTreeView;
    @BindView(R.id.skipLayout)
    View skipLayout;

    /**
     * One reference for the dimension load and one for the setting post; onDestroy clears both.
     */
    private StrongReference<DefaultCallback> dimensionReference;
    private StrongReference<DefaultCallback> postReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_subscribe_setting;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle("宝宝信息");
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
        recommendIntroduceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The introduction image opens the reading model page in the in-app web view.
                WebViewActivity.startActivity(RecommendSubscribeSettingActivity.this, API.READING_MODEL_URL());
            }
        });
        recommendSettingTreeView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                // The tree view's payload is turned into the dimension id string with toString; a
                // null payload becomes "".
                postSetting(object == null ? "" : object.toString());
            }
        });
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip records a habit event and sends the skip request with an empty dimension id
                // string; the reply is not handled.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "recommend_setting_skip", TimeUtil.currentTime()));
                TalentPlanAPI.recommendSubscribeSkip("", new StrongReference<DefaultCallback>());
                finish();
            }
        });
    }

    @Override
    public void doInitData() {
        super.doInitData();
        dimensionReference = new StrongReference<DefaultCallback>();
        // Only onDataReceived is overridden here, so the tree view is filled only when the list
        // arrives.
        dimensionReference.set(new DefaultCallback<List<DimensionInfo>>() {
            @Override
            public void onDataReceived(final List<DimensionInfo> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        recommendSettingTreeView.update(data);
                    }
                });
            }
        });
        TalentPlanAPI.getDimensionInfo(dimensionReference);
    }

    /**
     * Reads the name and birthday at the moment of the click and stops with a toast if either is
     * missing or malformed. Otherwise it shows the progress dialog and posts the name, gender,
     * birthday and dimension ids.
     */
    private void postSetting(final String dimensionIds) {
        String name = userInfoEditView.getUserName();
        String birthday = userInfoEditView.getUserBirthday();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请填写宝宝的名字");
            return;
        }
        // The birthday must be four digits, a dash, two digits, a dash and two digits; a one-digit
        // month or day fails, as does null.
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            ToastUtils.showToast("请选择宝宝的生日");
            return;
        }
        DialogFactory.getCustomDialogManager().showDialog(this);
        postReference = new StrongReference<DefaultCallback>();
        postReference.set(new DefaultCallback<RecommendContentInfo>() {
            @Override
            public void onDataReceived(final RecommendContentInfo data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(RecommendSubscribeSettingActivity.this);
                        // The server's content and the dimension ids chosen here both go to the
                        // next screen, which needs the ids again for its own requests.
                        Intent intent = new Intent(RecommendSubscribeSettingActivity.this, RecommendSubscribeContentActivity.class);
                        intent.putExtra(Constants.INTENT_KEY_RECOMMEND_CONTENT_INFO, data);
                        intent.putExtra(Constants.INTENT_KEY_RECOMMEND_DIMENSION_ID, dimensionIds);
                        startActivity(intent);
                        // This screen is finished after the next one starts, so back does not
                        // return to the setting form.
                        finish();
                    }
                });
            }

            @Override
            public void onException(int errorCode, final String errorMessage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(RecommendSubscribeSettingActivity.this);
                        ToastUtils.showToast(errorMessage);
                    }
                });
            }
        });
        // Gender is read when the request is sent and is not validated.
        TalentPlanAPI.postDimensionInfo(name, userInfoEditView.getUserGender(), birthday, dimensionIds, postReference);
    }

    @Override
    protected void onDestroy() {
        if (dimensionReference != null) {
            dimensionReference.clear();
        }
        if (postReference != null) {
            postReference.clear();
        }
        DialogFactory.dismissAllDialog(this);
        // Releases the tree view after the callbacks are cleared and the dialogs are dismissed.
        recommendSettingTreeView.recycle();
        super.onDestroy();
    }
}
