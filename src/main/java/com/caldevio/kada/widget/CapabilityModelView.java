/*
 * Shows one capability dimension as a fruit image, plus a progress bar for levels below A; the
 * image's size and drawable come from the dimension id and the first genius entry's level. update
 * and updateDetail each pick a size in dp and pass it to updateDataAndSize, which resizes the
 * image and the bar, picks the drawable by dimension and level index, and fills the bar. The
 * dimensionIndex and levelIndex fields are shared state: update sets them, and updateDataAndSize,
 * the click handler and updateDetail read them. doInitData must run before update, because it
 * builds the lookup lists. startAnim and recycle start and stop a looping vertical squash of the
 * image.
 */
package com.caldevio.kada.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.genius.GeniusConfig;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.model.GeniusModelInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CapabilityModelView extends BaseDataRelativeLayout<CapabilityModelInfo> {

    private static final String LEVEL_A = "A";

    @BindView(R.id.fruitImageView)
    ImageView fruitImageView;
    @BindView(R.id.fruitHorizontalProgressView)
    FruitHorizontalProgressView fruitHorizontalProgressView;

    private CapabilityModelInfo info;
    // D、C、B、A
    private List<String> levelList;
    // 分别是 "1001","1002","1003","1004","1005"
    private List<Integer> dimensionIdList;
    /**
     * Fruit sizes in dp, indexed by levelIndex: D is 69, C 79, B 89 and A 104.
     */
    private final int[] fruitViewSizeArr = new int[]{69, 79, 89, 104};

    private int dimensionIndex; //维度的位置
    private int levelIndex; //等级的位置

    private ValueAnimator animator;

    public CapabilityModelView(Context context) {
        super(context);
    }

    public CapabilityModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitData() {
        super.doInitData();

        levelList = new ArrayList<>();
        levelList.add("D");
        levelList.add("C");
        levelList.add("B");
        levelList.add("A");

        dimensionIdList = new ArrayList<>();
        dimensionIdList.add(1001);
        dimensionIdList.add(1002);
        dimensionIdList.add(1003);
        dimensionIdList.add(1004);
        dimensionIdList.add(1005);

        // A click does nothing until update has stored info; after that it logs the dimension id
        // and opens the detail screen with the current indices.
        fruitImageView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                if(info != null){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(info.getDimensionId()), "personal_center_dimension_click",
                            TimeUtil.currentTime()));
                    ActivityUtil.nextReadingModelDetailActivity(CapabilityModelView.this.context, info, dimensionIndex, levelIndex);
                }
            }
        });
    }

    @Override
    public void update(CapabilityModelInfo data) {
        if (data == null || data.getGenius() == null || data.getGenius().size() <= 0) {
            return;
        }
        info = data;
        int fruitSize;
        int dimensionId = data.getDimensionId();
        // An unknown dimension id falls back to index 0, the 1001 slot.
        dimensionIndex = dimensionIdList.indexOf(dimensionId);
        if(dimensionIndex < 0){
            dimensionIndex = 0;
        }

        // Only the first genius entry decides the level; an empty or unknown level string is
        // treated as D (index 0).
        String geniusLevel = data.getGenius().get(0).getGeniusLevel();
        levelIndex = 0;
        if (!TextUtils.isEmpty(geniusLevel)) {
            levelIndex = levelList.indexOf(geniusLevel);
            if(levelIndex < 0){
                levelIndex = 0;
            }
        }

        fruitSize = fruitViewSizeArr[levelIndex];

        // Level A gets 20 dp more, except in dimension 1002: A in 1001 gives 104 + 20 = 124 dp,
        // while A in 1002 stays at 104 dp.
        if(LEVEL_A.equals(geniusLevel)){
            if(dimensionId != 1002){
                fruitSize = fruitSize + 20;
            }
        }

        updateDataAndSize(data, fruitSize);
    }

    /**
     * The image is resized before the context checks, so the size still changes while the hosting
     * activity is finishing; only the drawable and progress updates are skipped then.
     */
    private void updateDataAndSize(CapabilityModelInfo data, int fruitSize){
        if (data == null || data.getGenius() == null || data.getGenius().size() == 0) {
            return;
        }
        GeniusModelInfo modelInfo = data.getGenius().get(0);
        String geniusLevel = modelInfo.getGeniusLevel();
        int fruitViewSize = LocalDisplay.dp2px(fruitSize);

        RelativeLayout.LayoutParams fruitViewLayoutParam = (RelativeLayout.LayoutParams) fruitImageView.getLayoutParams();
        fruitViewLayoutParam.width = fruitViewSize;
        fruitViewLayoutParam.height = fruitViewSize;
        fruitImageView.setLayoutParams(fruitViewLayoutParam);

        if (context == null) {
            return;
        }
        if(context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The drawable name is the dimension's prefix followed by the level index, for example the
        // prefix plus 2 for level B; getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier(GeniusConfig.GENIUS_IMAGE_ID_NAME[dimensionIndex] + levelIndex, "drawable", context.getPackageName());
        fruitImageView.setImageResource(resId);
        // No progress bar is shown at level A or when the level is empty; otherwise the bar gets
        // the same width as the fruit.
        if (TextUtils.isEmpty(geniusLevel) || "A".equals(geniusLevel)) {
            fruitHorizontalProgressView.setVisibility(View.GONE);
        } else {
            fruitHorizontalProgressView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams progressViewLayoutParams = (RelativeLayout.LayoutParams) fruitHorizontalProgressView.getLayoutParams();
            progressViewLayoutParams.width = fruitViewSize;
            fruitHorizontalProgressView.setLayoutParams(progressViewLayoutParams);
            // The fraction is consumeValue divided by geniusValue, computed as a float, so 30 of
            // 120 gives 0.25. The geniusValue > 0 check avoids dividing by zero, and the call is
            // skipped when dimensionIndex has no color entry.
            if (dimensionIndex < GeniusConfig.GENIUS_PROGRESS_COLOR.length && modelInfo.getGeniusValue() > 0) {
                fruitHorizontalProgressView.update(GeniusConfig.GENIUS_PROGRESS_COLOR[dimensionIndex], (float) modelInfo.getConsumeValue() / modelInfo.getGeniusValue());
            }
        }
    }

    /**
     * The detail variant always starts from the A size (104 dp), whatever the level, and adds 26
     * dp for level A to reach 130 dp, with no dimension exception. It does not set dimensionIndex
     * or levelIndex, so it reuses the values from the last update call, or 0 if update never ran.
     */
    public void updateDetail(CapabilityModelInfo data) {
        if (data == null || data.getGenius() == null || data.getGenius().size() == 0) {
            return;
        }
        GeniusModelInfo  modelInfo = data.getGenius().get(0);
        int fruitSize = fruitViewSizeArr[3];
        if(LEVEL_A.equals(modelInfo.getGeniusLevel())){
            fruitSize = fruitSize + 26;
        }
        updateDataAndSize(data, fruitSize);
    }

    public ImageView getFruitImageView() {
        return fruitImageView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_capability_model;
    }

    /**
     * The animator is created only once, so calls while it exists do nothing. scaleY swings
     * between 1 and 0.9 every 500 ms and reverses with no end until recycle.
     */
    public void startAnim() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(fruitImageView, "scaleY", 1, 0.9f);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Releases the progress view and stops the animation; setting animator to null lets a later
     * startAnim create a new one.
     */
    public void recycle(){

        if(fruitHorizontalProgressView != null){
            fruitHorizontalProgressView.recycle();
        }

        if(animator != null){
            if(animator.isRunning()){
                animator.cancel();
            }
            animator.end();
            animator = null;
        }
    }
}
