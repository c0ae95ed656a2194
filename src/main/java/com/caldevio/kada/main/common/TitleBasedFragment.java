package com.caldevio.kada.main.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.utils.ImageLoader;

/**
 * Fragment base whose layout holds a title bar, a full-size background image and a content frame.
 * Subclasses put their content into the frame with inflateContent or setContentView2.
 */
public class TitleBasedFragment extends BaseFragment {

	protected TitleBar titleBar;
	protected FrameLayout contentContainer;
	protected LinearLayout container2;
	protected View contentView2;
	protected SimpleDraweeView background;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		setContentView(R.layout.fragment_with_titlebar);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		// The title bar starts hidden. showTitle or setTitleBarVisible(true) shows it.
		titleBar.setVisibility(View.GONE);
		contentContainer = (FrameLayout) findViewById(R.id.content_cotainer);
		container2 = (LinearLayout) findViewById(R.id.container);
		background = (SimpleDraweeView) findViewById(R.id.background);
		// A default background is set here, so subclasses only need to call a setter to replace
		// it.
		setBackgroundResource(R.drawable.bg_mother_header);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow goes through the host's onBackPressed, so it behaves the same as
				// the hardware back key.
				finishHostActivity();
			}
		});
	}

	public void showTitle(String titleString) {
		setTitleBarVisible(true);
		titleBar.setTitle(titleString);
	}
	
	public void setTitle(String titleString) {
		showTitle(titleString);
	}

	public void setTitleText(String titleString) {
		showTitle(titleString);
	}

	public void useTitleBar(String titleString) {
		showTitle(titleString);
	}

	public void setContentLayout(int layout) {
		inflateContent(layout);
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void setTitleBarVisible(boolean visible) {
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void inflateContent(int layout) {
		// attachToRoot is false, so the frame's layout params apply without adding the view.
		// setContentView2 then adds it exactly once.
		View contentView2 = inflater.inflate(
				layout, contentContainer, false);
		setContentView2(contentView2);
	}

	/** 内容直接放入FrameLayout，铺满容器 */
	public void setContentView2(View contentView) {
		// The field is stored even when null, so getContentView and the padding setters see it.
		// Every non-null call adds another child, and earlier content stays in the frame.
		this.contentView2 = contentView;
		if (contentView2 == null)
			return;

		contentView2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		contentContainer.addView(contentView2);
	}
	
	/** 给content底部加上padding */
	public void setContentBottomPadding(int paddingBottom) {
		// This replaces all four paddings: left, top and right become 0.
		if (contentView2 != null)
			contentView2.setPadding(0, 0, 0, paddingBottom);
	}
	
	public void setContentPadding(int left, int top, int right, int bottom) {
		if (contentView2 != null)
			contentView2.setPadding(left, top, right, bottom);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundColor(int color) {
		// The image is cleared first so an earlier loaded picture does not cover the new colour or
		// resource.
		background.setImageDrawable(null);
		background.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundResource(int resourceId) {
		background.setImageDrawable(null);
		background.setBackgroundResource(resourceId);
	}
	
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable2(Drawable drawable) {
		background.setImageDrawable(null);
		background.setBackgroundDrawable(drawable);
	}

	public void loadBackgroundImage(String imgUrl, int placeholderRes) {
		// The background drawable is dropped so only the placeholder and the loaded image show.
		background.setBackgroundDrawable(null);
		background.getHierarchy().setPlaceholderImage(placeholderRes);
		
		ImageLoader.loadImage(background, imgUrl);
	}

	@SuppressWarnings("deprecation")
	public void loadBlurredBackground(String imgUrl, int placeholderRes) {
		background.setBackgroundDrawable(null);
		background.getHierarchy().setPlaceholderImage(placeholderRes);
		
		ImageLoader.loadImageWithPostprocessor(background, new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(30), 
				imgUrl, 0, 0);
	}
	
	public FrameLayout getContentContainer() {
		return contentContainer;
	}
	
	public LinearLayout getContainer() {
		return container2;
	}
	
	public View getContentView() {
		return contentView2;
	}
	
	public TitleBar getTitleBar() {
		return titleBar;
	}
	
	@Override
	public void setArgument(Object argument) {
		super.setArgument(argument);
	}
	
	protected void finishHostActivity() {
		Activity activity = getHostActivity();
		// Nothing happens when there is no host or it is already finishing, so repeated taps do
		// not back out twice.
		if (activity != null && !activity.isFinishing()) {
			activity.onBackPressed();
		}
	}
	
	@Override
	public boolean interceptBack() {
		return super.interceptBack();
	}
}
