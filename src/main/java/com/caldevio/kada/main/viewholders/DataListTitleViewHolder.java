/*
 * Header row of a data list section. It styles its background and horizontal centering from the
 * list's StyleVO, and fills title, optional subtitle and icon from the first item when that item
 * is a RedirectInfo. The click listener attached in createView reads the redirect field, which
 * bindData resets on every bind, so a tap follows the most recently bound data and does nothing
 * when there is none. Lists that are null or empty are ignored entirely, leaving the previous
 * content in place.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.StyleVO;

public class DataListTitleViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    Context context;
    SimpleDraweeView icon;
    TextView title;
    TextView subtitle;
    View leftContainer;
    View subtitleIcon;
    /**
     * Target of a tap. It stays null when the first item is not a RedirectInfo, and the tap is
     * then ignored.
     */
    RedirectInfo redirect;
    StyleVO style;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_title, parent, false);
        icon = (SimpleDraweeView) rootView.findViewById(R.id.datalist_title_icon);
        title = (TextView) rootView.findViewById(R.id.datalist_title_tv);
        subtitle = (TextView) rootView.findViewById(R.id.datalist_title_subtitle);
        subtitleIcon = (ImageView) rootView.findViewById(R.id.datalist_title_subtitle_icon);
        rootView.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (redirect != null) {
                    RedirectActivity.start(context, redirect);
                }
            }

        });
        leftContainer = rootView.findViewById(R.id.datalist_title_left_container);

        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        if (data != null && data.getItemList() != null && data.getItemList().size() != 0) {
            style = data.getStyleVO();
            // A non-empty bg string goes through Color.parseColor, which takes forms such as
            // #RRGGBB. A null or empty one falls back to white.
            if (style != null && style.getBg() != null && style.getBg().length() > 0) {
                rootView.setBackgroundColor(Color.parseColor(style.getBg()));
            } else {
                rootView.setBackgroundResource(R.color.white);
            }
            if (style != null && style.isAlignMiddle()) {
                // An entry of 0 in the rules array means the rule is unset, so centering is added
                // only when missing.
                if (((RelativeLayout.LayoutParams) leftContainer.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL] == 0) {
                    ((RelativeLayout.LayoutParams) leftContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
            } else {
                // To undo centering, the layout params are replaced with fresh WRAP_CONTENT by
                // MATCH_PARENT params. Every other rule the old params carried is dropped as well.
                if (((RelativeLayout.LayoutParams) leftContainer.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    leftContainer.setLayoutParams(params);
                }
            }
            // Cleared before the lookup so that a first item of another type leaves the row with
            // no tap target.
            redirect = null;
            if (data.getItemList().size() > 0) {
                BaseModel model = data.getItemList().get(0);
                if (model instanceof RedirectInfo) {
                    RedirectInfo redirectInfo = (RedirectInfo) model;
                    redirect = redirectInfo;
                    // An empty or null title leaves the previous text in place rather than
                    // clearing it.
                    if (redirectInfo.getTitle() != null && redirectInfo.getTitle().length() > 0) {
                        title.setText(redirectInfo.getTitle());
                    }
                    // The subtitle and its icon are shown or hidden together, depending on whether
                    // there is subtitle text.
                    if (redirectInfo.getSubtitle() != null &&
                            redirectInfo.getSubtitle().length() > 0) {
                        subtitle.setText(redirectInfo.getSubtitle());
                        subtitleIcon.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                    } else {
                        subtitleIcon.setVisibility(View.GONE);
                        subtitle.setVisibility(View.GONE);
                    }
                    // The icon is loaded at 20dp square. A missing URL keeps whatever image the
                    // view already had.
                    if (redirectInfo.getIconUrl() != null && redirectInfo.getIconUrl().length() > 0) {
                        ImageLoader.loadImage(redirectInfo.getIconUrl(), icon, DensityUtils.dip2px(20), DensityUtils.dip2px(20));
                    }

                }
            }
        }
    }
}
