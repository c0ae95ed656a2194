/*
 * Shows a section's title in one of two layouts, a centred one and a left-aligned one, and
 * setCenter picks which is visible. update keeps the data for the "more" click, writes the title
 * into whichever layout is visible at that moment, and shows the "more" entry only when the data
 * has a redirect uri. The click handler checks the same condition before it redirects. Because
 * update writes only the visible title, setCenter has to be called before update, or the newly
 * shown layout keeps its old text.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.RedirectPositionSubjectInfo;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;
import com.caldevio.kada.module.launch.RedirectHelper;

/**
 * The title of a configured section of the home page, centred or at the left as the section's
 * style says, with a "more" entry when the section links somewhere.
 */
public class ConfigPositionTitleView extends BaseDataRelativeLayout<RedirectPositionSubjectInfo> {

    @BindView(R.id.container)
    RelativeLayout contaienr;
    @BindView(R.id.mid_title_container)
    RelativeLayout midTitleContainer;
    @BindView(R.id.position_iconImageView)
    SimpleDraweeView midTitleIcon;
    @BindView(R.id.position_subject_title)
    TextView midTitle;
    @BindView(R.id.position_subject_sub_title)
    TextView midSubTitle;
    @BindView(R.id.left_title_container)
    LinearLayout leftTitleContainer;
    @BindView(R.id.position_iconImageView2)
    SimpleDraweeView leftTitleIcon;
    @BindView(R.id.position_subject_title2)
    TextView leftTitle;
    @BindView(R.id.position_subject_sub_title2)
    TextView leftSubTitle;
    @BindView(R.id.more_container)
    LinearLayout moreContainer;
    @BindView(R.id.position_subject_more)
    TextView moreTextView;
    @BindView(R.id.more_icon)
    ImageView moreIcon;

    /**
     * The last data given to update. It stays null until then, which is why the click handler
     * checks it.
     */
    private RedirectPositionSubjectInfo info;
    private boolean center;

    public ConfigPositionTitleView(Context context) {
        super(context);
    }

    public ConfigPositionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_config_position_title;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // The icons and sub titles start hidden, and nothing in this class shows them, so only the
        // titles and the more entry can appear.
        midTitleIcon.setVisibility(GONE);
        leftTitleIcon.setVisibility(GONE);
        midSubTitle.setVisibility(GONE);
        leftSubTitle.setVisibility(GONE);
        // Starts in the left-aligned layout.
        setCenter(false);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        moreContainer.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // This is the same test update uses for the more entry's visibility, so a click
                // redirects only when the entry is visible and has data behind it.
                if (info != null && !TextUtils.isEmpty(info.getRedirectUri())) {
                    RedirectHelper.redirect(info);
                }
            }
        });
    }

    /**
     * The title in the middle, or at the left.
     */
    public void setCenter(boolean center) {
        this.center = center;
        midTitleContainer.setVisibility(center ? VISIBLE : GONE);
        leftTitleContainer.setVisibility(center ? GONE : VISIBLE);
    }

    public void setTitleBackgroundColor(int colorResId) {
        // The argument is a color resource id and is resolved here; a raw color value passed in
        // would be read as an id.
        contaienr.setBackgroundColor(getResources().getColor(colorResId));
    }

    @Override
    public void update(RedirectPositionSubjectInfo data) {
        // Null data leaves both the view and the kept info as they were.
        if (data == null) {
            return;
        }
        info = data;
        (center ? midTitle : leftTitle).setText(data.getTitle());
        moreContainer.setVisibility(TextUtils.isEmpty(data.getRedirectUri()) ? GONE : VISIBLE);
    }
}
