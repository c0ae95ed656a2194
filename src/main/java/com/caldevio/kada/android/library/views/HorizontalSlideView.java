/*
 * Lays out three panes side by side inside one horizontal LinearLayout: a transparent left spacer,
 * the content view, and a transparent right spacer. Scroll offset 0 shows the left region, an
 * offset equal to the left spacer's width centers the content, and the scroll end shows the right
 * region. The public initViews must run before any slide call or touch handling, because it
 * creates clickListenerForSlide, contentView and the gesture detector. Touches go first to a
 * GestureDetector, whose listener records a slide direction; on ACTION_UP, dispatchTouchEvent
 * combines that direction with currentPosition to pick a ClickListenerForScrolling slide method.
 */
package com.caldevio.kada.android.library.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 掌阅风格的横向滚动
 * 
 */
public class HorizontalSlideView extends HorizontalScrollView {
	private static final String TAG = HorizontalSlideView.class.getSimpleName();
	
	// index of view on the middle
	private int scrollToViewIdx = 1;

	// views on the left and right are cached, if want to change views, using changeViews() carefully!
	private View leftView;
	/**
	 * When this is null, slideToRight returns at once and a right-to-left fling is ignored.
	 */
	private View rightView;
	/**
	 * Built in the public initViews from the append widths in pixels; onScroll reads its right
	 * width while at the RIGHT position.
	 */
	private SizeCallbackForSlideToLeftView sizeCallbackForSlideToLeftView;

	protected Context context;
	protected ClickListenerForScrolling clickListenerForSlide;
	/**
	 * Display density, set by init from every constructor and used only by dip2px.
	 */
	private float scale;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private boolean enableFling = true;
	private boolean enableSpringback = true;
	private GestureDetector detector;
	/**
	 * Written only by the ClickListenerForScrolling slide methods. It changes as soon as a scroll
	 * starts, not when the scroll finishes.
	 */
	private Position currentPosition = Position.CENTER;
	/**
	 * Set by the gesture listener during a gesture, then read and reset to NONE on ACTION_UP.
	 */
	private SlideDirection currentSlideDirection = SlideDirection.NONE;
	/**
	 * Reset to true on every ACTION_DOWN. It is cleared when the OnFlingListener vetoes the
	 * gesture or the gesture is cancelled, and it only gates sliding that starts from the center.
	 */
	private boolean canSlide = true;
	private SlideGestureListener gestureListener;
	protected View contentView;
	

	public View getContentView() {
		return contentView;
	}
	public void setOnFlingListener(OnFlingListener onFlingListener) {
		this.onFlingListener = onFlingListener;
	}


	/**
	 * The measured width of leftTransparent is the scroll offset that centers the content.
	 */
	protected View leftTransparent;
	protected View rightTransparent;
	public View getLeftView() {
		return leftView;
	}


	/**
	 * Please do not set the leftView explicitly in your code
	 * @param leftView
	 */
	public void setLeftView(View leftView) {
		this.leftView = leftView;
	}
	public View getRightView() {
		return rightView;
	}


	/**
	 * Like setLeftView(View leftView),
	 * you shouldn't set the rightView explicitly
	 * @param rightView
	 */
	public void setRightView(View rightView) {
		this.rightView = rightView;
	}
	public View getSlideToLeftView() {
		return slideToLeftView;
	}
	public View getSlideToRightView() {
		return slideToRightView;
	}

	/**
	 * Click targets wired to clickListenerForSlide. They are disabled while the view is off-center
	 * and re-enabled by slideToCenter.
	 */
	protected View slideToLeftView;
	protected View slideToRightView;
	protected OnFlingListener onFlingListener;

	public enum Position {
		LEFT,
		CENTER,
		RIGHT
	}

	public static interface SizeCallback {

		void onGlobalLayout();
		
		/**
		 * get size of every view
		 * @param idx the view index
		 * @param w full width
		 * @param h full height
		 * @param dims 
		 * 配置各个视图的大小 0 对应左边View的大小，1 对应当前View的大小，2 对应右边的View的大小
		 */
		void getViewSize(int idx, int w, int h, int[] dims);
	}

