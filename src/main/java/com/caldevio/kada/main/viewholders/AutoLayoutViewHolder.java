/*
 * Lays out a list of redirect items as tiles on an absolute layout, putting each tile in the first
 * free spot when scanning top to bottom and left to right. createView must run before bindData,
 * because it sets the context, the layout and the screen width that bindData scales sizes by.
 * bindData keeps a sorted list of candidate top-left corners and a list of placed rectangles, and
 * trims surplus child views. For each item it picks the first corner where the tile fits the
 * screen width and hits no placed rectangle, then reuses or creates an AutoLayoutItemHolder to
 * draw it. The nested holder sizes the tile's image, icon and title, and opens the item's redirect
 * on click.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.DataListItem;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.StyleVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AutoLayoutViewHolder extends DataViewHolder<BaseModelListVO> {

	/**
	 * Candidate top-left corners for the next tile, kept sorted by POINT_ORDER and reset to the
	 * single corner (0, 0) on each bind.
	 */
	private List<Point> points = new ArrayList<Point>();

	/**
	 * Bounds of the tiles already placed in the current bind, checked by collidesWithAny.
	 */
	private List<RectF> rects = new ArrayList<RectF>();

	private AbsoluteLayout layout;
	StyleVO styleVO;

	View view;

	DataListItem dataListItem;

	Context context;

	/**
	 * Tolerance in pixels: edges may overlap by up to this much without counting as a collision,
	 * and a tile may run this far past the screen width.
	 */
	private final int gap = 3;

	public AutoLayoutViewHolder() {
		super();
	}


	@Override
	public View createView(ViewGroup parent) {
		context = parent.getContext();
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_autolayout, parent, false);
		// Tile sizes in bindData are scaled from this width, so bindData must not run before
		// createView.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		layout = (AbsoluteLayout) view.findViewById(R.id.datalist_autolayout);
		return view;
	}

	private int screenWidth;

	// Orders points top to bottom, then left to right; rows within 3px count as the same row.
	public static final Comparator<Point> POINT_ORDER = new Comparator<Point>() {
		@Override
		public int compare(Point lhs, Point rhs) {
			// A null left point sorts after a non-null one, and a null right point compares as
			// equal.
			if (lhs == null) {
				return rhs == null ? 0 : 1;
			} else if (rhs == null) {
				return 0;
			} else {
				if (rhs.y - lhs.y > 3) {
					return -1;
				} else if (Math.abs(rhs.y - lhs.y) < 3) {
					if (lhs.x < rhs.x) {
						return -1;
					} else if (lhs.x != rhs.x) {
						return 1;
					} else {
						return 0;
					}
				} else {
					return 1;
				}
			}
		}
	};

	@Override
	public void bindData(int position, BaseModelListVO vo) {
		if (vo == null || vo.getItemList() == null || vo.getItemList().size() == 0) {
			return;
		}
		styleVO = vo.getStyleVO();
		// The background string must be a colour that Color.parseColor accepts, since it throws on
		// anything else.
		if (styleVO != null && styleVO.getBg() != null && styleVO.getBg().length() > 0) {
			layout.setBackgroundColor(Color.parseColor(styleVO.getBg()));
		} else {
			layout.setBackgroundResource(R.color.white);
		}
		points.clear();
		rects.clear();
		points.add(new Point(0, 0));
		List<BaseModel> itemList = vo.getItemList();
		if (itemList != null && itemList.size() > 0) {
			int childCount = layout.getChildCount();
			// Surplus children from an earlier, longer list are removed from the end, so the
			// remaining children can be reused by index.
			if (childCount > itemList.size()) {
				if (childCount > 0) {
					List<View> removeViews = new ArrayList<>();
					for (int i = childCount - 1; i >= itemList.size(); i--) {
						removeViews.add(layout.getChildAt(i));
					}
					for (View view : removeViews) {
						layout.removeView(view);
					}
					removeViews.clear();
				}
			}
			layout.setVisibility(View.VISIBLE);
			for (int i = 0, size = itemList.size(); i < size; i++) {
				if (itemList.get(i) instanceof RedirectInfo) {
					RedirectInfo info = (RedirectInfo) itemList.get(i);
					// Sizes are in units of a 320-wide design scaled to the screen: with
					// screenWidth 1080, a width of 160 and a height of 100 give a 540 by 337 tile,
					// and a width of 0 or over 320 means full width.
					float widthRatio = info.getWidth() == 0 ? 1 : info.getWidth() / 320f;
					if (widthRatio > 1) {
						widthRatio = 1;
					}
					int width = (int) (widthRatio * screenWidth);
					int height = (int) (info.getHeight() / 320f * screenWidth);
					// Corners are tried in sorted order, so the tile goes to the highest, then
					// leftmost, spot where it stays within screenWidth plus 3 and touches no
					// placed tile.
					for (Point key : points) {
						RectF rect = new RectF(key.x, key.y, key.x + width, key.y + height);
						if ((key.x + width) <= (screenWidth + 3) && !collidesWithAny(rect)) {
							// The used corner and every corner at or above its row are dropped.
							// Then the corner to its right on the same row, the corner below its
							// left edge and, if no corner lies that low yet, a new row start at x
							// 0 are added.
							points.remove(key);
							Iterator<Point> iterator = points.iterator();
							while (iterator.hasNext()) {
								Point point = iterator.next();
								if (point.y <= key.y) {
									iterator.remove();
								}
							}
							//Add a point,(key.x + width, key.y);
							if ((key.x + width) < screenWidth) {
								Point point1 = new Point(key.x + width, key.y);
								points.add(point1);
							}
							boolean hasGreater = false;
							for (Point keyYPoint : points) {
								if (keyYPoint.y >= (key.y + height)) {
									hasGreater = true;
								}
							}
							if (!hasGreater) {
								Point point = new Point(0, key.y + height);
								points.add(point);
							}
							Point point = new Point(key.x, key.y + height);
							points.add(point);
							Collections.sort(points, POINT_ORDER);
							rects.add(rect);
							// The view is one pixel wider and taller than the rect recorded for
							// collisions.
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width + 1, height + 1, key.x, key.y);
							//ha ha ha ~ we can draw the view now
							if (i + 1 > childCount) {
								AutoLayoutItemHolder itemHolder = new AutoLayoutItemHolder(context);
								itemHolder.bind(info, params, styleVO);
								itemHolder.getView().setTag(R.id.auto_layout_item_view, itemHolder);
								layout.addView(itemHolder.getView());
							} else {
								View child = layout.getChildAt(i);
								child.setVisibility(View.VISIBLE);
								AutoLayoutItemHolder autoLayoutItemHolder = (AutoLayoutItemHolder) child.getTag(R.id.auto_layout_item_view);
								autoLayoutItemHolder.bind(info, params, styleVO);
							}
							// The scan stops here because points was just changed, and the
							// for-each iterator over it cannot continue after that.
							break;
						}
					}
				}
			}
			// After sorting, the last corner lies on the lowest row, so its y is taken as the
			// content height; if no tile was placed, only (0, 0) remains and the height is 0.
			int height = points.get(points.size() - 1).y;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, height);
			layout.setLayoutParams(params);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies of both rects have their right and bottom edges moved in by gap, so edges within gap
	 * of each other do not count as overlapping. The stored rects stay as placed.
	 */
	boolean overlaps(RectF r1, RectF r2) {
		r1 = new RectF(r1);
		r2 = new RectF(r2);
		r1.right -= gap;
		r1.bottom -= gap;
		r2.right -= gap;
		r2.bottom -= gap;

		// Example: a tile spanning x 0 to 540 and one starting at x 538 do not overlap, since 540
		// shrinks to 537.
		return r1.left < r2.right && r2.left < r1.right &&
				r1.top < r2.bottom && r2.top < r1.bottom;
	}

	/**
	 * Returns whether the given rectangle overlaps with any of the bounds in
	 * {@link #rects}
	 *
	 * @param rect the bounding box of the view to be placed
	 * @return true if the rectangle intersects with an existing rectangle
	 */
	public boolean collidesWithAny(RectF rect) {
        for (RectF existing : rects) {
            if (overlaps(existing, rect) || overlaps(rect, existing)) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Holds the views of one tile and is kept in the tile view's tag, so bindData can rebind it by
	 * child index.
	 */
	public static class AutoLayoutItemHolder {
		TextView title;

		ScaleDraweeView image;

		SimpleDraweeView icon;

		View itemView;

		Context context;

		RedirectInfo info;

		public AutoLayoutItemHolder(Context context) {
			this.context = context;
			// Inflated without a parent; its layout params come from bind.
			itemView = LayoutInflater.from(context).inflate(R.layout.view_holder_datalist_autolayout_item, null, false);
			title = (TextView) itemView.findViewById(R.id.datalist_autolayout_item_title);
			image = (ScaleDraweeView) itemView.findViewById(R.id.datalist_autolayout_item_image);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.datalist_autolayout_item_icon);
		}

		public void bind(final RedirectInfo info, AbsoluteLayout.LayoutParams params, StyleVO styleVO) {
			this.info = info;
			itemView.setLayoutParams(params);
			// The listener reads the info field, not the argument, so a click redirects to
			// whatever info was bound last.
			itemView.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
				@Override
				public void onAnimatedClick(View view) {
					RedirectActivity.redirect(context, AutoLayoutItemHolder.this.info);
				}
			});
			boolean showTitle = info.getTitle() != null && info.getTitle().length() > 0;
			int imageWidth = params.width;
			int imageHeight = params.height;
			if (showTitle) {
				// A 22dp strip under the image is left for the title when one is shown.
				imageHeight = params.height - DensityUtils.dpToPx(22);
			}
			image.getLayoutParams().width = imageWidth;
			image.getLayoutParams().height = imageHeight;

			if (info.getImageUrl() != null && info.getImageUrl().length() > 0) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(info.getImageUrl(), image);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
			// The rounding params are changed here and applied to the image hierarchy after the
			// icon setup.
			RoundingParams roundingParams = image.getHierarchy().getRoundingParams();

			//设置imageview的形状
			if (styleVO != null && styleVO.getCircle() > 0) {
				roundingParams.setRoundAsCircle(true);
				roundingParams.setCornersRadius(0);
			} else if (styleVO != null && styleVO.isRoundAsCorner()) {
				roundingParams.setRoundAsCircle(false);
				roundingParams.setCornersRadius(DensityUtils.dpToPx(5));
			} else {
				roundingParams.setRoundAsCircle(false);
				roundingParams.setCornersRadius(0);
			}
			if (styleVO != null && styleVO.getIcon() != null && styleVO.getIcon().length() > 0) {
				icon.setVisibility(View.VISIBLE);
				// The icon is a square half the image's shorter side, pushed down to centre it
				// within that length: a 540 by 315 image gives a 157px icon with a 79px top
				// margin.
				int minWidth = image.getLayoutParams().width > image.getLayoutParams().height ? image.getLayoutParams().height : image.getLayoutParams().width;
				int iconWidth = minWidth / 2;
				int margintop = (minWidth - iconWidth) / 2;
				((RelativeLayout.LayoutParams) icon.getLayoutParams()).topMargin = margintop;
				icon.getLayoutParams().width = iconWidth;
				icon.getLayoutParams().height = iconWidth;
				ImageLoader.loadImage(styleVO.getIcon(), icon);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			image.getHierarchy().setRoundingParams(roundingParams);
			if (showTitle) {
				title.setVisibility(View.VISIBLE);
				title.setText(info.getTitle());
			} else {
				title.setVisibility(View.GONE);
				// The text is cleared so a reused holder keeps no earlier title.
				title.setText("");
			}
			if (styleVO != null && styleVO.getTextColor() != null && styleVO.getTextColor().length() > 0) {
				title.setTextColor(Color.parseColor(styleVO.getTextColor()));
			} else {
				// Without a style colour, the title falls back to a fixed grey.
				title.setTextColor(Color.parseColor("#555555"));
			}
		}

		public View getView() {
			return itemView;
		}
	}
}
