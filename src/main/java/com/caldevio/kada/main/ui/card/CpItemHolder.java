/*
 * Shows an organization as a square cover with its name and forwards cover clicks to the callback,
 * with the bound organization as the payload. An item without an organization turns the cell into
 * a "more" button whose tag is null. The square size is fixed once, when the holder is built.
 */
package com.caldevio.kada.main.ui.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class CpItemHolder extends DataViewHolder<BaseModelVO> {
	public static final int CLICK_ACTION = 100;
    ScaleDraweeView cover;
	TextView nameText;
    int imageSize;

	public CpItemHolder(){
		int padding = DensityUtils.dpToPx(4.0F);

		// The shorter screen side, less eight 4 dp paddings, is split into four, so the size is
		// the same in either orientation; for example a 1080 x 1920 screen at 3x density gives
		// (1080 - 96) / 4 = 246 px.
		imageSize = ((((ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x > ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y)) ? ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y : ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x) - padding * 8) / 4;
	}

	@Override
	public View createView(ViewGroup parent) {
		View rootView = View.inflate(parent.getContext(), R.layout.view_holder_cp_item, null);
        cover = (ScaleDraweeView) rootView.findViewById(R.id.item);

		nameText = (TextView)rootView.findViewById(R.id.cp_name);

		cover.getLayoutParams().width = imageSize;
		cover.getLayoutParams().height = imageSize;

		cover.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
			@Override
			public void onAnimatedClick(View v) {
				// The tag set in bindData is sent as the payload, so a tap on the "more" cell
				// sends null.
				if(callback != null){
					callback.onItemEvent(CpItemHolder.CLICK_ACTION, v.getTag());
				}
			}
		});

		return rootView;
	}

	@Override
	public void bindData(int position, BaseModelVO baseModelVO) {
		if (null != baseModelVO && null != baseModelVO.getModel() && baseModelVO.getModel() instanceof OrganizationInfo) {
			String coverUrl = CdnUtils.withWebp(((OrganizationInfo)baseModelVO.getModel()).getCoverUrl(), true);
			ImageLoader.load(cover, coverUrl, imageSize, imageSize);
			nameText.setText(((OrganizationInfo)baseModelVO.getModel()).getName());
			nameText.setVisibility(View.VISIBLE);
			cover.setTag(baseModelVO.getModel());
		} else {
			// Null data, or a model that is not an OrganizationInfo, shows the more-button image
			// with no name.
			cover.setImageResource(R.drawable.btn_more_normal);
			nameText.setVisibility(View.GONE);
			cover.setTag(null);
		}
	}
}
