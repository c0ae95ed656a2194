/*
 * Shows up to three stories as a row of cards and marks the card whose story is playing. The
 * constructor works out the card width from the screen. createView sizes and aligns each child
 * frame of the inflated container and wires its cover click, and bindList fills the first cards
 * and hides the rest. The holder is registered on the default EventBus from construction until
 * onDestroy, and play events reach setPlayingState, which finds the playing card by the story's
 * index in the stories list. createView must run before bindList is given a non-empty list and
 * before any event arrives, since both use container without a null check.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.WaveformView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumListenHolder extends BaseHolder {

	View rootView;

	ViewGroup container;

	int itemSize;

	List<StoryInfo> stories;

	WaveformView visualView;

	public AlbumListenHolder(Context context) {
		super(context);

		int marginLeft = (int) context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
		int marginRight = (int) context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
		int paddingLeft = (int) context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
		int paddingRight = (int) context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
		int spacing = (int) context.getResources().getDimension(R.dimen.listen_grid_view_spacing);
		// The width left after two margins, two paddings and the two gaps between cards is split
		// three ways; for example a 1080 px screen with margins of 16, paddings of 8 and spacing
		// of 12 gives (1080 - 16 - 16 - 8 - 8 - 24) / 3 = 336 px.
		itemSize = (int) ((ScreenUtils.getScreenSize(context).x - marginLeft - marginRight - paddingLeft - paddingRight - 2 * spacing)/3f);

		stories  = new ArrayList<>();

		// Registering here lets the card receive play events as soon as it exists; onDestroy must
		// be called to unregister, or the default bus keeps a reference to this holder.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View createView() {
		rootView = View.inflate(context, R.layout.album_listen_layout, null);

		container = findView(rootView, R.id.container);

		// Each child of the container is cast to a FrameLayout whose children are, in order, the
		// cover (0), title (1), flag icon (2) and play count (3); bindList and the click handler
		// rely on the same indexes.
		for (int i=0 ; i < container.getChildCount(); i++) {

			final FrameLayout frame = (FrameLayout) container.getChildAt(i);
			final ScaleDraweeView cover = (ScaleDraweeView)frame.getChildAt(0);
			TextView cnt= (TextView) frame.getChildAt(3);

			Drawable playNumberDrawable = context.getResources().getDrawable(R.drawable.icon_discover_relisten);
			playNumberDrawable.setBounds(0, 0, playNumberDrawable.getMinimumWidth(), playNumberDrawable.getMinimumHeight());
			cnt.setCompoundDrawables(playNumberDrawable, null, null, null);

			FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) frame.getLayoutParams();
			FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();

			containerLayoutParams.width = itemSize;
			// The frame is taller than the cover by the height of the play-count row, and the
			// cover is narrowed by story_margin, which leaves a gap on the right of each card.
			containerLayoutParams.height = itemSize + (int) context.getResources().getDimension(R.dimen.listen_albumplaylistview_number_height);
			coverLayoutParams.width = itemSize - (int)context.getResources().getDimension(R.dimen.story_margin);
			coverLayoutParams.height = itemSize;

			// A card's place in its row of three picks its alignment: indexes 0, 3… hug the left,
			// 2, 5… hug the right and the rest are centred; for example i = 2 gives (2 + 1) % 3 =
			// 0, so RIGHT.
			if ((i + 1) % 3 == 0) {
				containerLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			} else if ((i + 1) % 3 == 1) {
				containerLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			} else {
				containerLayoutParams.gravity = Gravity.CENTER;
			}
			coverLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

			frame.setLayoutParams(containerLayoutParams);
			cover.setLayoutParams(coverLayoutParams);

			cover.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
				@Override
				public void onAnimatedClick(View v) {

					// The story comes from the tag that bindList sets on the cover, so a card that
					// bindList hid has a null tag and its click does nothing.
					Object tag = cover.getTag(R.id.listen_list_book_info);
					if (null != tag && (tag instanceof StoryInfo)) {
						StoryInfo storyInfo = (StoryInfo) tag;
						// For type 1 the flag icon is hidden and the collection detail is loaded.
						// Each of its legacy stories is converted with this card's collection id,
						// cover URL and collect type, and ListenActivity starts on the clicked
						// story id with that list. If no detail is loaded, nothing starts.
						if (storyInfo.getType() == 1) {
							frame.getChildAt(2).setVisibility(View.GONE);
							StoryCollectionDetail storyCollectionDetail = ReadingHistorySyncService.loadStoryCollectionDetail((int) storyInfo
									.getCollectionId());
							if (null != storyCollectionDetail) {

								List<StoryInfo> newbies = new ArrayList<>();

								for (int i = 0; i < storyCollectionDetail.getStories().size(); i++) {
									newbies.add(StoryInfo.fromLegacyStory((com.caldevio.kada.main.model.StoryInfo) storyCollectionDetail.getStories().get(i) ,(int)storyInfo.getCollectionId(), storyInfo.getCoverUrl(), storyInfo.getCollectType()));
								}

								ListenActivity.start(context, (int) storyInfo.getId(), newbies);
							}
						} else if (storyInfo.getType() == 2) {
						}
					}
				}
			});
		}
		return rootView;
	}


	@Override
	public void bind(BaseVO vo) {
	}

	@Override
	public void bindList(List<BaseVO> baseVOs) {
		// The stories list is cleared even when the input is null or empty, but in that case the
		// cards are left as they were.
		stories.clear();
		if (null != baseVOs && baseVOs.size() > 0) {

			// At most three items are shown, one per card; with two items max is 2, so the second
			// loop hides cards from index 2 onward.
			int max = 3;
			if (baseVOs.size() > 3) {
				max = 3;
			} else {
				max = baseVOs.size();
			}

			for (int i=0; i < max; i++) {

				// An item that is not a StoryInfo leaves its card untouched and is not added to
				// stories.
				if (baseVOs.get(i) instanceof StoryInfo) {

					StoryInfo storyInfo = (StoryInfo) baseVOs.get(i);
					stories.add(storyInfo);

					FrameLayout child = (FrameLayout) container.getChildAt(i);

					child.setVisibility(View.VISIBLE);

					ImageView hotIcon = (ImageView) child.getChildAt(2);
					// The 8 flag takes priority over the 4 flag: an extFlag of 12 shows the hot
					// icon, 4 shows the new icon, and a value with neither hides the icon.
					if ((storyInfo.getExtFlag() & 8) == 8) {
						hotIcon.setVisibility(View.VISIBLE);
						hotIcon.setImageResource(R.drawable.icon_hot_flag);
					} else if ((storyInfo.getExtFlag() & 4) == 4) {
						hotIcon.setVisibility(View.VISIBLE);
						hotIcon.setImageResource(R.drawable.icon_new_flag);
					} else {
						hotIcon.setVisibility(View.GONE);
					}

					TextView title = (TextView) child.getChildAt(1);
					title.setText(storyInfo.getItemName());

					ScaleDraweeView cover = (ScaleDraweeView) child.getChildAt(0);
					String coverUrl = storyInfo.getCoverUrl();
					// The image is reloaded only when the URL differs from the one remembered on
					// the cover, so binding the same story again does not restart the load.
					if (cover.getTag(R.id.list_item_image_url) == null ||
							!TextUtils.equals((String) cover.getTag(R.id.list_item_image_url), coverUrl)) {
						cover.setTag(R.id.list_item_image_url, coverUrl);
						ImageLoader.load(coverUrl, cover, itemSize, itemSize);
					}

					TextView countText = (TextView) child.getChildAt(3);
					countText.setText(StringUtils.formatCount(storyInfo.getClickCount()));

					// Setting the tag last means the click handler sees the story now shown on
					// this card.
					cover.setTag(R.id.listen_list_book_info, storyInfo);
				}
			}

			// Cards beyond the shown items are hidden and lose their story tag, so their click
			// handler ignores them.
			for (int j=max; j < container.getChildCount(); j++) {

				FrameLayout child = (FrameLayout) container.getChildAt(j);
				ScaleDraweeView cover = (ScaleDraweeView) child.getChildAt(0);

				child.setVisibility(View.GONE);
				cover.setTag(R.id.listen_list_book_info, null);
			}
		}
	}

	/**
	 * A start event animates the visualizer on the card at the started story's index in stories,
	 * found with equals, and hides the other visualizers; a story not in the list hides them all.
	 */
	public void onEvent(ReadingHistorySyncService.PlayStartEvent playStartEvent) {
		if (null == stories) {
			setPlayingState(3, -1);
			return;
		}
		if (stories.contains(playStartEvent.getStoryInfo())) {
			setPlayingState(1, stories.indexOf(playStartEvent.getStoryInfo()));
		} else {
			setPlayingState(3, -1);
		}
	}

	/**
	 * Pause and stop both hide every visualizer, because id -1 matches no card.
	 */
	public void onEvent(ReadingHistorySyncService.PlayPauseEvent playStartEvent) {
		setPlayingState(3, -1);
	}

	public void onEvent(ReadingHistorySyncService.PlayStopEvent playStartEvent) {
		setPlayingState(3, -1);
	}

	// 1 shows and animates the visualizer of the item at id, 2 freezes it, anything else hides it;
	// visualizers of all other items are hidden.
	public void setPlayingState(int playingState, int id) {

		// On the matching card the visualizer is created on first use, sized like the cover, added
		// above the frame's other children and kept in the frame's tag for reuse. On the other
		// cards, only a visualizer that already exists is touched.
		for (int i = 0; i < container.getChildCount(); i++) {

			FrameLayout child = (FrameLayout) container.getChildAt(i);
			Object tag = child.getTag(R.id.listen_visualview);
			if (i == id) {
				if (tag != null && (tag instanceof WaveformView)) {
					visualView = (WaveformView) tag;
				} else {
					visualView = new WaveformView(context);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemSize - (int)context.getResources().getDimension(R.dimen.story_margin), itemSize);
					layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
					visualView.setLayoutParams(layoutParams);
					visualView.setBackgroundResource(R.drawable.round_corner_visual_view);
					child.addView(visualView);
					child.setTag(R.id.listen_visualview, visualView);
				}

				if (playingState == 1) {
					visualView.setVisibility(View.VISIBLE);
					visualView.setDrawing(true);
				} else if (playingState == 2) {
					visualView.setDrawing(false);
				} else {
					visualView.setDrawing(false);
					visualView.setVisibility(View.GONE);
				}

			} else {
				if (tag != null && (tag instanceof WaveformView) ) {
					visualView = (WaveformView) tag;
					visualView.setDrawing(false);
					visualView.setVisibility(View.GONE);
				}

			}

		}

	}
}
