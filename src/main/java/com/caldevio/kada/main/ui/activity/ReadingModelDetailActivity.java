/*
 * Builds the detail page from three intent extras: a CapabilityModelInfo plus a dimension index
 * and a level index, each index clamped into its table. The dimension picks the title, the
 * drawable name prefix and the progress colour; the level picks the letter shown and the drawable
 * name suffix. When present, the info fills the counts, the labels and the first genius entry;
 * with no genius entry the genius section is hidden and filling stops there. Tapping the detail
 * text opens the reading-model web page.
 */
package com.caldevio.kada.main.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.android.library.utils.DensityUtils;

import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.genius.GeniusConfig;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.model.GeniusModelInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.widget.FruitHorizontalProgressView;

import java.util.ArrayList;

/**
 * One reading dimension of the child's ability model (the fruit tapped on the user page): its
 * name and meaning, the level reached, and how far the next level is.
 */
public class ReadingModelDetailActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.dimensionTextView)
    TextView dimensionTextView;
    @BindView(R.id.bookStoryCountTextView)
    TextView bookStoryCountTextView;
    @BindView(R.id.labelLayout)
    LinearLayout labelLayout;
    @BindView(R.id.dimensionDetailTextView)
    TextView dimensionDetailTextView;
    @BindView(R.id.levelTextView)
    TextView levelTextView;
    @BindView(R.id.bookLayout)
    View bookLayout;
    @BindView(R.id.geniusImageView)
    ImageView geniusImageView;
    @BindView(R.id.geniusHorizontalProgressView)
    FruitHorizontalProgressView geniusHorizontalProgressView;
    @BindView(R.id.geniusLayout)
    LinearLayout geniusLayout;
    @BindView(R.id.geniusTextView)
    TextView geniusTextView;
    @BindView(R.id.geniusDetailTextView)
    TextView geniusDetailTextView;
    @BindView(R.id.tv_genius_amount)
    TextView tvGeniusAmount;

    /**
     * Indexed by dimension; the same index reads GeniusConfig.GENIUS_IMAGE_ID_NAME and
     * GENIUS_PROGRESS_COLOR, so those tables are taken in the same order.
     */
    private static final String[] DIMENSION_NAMES = {"科学探索", "社会认知", "自我成长", "艺术启蒙", "语言文化"};
    /**
     * Level 0 is D and 3 is A, the top level; the level index also becomes the last character of
     * the drawable name.
     */
    private static final String[] LEVEL_NAMES = {"D", "C", "B", "A"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_reading_model_detail;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        CapabilityModelInfo info = (CapabilityModelInfo) getIntent().getSerializableExtra(ActivityUtil.INTENT_KEY_CAPABILITY_MODEL_INFO);
        int dimensionIndex = clamp(getIntent().getIntExtra(ActivityUtil.INTENT_KEY_DIMENSION_INDEX, 0), DIMENSION_NAMES.length);
        int levelIndex = clamp(getIntent().getIntExtra(ActivityUtil.INTENT_KEY_LEVEL_INDEX, 0), LEVEL_NAMES.length);
        titleBarView.setTitle(DIMENSION_NAMES[dimensionIndex]);
        dimensionTextView.setText(DIMENSION_NAMES[dimensionIndex]);
        levelTextView.setText(LEVEL_NAMES[levelIndex]);
        // The drawable is found by name, the dimension's prefix followed by the level digit:
        // dimension 1 at level 2 looks up GENIUS_IMAGE_ID_NAME[1] + "2".
        int resId = getResources().getIdentifier(GeniusConfig.GENIUS_IMAGE_ID_NAME[dimensionIndex] + levelIndex, "drawable", getPackageName());
        geniusImageView.setImageResource(resId);
        if (info != null) {
            bookStoryCountTextView.setText("读了" + info.getBookCount() + "本绘本，听了" + info.getStoryCount() + "个故事");
            labelLayout.removeAllViews();
            // A null label list is treated as empty; each label becomes its own TextView with 8dp
            // of right padding so neighbouring labels stay apart.
            for (String label : info.getLabels() == null ? new ArrayList<String>() : info.getLabels()) {
                TextView labelView = new TextView(this);
                labelView.setText(label);
                labelView.setPadding(0, 0, DensityUtils.dip2px(8), 0);
                labelLayout.addView(labelView);
            }
        }
        // Only the first genius entry is used; null info, a null list or an empty list all lead to
        // the hidden section below.
        GeniusModelInfo genius = info == null || info.getGenius() == null || info.getGenius().isEmpty() ? null : info.getGenius().get(0);
        if (genius == null) {
            geniusLayout.setVisibility(View.GONE);
            return;
        }
        geniusTextView.setText(genius.getGeniusName());
        geniusDetailTextView.setText(genius.getGeniusDesc());
        // Shows spent over needed, for example 30/120.
        tvGeniusAmount.setText(genius.getConsumeValue() + "/" + genius.getGeniusValue());
        // The top level has no next level to grow towards.
        if (levelIndex == LEVEL_NAMES.length - 1 || genius.getGeniusValue() <= 0) {
            // A needed value of zero or less also hides the bar, so the division below never has a
            // zero or negative divisor.
            geniusHorizontalProgressView.setVisibility(View.GONE);
        } else {
            // The fraction filled is spent over needed, so 30 of 120 fills a quarter (0.25), drawn
            // in the dimension's colour.
            geniusHorizontalProgressView.update(GeniusConfig.GENIUS_PROGRESS_COLOR[dimensionIndex],
                    (float) genius.getConsumeValue() / genius.getGeniusValue());
        }
    }

    /**
     * Out-of-range indexes fall back to 0, not to the nearest end: with size 5, both -1 and 7 give
     * 0, while 4 stays 4.
     */
    private static int clamp(int index, int size) {
        return index < 0 || index >= size ? 0 : index;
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
        dimensionDetailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reading-model explanation page in the web view screen.
                WebViewActivity.startActivity(ReadingModelDetailActivity.this, API.READING_MODEL_URL());
            }
        });
    }
}