	/**
	 * Runs once, after the first layout gives this view a measured size. It re-adds the
	 * placeholder panes with sizes from the SizeCallback, then scrolls so the pane at
	 * scrollToViewIdx starts at the left edge.
	 */
	class SlideOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		ViewGroup parent;
		View[] children;
		int scrollToViewIdx;
		int scrollToViewPos = 0;
		SizeCallback sizeCallback;

		public SlideOnGlobalLayoutListener(ViewGroup parent, View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
			this.parent = parent;
			this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		public void setSizeCallback(SizeCallback sizeCallback) {
			this.sizeCallback = sizeCallback;
		}

		@Override
		public void onGlobalLayout() {
			final HorizontalScrollView me = HorizontalSlideView.this;
			// Removed first so that re-adding children, which causes another layout pass, does not
			// run this listener again.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			this.sizeCallback.onGlobalLayout();
			// Removes the invisible panes added by initViews without requesting a layout, so they
			// can be re-added with explicit sizes.
			parent.removeViewsInLayout(0, children.length);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int w, h;
			w = me.getMeasuredWidth();
			// When the view is exactly as tall as the display, 25dp is subtracted from the height;
			// at density 2 that is 50px.
			if (display.getHeight() == me.getMeasuredHeight()) {
				h = me.getMeasuredHeight() - dip2px(25);
			} else 
				h = me.getMeasuredHeight();
			int[] dim = new int[2];
			scrollToViewPos = 0;
			for (int i = 0; i < children.length; ++i) {
				int w2 = 0, h2 = 0;
				this.sizeCallback.getViewSize(i, w, h, dim);
				w2 = dim[0];
				h2 = dim[1];
				children[i].setVisibility(View.VISIBLE);
				parent.addView(children[i], w2, h2);
				// Adds the widths of the panes before the content. With index 1 this is the left
				// spacer width alone, e.g. 720 − 120 = 600.
				if (i < this.scrollToViewIdx) {
					scrollToViewPos += w2;
				}
			}
			me.scrollTo(scrollToViewPos, 0);
			// 再一次保证一定会滚动到效果
			Handler handler = new Handler();
			// Repeats the same scroll on a later pass of the message loop, after the re-added
			// children have been laid out.
			handler.post(new Runnable() {

				@Override
				public void run() {
					me.scrollTo(scrollToViewPos, 0);
				}

			});
		}
	}

	/**
	 * Rounds to the nearest pixel; for example, 25dp at density 1.5 gives (int)(37.5 + 0.5) = 38.
	 */
	protected int dip2px(float dpValue) {
		if (dpValue == 0)
			return 0;
		return (int) (dpValue * scale + 0.5f);
	}

	public HorizontalSlideView(Context context) {
		super(context);
		init(context);
	}
	public HorizontalSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public HorizontalSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public Position getCurrentPosition() {
		return currentPosition;
	}
	public void setEnableSpringback(boolean enableSpringback) {
		this.enableSpringback = enableSpringback;
	}
	public void setEnableFling(boolean enableFling) {
		this.enableFling = enableFling;
	}
		
	public Position currentPosition() {
		return currentPosition;
	}
	
	/**
	 * These delegate to clickListenerForSlide, which exists only after the public initViews has
	 * run.
	 */
	public void slideToCenter(boolean slow) {
		clickListenerForSlide.slideToCenter(slow);
	}
	public void slideToLeft(boolean slow) {
		clickListenerForSlide.slideToLeft(slow);
	}
	public void slideToRight(boolean slow) {
		clickListenerForSlide.slideToRight(slow);
	}
	
