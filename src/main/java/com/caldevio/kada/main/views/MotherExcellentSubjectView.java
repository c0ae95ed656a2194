/*
 * update keeps the RedirectInfo, loads its image into the background view and shows the title in
 * the "more" label. A tap hands the kept info to RedirectHelper. Before the first update there is
 * no info, so a tap does nothing.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.base.BaseDataFrameLayout;
import com.caldevio.kada.module.launch.RedirectHelper;

/**
 * A subject banner of the parents' picks: its picture with a "more" label; a tap opens what
 * the subject links to.
 */
public class MotherExcellentSubjectView extends BaseDataFrameLayout<RedirectInfo> {

    @BindView(R.id.bgImageView)
    SimpleDraweeView bgImageView;
    @BindView(R.id.moreTextView)
    TextView moreTextView;

    /**
     * The last data given to update, and the redirect target of a tap.
     */
    private RedirectInfo info;

    public MotherExcellentSubjectView(Context context) {
        super(context);
    }

    public MotherExcellentSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mother_excellent_subject;
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (info != null) {
                    RedirectHelper.redirect(info);
                }
            }
        });
    }

    /**
     * A Fresco placeholder image, shown while the picture is not yet loaded.
     */
    public void setPlaceHolder(int resId) {
        bgImageView.getHierarchy().setPlaceholderImage(resId);
    }

    @Override
    public void update(RedirectInfo data) {
        // Null is ignored, and the previous picture and target stay.
        if (data == null) {
            return;
        }
        info = data;
        FrescoUtils.showUrl(data.getImageUrl(), bgImageView);
        String title = data.getTitle();
        // A null or empty title hides the label.
        moreTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        moreTextView.setText(title);
    }
}
