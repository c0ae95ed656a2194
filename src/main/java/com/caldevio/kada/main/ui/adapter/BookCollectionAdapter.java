/*
 * Binds book collections into fixed-size cells of a two-column grid. The cell size is computed
 * once from the screen width, then each bind sets the title and detail text, toggles two flag
 * badges and loads the cover. Because holders are recycled, every bind resets sizes and
 * visibilities and loads the cover only when its URL differs from the one last loaded into that
 * view.
 */
package com.caldevio.kada.main.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseCollectionInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;

public class BookCollectionAdapter extends QuickAdapter<BaseModel> {
	int itemWidth = 0, itemHeight = 0;

	public BookCollectionAdapter(Context context) {
		super(context, R.layout.view_holder_book_collect_item_2x2);
		// 30dp is taken from the screen width and the rest halved. On a 1080px screen at density
		// 3, (1080 - 90) / 2 = 495 wide and 495 * 28 / 45 = 308 high.
		itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(30f)) / 2;
		itemHeight = (int) (itemWidth * 28f / 45f);
	}

	@Override
	protected void convert(BaseAdapterHelper holder, BaseModel data) {
		// Entries that are not collections leave the recycled view as it was.
		if(data == null || !(data instanceof BaseCollectionInfo)) return;
		BookCollectionInfo item = (BookCollectionInfo) data;
		View container = holder.getView(R.id.item_container);
		container.getLayoutParams().width = itemWidth;
		// The cell gets 60dp beneath the cover for the text.
		container.getLayoutParams().height = itemHeight + DensityUtils.dpToPx(60f);
		((TextView)holder.getView(R.id.name)).setText(item.getName());
		((TextView)holder.getView(R.id.detail)).setText(item.getDetail());
		// Both branches of each flag test set visibility, because a recycled view keeps the last
		// state it was given.
		View newflag = holder.getView(R.id.new_flag);
		View charge = holder.getView(R.id.charge);
		// flag bits: 0x40 marks an update, 0x400 a charged collection
		if ((item.getExtFlag() & 0x40L) == 64L) {
			newflag.setVisibility(View.VISIBLE);
		}else {
			newflag.setVisibility(View.GONE);
		}
		if ((item.getExtFlag() & 0x400L) == 1024L) {
			charge.setVisibility(View.VISIBLE);
		}else {
			charge.setVisibility(View.GONE);
		}
		SimpleDraweeView cover = (SimpleDraweeView)holder.getView(R.id.cover);
		cover.getLayoutParams().width = itemWidth;
		cover.getLayoutParams().height = itemHeight;

		int imageWidth = itemWidth;
		int imageHeight = itemHeight;
		// The cover URL is preferred, and the image URL is used only when the cover URL is empty.
		final String imageUrl = TextUtils.isEmpty(item.getCoverUrl())? item.getImageUrl(): item.getCoverUrl();
		boolean needLoad = true;
		if (!TextUtils.isEmpty(imageUrl)) {
			// The tag records the URL last requested for this view, so rebinding the same item
			// starts no second load. An empty URL leaves both the old image and the tag in place.
			if (cover.getTag(R.id.list_item_image_url) != null && TextUtils.equals((String) cover.getTag(R.id.list_item_image_url), imageUrl)) {
				needLoad = false;
			}
			if(needLoad) {
				cover.setTag(R.id.list_item_image_url, imageUrl);
				ImageLoader.loadImage(imageUrl, cover, imageWidth, imageHeight);
			}
		}
	}
}
