/*
 * Fills a list row with an organization's name, description and cover, and reports row clicks to
 * the callback. bindData stores the OrganizationInfo as the container's tag, and onClick sends
 * that tag with CLICK_ACTION, so a click before any matching bind sends a null tag.
 */
package com.caldevio.kada.main.ui.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class AnchorHolder extends DataViewHolder<BaseModelVO> implements
		View.OnClickListener {

	public static final int CLICK_ACTION = 100;
	private SimpleDraweeView cover;
	private View rootView;
	private TextView nameText;
	private TextView descText;
	private TextView listenCountText;
	private View container;

	@Override
	public View createView(ViewGroup parent) {
		rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_anchor_list, parent, false);
		container = rootView.findViewById(R.id.container_anchor);
		cover = (SimpleDraweeView) rootView.findViewById(R.id.cover);
		nameText = (TextView) rootView.findViewById(R.id.cartoon_name);
		descText = (TextView) rootView.findViewById(R.id.anchor_des);
		listenCountText = (TextView) rootView.findViewById(R.id.listen_count);
		container.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void bindData(int position, BaseModelVO data) {
		// Data whose model is not an OrganizationInfo leaves the row showing whatever it held
		// before.
		if(data != null && data.getModel() != null && data.getModel() instanceof OrganizationInfo){
			OrganizationInfo info = (OrganizationInfo) data.getModel();
			this.nameText.setText(info.getName());
			this.descText.setText(info.getDescription());
			this.listenCountText.setText(info.getListenCount());
			// The listen count is filled in but kept INVISIBLE, so it still takes up its space in
			// the row.
			this.listenCountText.setVisibility(View.INVISIBLE);
			String coverUrl = CdnUtils.withWebp(info.getCoverUrl(), true);
			ImageLoader.load(this.cover, coverUrl);
			// The click handler reads this tag back as the event payload.
			this.container.setTag(info);
		}

	}

	@Override
	public void onClick(View v) {
		// callback is inherited from DataViewHolder; when it is not set, the click is ignored.
		if(this.callback != null){
			callback.onItemEvent(AnchorHolder.CLICK_ACTION, v.getTag());
		}
	}
}