	/**
	 * 初始化
	 * @param context
	 *            context
	 */
	void init(Context context) {
		// Creates the two spacer panes and the single container that holds every pane. The right
		// spacer starts GONE and becomes VISIBLE when the layout listener re-adds the panes.
		this.context = context;

		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		
		leftTransparent = new TextView(context);
		leftTransparent.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		rightTransparent = new TextView(context);
		rightTransparent.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		rightTransparent.setVisibility(View.GONE);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Turns a horizontal fling at the center, or a drag while at an edge, into
	 * currentSlideDirection. The slide itself starts on ACTION_UP in dispatchTouchEvent.
	 */
	public static class SlideGestureListener implements GestureDetector.OnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 60;
		private HorizontalSlideView slideView;

		public SlideGestureListener(HorizontalSlideView horizontalSlideView) {
			this.slideView = horizontalSlideView;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int dx = (int)(e1.getX() - e2.getX());
			int dy = (int)(e1.getY() - e2.getY());
			dx = dx <= 0 ? -dx : dx;
			dy = dy <= 0 ? -dy : dy;
			// atan2(dx, dy) measures the angle from the vertical, so it is large for horizontal
			// moves.
			double tan = Math.atan2(dx, dy);
			if (slideView.getCurrentPosition() != Position.CENTER || !slideView.enableFling) {
				return false;
			}
			
			// Accepts the fling only above 1.1 radians. For example, dx 200 and dy 50 give 1.33
			// and are accepted, while dx 100 and dy 100 give 0.79 and are rejected.
			if (Double.compare(tan, 1.1) != 1) {
				return false;
			}
			// 从左向右滑动
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				// A rightward fling of more than 60 raw pixels sets RIGHT, which on ACTION_UP
				// slides to the left region.
				slideView.currentSlideDirection = SlideDirection.RIGHT;
				return true;
			// 从右向左滑动
			} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				if (slideView.getRightView() == null) {
					return false;
				}
				slideView.currentSlideDirection = SlideDirection.LEFT;
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		/**
		 * Makes the scroll follow the finger while at an edge; the return value true marks the
		 * scroll as handled.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (slideView.getCurrentPosition() == Position.LEFT) {
				// At LEFT, scrollX = max(spacerWidth, downX) − currentX, capped at the spacer
				// width. With a spacer of 600, a touch-down at 100 and the finger now at 40, this
				// gives 560.
				int leftRemainWith = slideView.leftTransparent.getMeasuredWidth();
				leftRemainWith = Math.max(leftRemainWith, (int)e1.getX());
				int scrollX =  (int)Math.min(leftRemainWith - e2.getX(), slideView.leftTransparent.getMeasuredWidth());
				slideView.smoothScrollTo(scrollX, 0);
				// If the finger moved more than 5px rightward since the last event, the direction
				// is RIGHT and ACTION_UP keeps the view at the left. Otherwise the direction is
				// LEFT and ACTION_UP returns to the center.
				if (distanceX < -5)
					slideView.currentSlideDirection = SlideDirection.RIGHT;
				else slideView.currentSlideDirection = SlideDirection.LEFT;
				return true;
			} else if (slideView.getCurrentPosition() == Position.RIGHT) {
				// At RIGHT, the start point is spacer + content − right remain width, shifted by
				// the finger's travel and floored at the spacer width. With 600 + 720 − 120 =
				// 1200, a touch-down at 300 and the finger at 400, this gives 1100.
				int scrollX = slideView.leftTransparent.getMeasuredWidth() + slideView.contentView.getMeasuredWidth();
				scrollX -= slideView.sizeCallbackForSlideToLeftView.getRightReminWidth();
				scrollX += (int) e1.getX();
				scrollX -= (int) e2.getX();
				scrollX = Math.max(slideView.leftTransparent.getMeasuredWidth(), scrollX);
				slideView.smoothScrollTo(scrollX, 0);
				if (distanceX > 5)
					slideView.currentSlideDirection = SlideDirection.LEFT;
				else slideView.currentSlideDirection = SlideDirection.RIGHT;
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Chains two 500ms TranslateAnimations: the first moves the view from the spacer width to the
	 * content width, the second from the content width back to 0. The panes are swapped and the
	 * view recentered only when the second animation ends.
	 */
	public void springbackToCenter(final View middleView, final View leftMenuView, final View slideToLeftView, final View rightMenuView, final View rightDescView) {
		int fromXDelta = 0;
		int toXDelta = this.contentView.getMeasuredWidth();
		// Simplifies to the left spacer's measured width.
		fromXDelta = toXDelta - (toXDelta - leftTransparent.getMeasuredWidth());
		
		TranslateAnimation springbackAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		springbackAnimation.setDuration(500);
		
		final TranslateAnimation recoverAnimation = new TranslateAnimation(toXDelta, 0, 0, 0);
		recoverAnimation.setDuration(500);
		
		recoverAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				doChangeViews(middleView, leftMenuView, slideToLeftView, rightMenuView, rightDescView);
				clickListenerForSlide.slideToCenter(true);
			}
		});
		
		springbackAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation(recoverAnimation);
			}
		});
		
		this.startAnimation(springbackAnimation);
	}
	
	/**
	 * With springback enabled the swap is deferred until the animation ends; otherwise it happens
	 * immediately. Both paths finish with slideToCenter(true).
	 */
	public void changeViews(View middleView, View leftMenuView, View slideToLeftView, View rightMenuView, View rightDescView) {
		if (this.enableSpringback) {
			springbackToCenter(middleView, leftMenuView, slideToLeftView, rightMenuView, rightDescView);
		} else {
			doChangeViews(middleView, leftMenuView, slideToLeftView, rightMenuView, rightDescView);
			clickListenerForSlide.slideToCenter(true);
		}
	}
	private void doChangeViews(View middleView, View leftMenuView, View slideToLeftView, View rightMenuView, View rightDescView) {
		// Clears any OnFlingListener, so callers must set it again after each initViews or view
		// swap.
		onFlingListener = null;
		this.leftView = leftMenuView;
		this.rightView = rightMenuView;
		ViewGroup container = (ViewGroup)this.getChildAt(0);
		// Replaces only the content child and keeps both spacers. The new pane reuses the old
		// pane's measured size because no layout listener is registered here.
		container.removeViewAt(this.scrollToViewIdx);
		int w = this.contentView.getMeasuredWidth(), h = this.contentView.getMeasuredHeight();
		contentView = middleView;
		contentView.setClickable(true);
		container.addView(contentView, this.scrollToViewIdx, new FrameLayout.LayoutParams(w, h));
		this.slideToLeftView = slideToLeftView;
		this.slideToRightView = rightDescView;
		
		if (this.slideToLeftView != null) {
			this.slideToLeftView.setOnClickListener(clickListenerForSlide);
		}
		if (this.slideToRightView != null) {
			this.slideToRightView.setOnClickListener(clickListenerForSlide);
		}
	}
	

	/**
	 * 初始化View 参数
	 * @param middleView  任何View 都是允许的
	 * @param leftMenuView    作为左边部分的View
	 * @param slideToLeftView 左边必须是个button ，或者是实现了setOnClickListener这个接口的视图
	 * @param leftAppendWidth 左边多出来的部分
	 * @param rightMenuView 作为右边部分的View
	 * @param rightDescView 右边必须是个button
	 * @param rightAppendWidth 右边多出来的部分
	 */
	public void initViews(View middleView, View leftMenuView, View slideToLeftView, float leftAppendWidth,
			View rightMenuView, View rightDescView, float rightAppendWidth) {
		// leftView and rightView are not added to the container; this class only toggles their
		// visibility. leftView starts GONE.
		onFlingListener = null;
		this.leftView = leftMenuView;
		if (this.leftView != null) 
			this.leftView.setVisibility(GONE);
		this.rightView = rightMenuView;
		clickListenerForSlide = new ClickListenerForScrolling(this);
		this.slideToLeftView = slideToLeftView;
		this.slideToRightView = rightDescView;
		if (this.slideToLeftView != null) {
			this.slideToLeftView.setOnClickListener(clickListenerForSlide);
		}
		if (this.slideToRightView != null) {
			this.slideToRightView.setOnClickListener(clickListenerForSlide);
		}
		contentView = middleView;
		contentView.setClickable(true);
		View[] views = new View[] {leftTransparent, contentView, rightTransparent};
		// Append widths are converted from dp and subtracted from the full width for the spacers.
		// For example, 60dp at density 2 is 120px, so with a full width of 720 the left spacer is
		// 600.
		this.sizeCallbackForSlideToLeftView = new SizeCallbackForSlideToLeftView(dip2px(leftAppendWidth), dip2px(rightAppendWidth));
		initViews(views, this.scrollToViewIdx, this.sizeCallbackForSlideToLeftView);
		gestureListener = new SlideGestureListener(this);
		// Created last; dispatchTouchEvent skips the detector while it is still null.
		detector = new GestureDetector(gestureListener);
	}

	/**
	 * The content pane (index 1) gets the full width and height. Panes 0 and 2 get the full width
	 * minus their remain widths.
	 */
	static class SizeCallbackForSlideToLeftView implements SizeCallback {
		private int leftRemainWidth;
		private int rightReminWidth;
		
		public void setLeftRemainWidth(int leftRemainWidth) {
			this.leftRemainWidth = leftRemainWidth;
		}
		public int getLeftRemainWidth() {
			return leftRemainWidth;
		}
		public int getRightReminWidth() {
			return rightReminWidth;
		}
		public SizeCallbackForSlideToLeftView(int leftRemainWidth, int rightReminWidth) {
			this.leftRemainWidth = leftRemainWidth;
			this.rightReminWidth = rightReminWidth;
		}

		@Override
		public void getViewSize(int idx, int fullW, int fullH, int[] dims) {
			dims[0] = fullW;
			dims[1] = fullH;
			if (idx == 0) {
				dims[0] = fullW - leftRemainWidth;
			} else if (idx == 2){
				dims[0] = fullW - rightReminWidth;
			}
		}

		@Override
		public void onGlobalLayout() {
		}
	}

	/**
	 * Adds the panes invisible so a layout pass can happen, and defers sizing to
	 * SlideOnGlobalLayoutListener, which runs once this view has been measured.
	 */
	private void initViews(View[] views, int scrollToViewIdx, SizeCallback sizeCallback) {
		final HorizontalScrollView me = this;
		ViewGroup parent = (ViewGroup) me.getChildAt(0);
		parent.removeAllViews();
		for (int i = 0; i < views.length; ++i) {
			views[i].setVisibility(INVISIBLE);
			parent.addView(views[i]);
		}
		onGlobalLayoutListener = new SlideOnGlobalLayoutListener(parent, views, scrollToViewIdx, sizeCallback);

		final ViewTreeObserver observer = me.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	
	/**
	 * Intercepts moves only while off-center, so the children receive drags while the content is
	 * centered.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (currentPosition != Position.CENTER) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Consumes every trackball event without passing it to any child.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Every event reaches the detector first, so onFling and onScroll have already set the
	 * direction before ACTION_UP is handled below.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector != null)
			detector.onTouchEvent(ev);
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.canSlide = true;
			// The OnFlingListener is asked only on ACTION_DOWN at the center; returning false
			// blocks any slide for the rest of that gesture.
			if (onFlingListener != null && currentPosition == Position.CENTER &&
					!onFlingListener.onFling(ev)) {
				this.canSlide = false;
			}
			break;
		case MotionEvent.ACTION_UP: 
			final Position position = currentPosition(); 
			if (position == Position.CENTER && canSlide) { // take effect at the center position
				// At the center, a RIGHT direction reveals the left region and a LEFT direction
				// reveals the right region. Returning false skips the superclass dispatch, so the
				// children never see this ACTION_UP.
				if (currentSlideDirection == SlideDirection.RIGHT) {
					clickListenerForSlide.slideToLeft(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				} else if (currentSlideDirection == SlideDirection.LEFT) {
					clickListenerForSlide.slideToRight(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				} 
			} else if (position == Position.LEFT) {
				// At LEFT, LEFT or NONE returns to the center, and RIGHT stays at the left.
				if (currentSlideDirection == SlideDirection.LEFT || currentSlideDirection == SlideDirection.NONE) {
					clickListenerForSlide.slideToCenter(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				} else {
					clickListenerForSlide.slideToLeft(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				}
				
			} else if (position == Position.RIGHT) {
				if (currentSlideDirection == SlideDirection.RIGHT || currentSlideDirection == SlideDirection.NONE) {
					clickListenerForSlide.slideToCenter(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				} else {
					clickListenerForSlide.slideToRight(true);
					currentSlideDirection = SlideDirection.NONE;
					return false;
				}
			}
			// Reached at the center with no direction set, or when canSlide is false; the
			// ACTION_UP is then passed on normally.
			currentSlideDirection = SlideDirection.NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			this.canSlide = false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returning false means dragging never scrolls this view directly; it moves only through the
	 * explicit scrollTo and smoothScrollTo calls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Holds the three slide moves. Each one sets the visibility of the edge views, enables or
	 * disables the click targets, scrolls, and then records currentPosition.
	 */
	static class ClickListenerForScrolling implements OnClickListener {
		HorizontalSlideView slideView;

		public ClickListenerForScrolling(HorizontalSlideView horizontalSlideView) {
			this.slideView = horizontalSlideView;
		}

		public void slideToRight(boolean isSlow) {
			if (slideView.getRightView() == null) {
				return;
			}
			if (slideView.getLeftView() != null) {
				slideView.getLeftView().setVisibility(View.GONE);
			}
	    	slideView.getRightView().setVisibility(View.VISIBLE);
			if (slideView.getSlideToLeftView() != null)
				slideView.getSlideToLeftView().setEnabled(false);
			if (slideView.getSlideToRightView() != null)
				slideView.getSlideToRightView().setEnabled(false);
			// The target is the total width of all three panes; HorizontalScrollView clamps it to
			// its scroll end.
			int scrollX = slideView.contentView.getMeasuredWidth() + slideView.leftTransparent.getMeasuredWidth()
					+ slideView.rightTransparent.getMeasuredWidth();
			if (isSlow) {
				slideView.smoothScrollTo(scrollX, 0);
			} else {
				slideView.scrollTo(scrollX, 0);
			}
			slideView.currentPosition = Position.RIGHT;
		}
		
		
		public void slideToLeft(boolean isSlow) {
			if (slideView.getLeftView() == null) {
				return;
			}
			slideView.getLeftView().setVisibility(View.VISIBLE);
			if (slideView.getRightView() != null) {
				slideView.getRightView().setVisibility(View.GONE);
			}
			if (slideView.getSlideToLeftView() != null) {
				slideView.getSlideToLeftView().setEnabled(false);
			}
			if (slideView.getSlideToRightView() != null) {
				slideView.getSlideToRightView().setEnabled(false);
			}
			if (isSlow) {
				slideView.smoothScrollTo(0, 0);
			} else {
				slideView.scrollTo(0, 0);
			}
			slideView.currentPosition = Position.LEFT;
		}
		
		public void slideToCenter(boolean isSlow) {
			int scrollX;
			int w = slideView.contentView.getMeasuredWidth();
			// Simplifies to the left spacer's width, which is the offset that centers the content.
			scrollX = w - (w - slideView.leftTransparent.getMeasuredWidth());
			if (slideView.getSlideToLeftView() != null) {
				slideView.getSlideToLeftView().setEnabled(true);
			}
			if (slideView.getSlideToRightView() != null) {
				slideView.getSlideToRightView().setEnabled(true);
			}
			
			if (isSlow) {
				slideView.smoothScrollTo(scrollX, 0);
			} else {
				slideView.scrollTo(scrollX, 0);
			}
			slideView.currentPosition = Position.CENTER;
		}

		@Override
		public void onClick(View v) {
			// Any click while off-center, from any wired view, only returns the view to the
			// center.
			if (slideView.currentPosition != Position.CENTER) {
				slideToCenter(true);
				return;
			}
			if (slideView.currentPosition != Position.CENTER) {
				return;
			}
			
			if (v.equals(slideView.getSlideToLeftView())) {
				slideToLeft(true);
				return;
			}
			
			if (v.equals(slideView.getSlideToRightView())) {
				slideToRight(true);
				return;
			}
			
		}
	}

	public enum SlideDirection {
		NONE,
		LEFT,
		RIGHT
	}
	
	public interface OnFlingListener {
		/**
		 * 
		 * @param e
		 * @return true if sliding is allowed
		 */
		boolean onFling(MotionEvent e);
	}



}
