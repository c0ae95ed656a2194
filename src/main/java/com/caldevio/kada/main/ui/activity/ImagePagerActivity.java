/*
 * Full-screen viewer that pages through a list of image URLs, opened through start with that list
 * and the index to show first. onCreate reads both extras and configures a Banner with a circle
 * indicator, a depth-page transition and no auto-play. BannerImageHolder supplies a
 * ScaleDraweeView for each page and loads that page's URL into it.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;

/**
 * 显示大图页面
 *
 */
public class ImagePagerActivity extends BaseActivity {

	public static final String EXTRA_URLS = "image_urls";
	public static final String EXTRA_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";
	private int currentPosition;

	Banner banner;

	/**
	 * The URL list goes in as a serializable extra and is read back in onCreate with
	 * getStringArrayListExtra.
	 */
	public static void start(Context context, int index, ArrayList<String> imgUrls) {
		Intent i = new Intent(context, ImagePagerActivity.class);
		i.putExtra(EXTRA_INDEX, index);
		i.putExtra(EXTRA_URLS, imgUrls);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// Falls back to the first image when no index extra is present.
		currentPosition = getIntent().getIntExtra(EXTRA_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		banner = (Banner) findViewById(R.id.banner);
		banner.setCurrentItem(currentPosition);
		banner.setScaleType(3);
		banner.setImageLoader(new BannerImageHolder());
		banner.setImages(urls);
		banner.setBannerAnimation(Transformer.DepthPage);
		banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
		// With auto-play off, the 1500 ms delay set next has no effect unless auto-play is turned
		// back on.
		banner.isAutoPlay(false);
		banner.setDelayTime(1500);
		banner.setIndicatorGravity(BannerConfig.CENTER);
		banner.start();
	}

	public class BannerImageHolder implements ImageLoaderInterface {
		public BannerImageHolder() {
		}

		@Override
		public void displayImage(Context context, Object path, View imageView) {
			loadImage(context, path, (ScaleDraweeView) imageView);
		}

		public void loadImage(Context context, Object path, ScaleDraweeView imageView) {
			// Null and non-string paths are skipped, leaving that page without an image.
			if(path == null || !(path instanceof String)) {
				return;
			}
			// Passes the view's current size; before the view is laid out, both values are 0.
			ImageLoader.load((String)path, imageView, imageView.getWidth(), imageView.getHeight());

		}

		/**
		 * Inflates the banner item layout and returns only its cover view as the view for a page.
		 */
		public ScaleDraweeView createImageView(Context context) {
			View view = View.inflate(context, R.layout.view_holder_datalist_banner_item, null);
			ScaleDraweeView coverView = (ScaleDraweeView)view.findViewById(R.id.datalist_banner_item_cover);
			return coverView;

		}
	}

}
