/*
 * A vertical LinearLayout that holds an optional loading header at index 0, then the refreshable
 * view the subclass creates, then an optional loading footer. Negative padding hides the loading
 * views; a pull scrolls the whole layout with scrollTo so they slide into view.
 * onInterceptTouchEvent starts a drag once a mostly vertical move passes the touch slop at an edge
 * the subclass reports ready, and onTouchEvent then tracks it. The state moves from NONE to
 * RELEASE once the pull passes headerHeight, then to REFRESHING on release. onRefreshComplete
 * resets the loading views and animates back to 0 with a SmoothScroller posted on the Handler.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.caldevio.kada.android.library.R;

/**
 * 下拉/上拉刷新容器，基于LinearLayout
 *
 * @param <T> 可刷新的内容 View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	// ===========================================================
	// Constants
	// ===========================================================

	static final boolean DEBUG = false;

	static final String TAG = "PullToRefresh";

	/*----------------mode----------------*/

	public static final int MODE_PULL_FROM_START = 0x1;
	public static final int MODE_PULL_FROM_END = 0x2;
	/**
	 * Equals 3, but mode is compared with == against the three values, never bit-tested, so
	 * isReadyForPull returns false for any other value.
	 */
	public static final int MODE_BOTH = MODE_PULL_FROM_START | MODE_PULL_FROM_END;

	/**
	 * Finger travel is halved into scroll: a 300px pull scrolls the layout 150px.
	 */
	static final float FRICTION = 2.0f;

	static final int STATE_NONE = 0;
	/**
	 * RELEASE means the pull has passed headerHeight, so lifting the finger starts a refresh;
	 * MANUAL_REFRESH marks a refresh begun through setRefreshing, and isRefreshing counts both it
	 * and REFRESHING.
	 */
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_MANUAL_REFRESH = 3;

	// ===========================================================
	// Fields
	// ===========================================================

	private final Handler handler = new Handler();

	/**
	 * Minimum vertical travel, compared in onInterceptTouchEvent, before a move counts as a pull.
	 */
	private int touchSlop;
	/**
	 * Set at ACTION_DOWN and when a drag starts, then updated to the finger's Y on every dragged
	 * move; moveHeader measures the pull as downY minus this value, so the slop distance counts
	 * toward the pull.
	 */
	private float lastMotionY;
	private float downY;
	/**
	 * Recorded only in onInterceptTouchEvent's ACTION_DOWN; horizontal travel from it vetoes a
	 * pull when it is larger than the vertical travel.
	 */
	private float downX;

	/**
	 * When both listeners are set, only this one is called on release, because onTouchEvent checks
	 * it first.
	 */
	private OnRefreshListener refreshListener;
    private OnRefreshListener2 modeRefreshListener;

	/**
	 * Set by onInterceptTouchEvent when a pull starts; cleared on UP or CANCEL and by both reset
	 * methods.
	 */
	private boolean isBeingDragged = false;
	private int state = STATE_NONE;
	private int mode = MODE_PULL_FROM_START;
    /**
     * Edge of the active pull. It equals mode unless mode is MODE_BOTH, where each drag sets it;
     * until then it stays 0, which isPullFromStart treats as the start.
     */
    private int currentMode;
	private boolean disableScrollWhileRefreshing = true;
	private boolean pullToRefreshEnabled = true;

	private LoadingHeader headerLayout;
	private LoadingHeader footerLayout;

    /**
     * Measured height of the loading view built last; when both are built, the footer's height
     * overwrites the header's, and this one value serves both paddings and the release threshold.
     */
    private int headerHeight;

	T refreshableView;

	/**
	 * The single animation in flight; smoothScrollTo cancels it before posting another so two
	 * scrollers never fight over scrollY.
	 */
	private SmoothScroller scroller;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PullToRefreshBase(Context context) {
        super(context);
        // init calls the abstract createRefreshableView during this constructor, before subclass
        // fields are initialised, so implementations must not rely on their own instance fields.
        init(context, null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        // init keeps this value unless the styled attributes supply ptrMode.
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public final T getAdapterView() {
		return refreshableView;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final boolean isPullToRefreshEnabled() {
		return pullToRefreshEnabled;
	}

	public final int getCurrentMode() { return currentMode; }

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		// A loading view that init left out for the old mode is built here; the padding hides every
		// loading view built.
		this.mode = mode;
		Context context = getContext();
		// With null attrs, only theme defaults are read; the array is handed to each new
		// LoadingHeader and recycled after both builds.
		TypedArray array = context.obtainStyledAttributes(null, R.styleable.PullToRefreshListView);
		if ((mode == MODE_PULL_FROM_START || mode == MODE_BOTH) && null == headerLayout) {
			headerLayout = new LoadingHeader(context, MODE_PULL_FROM_START, context.getString(R.string.pull_to_refresh_release_label),
					context.getString(R.string.pull_to_refresh_pull_label), context.getString(R.string.pull_to_refresh_refreshing_label), array);
			// Index 0 puts the header above the refreshable view.
			addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}
		if ((mode == MODE_PULL_FROM_END || mode == MODE_BOTH) && null == footerLayout) {
			footerLayout = new LoadingHeader(context, MODE_PULL_FROM_END, context.getString(R.string.pull_to_refresh_release_label),
					context.getString(R.string.pull_to_refresh_pull_label), context.getString(R.string.pull_to_refresh_refreshing_label), array);
			addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(footerLayout);
			headerHeight = footerLayout.getMeasuredHeight();
		}
		array.recycle();
		// Example: header built, footer not, headerHeight 120 gives top padding -120 and bottom 0.
		setPadding(0, null != headerLayout ? -headerHeight : 0, 0, null != footerLayout ? -headerHeight : 0);
        // In MODE_BOTH, currentMode keeps its previous value until the next drag sets it.
        if (this.mode != MODE_BOTH)
            this.currentMode = this.mode;
		postInvalidate();
	}

	public final boolean isDisableScrollingWhileRefreshing() {
		return disableScrollWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return state == STATE_REFRESHING || state == STATE_MANUAL_REFRESH;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollWhileRefreshing) {
		this.disableScrollWhileRefreshing = disableScrollWhileRefreshing;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	/**
	 * Mark the current Refresh as complete. Will Reset the UI and hide the Refreshing View
	 */
	public final void onRefreshComplete() {
		if (state != STATE_NONE) {
			// State RELEASE also passes this test, so a call during a drag past the threshold
			// resets it and scrolls back.
			resetWithScroll();
		}
	}

    public void onRefreshCompleteImmediately() {
        if (state != STATE_NONE) {
            // The scroll offset is left where it is, and a SmoothScroller already running is not
            // cancelled.
            resetWithoutScroll();
        }
    }

	/**
	 * Set OnRefreshListener for the Widget
	 *
	 * @param refreshListener - Listener to be used when the Widget is set to Refresh
	 */
	public final void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public final void setOnRefreshListener(OnRefreshListener2 refreshListener) {
		this.modeRefreshListener = refreshListener;
	}

	public final void setPullToRefreshEnabled(boolean enabled) {
		this.pullToRefreshEnabled = enabled;
	}

	/**
	 * Only views that exist now get the label; a view built later by setMode starts with the
	 * default string resource.
	 */
	public void setReleaseLabel(String releaseLabel) {
		if (null != headerLayout) {
			headerLayout.setReleaseLabel(releaseLabel);
		}
		if (null != footerLayout) {
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

	public void setPullLabel(String pullLabel) {
		if (null != headerLayout) {
			headerLayout.setPullLabel(pullLabel);
		}
		if (null != footerLayout) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (null != headerLayout) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != footerLayout) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public final void refresh() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		// Does nothing while refreshing, and calls neither listener; only a touch release does.
		// With doScroll false, the views switch to the refreshing text but stay hidden behind the
		// padding.
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			// Overwrites the REFRESHING that setRefreshingInternal just set.
			state = STATE_MANUAL_REFRESH;
		}
	}

	/**
	 * True for 0 and for MODE_PULL_FROM_START.
	 */
	public final boolean isPullFromStart() { return currentMode != MODE_PULL_FROM_END; }

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}

		// If we're refreshing, and the flag is set. Eat the event
		if (isRefreshing() && disableScrollWhileRefreshing) {
			return true;
		}
		// A down that starts on a screen edge is never claimed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE: {
				if (isBeingDragged) {
					lastMotionY = event.getY();
					moveHeader();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
                    // Returning true claims the gesture when the content sits at a pullable edge.
                    downY = lastMotionY = event.getY();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (isBeingDragged) {
					isBeingDragged = false;

					// Past the threshold: enter refreshing, scrolled fully open, and notify;
					// otherwise animate back to 0.
					if (state == STATE_RELEASE) {
						if (null != refreshListener) {
							setRefreshingInternal(true);
							refreshListener.onRefresh();
						} else if (null != modeRefreshListener) {
							setRefreshingInternal(true);

                            // currentMode, set when the drag started, picks which
                            // OnRefreshListener2 method runs.
                            if (currentMode == MODE_PULL_FROM_START) {
								modeRefreshListener.onPullDownRefresh();
							} else if (currentMode == MODE_PULL_FROM_END) {
								modeRefreshListener.onPullUpRefresh();
							}
						}
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}

		// If we're refreshing, and the flag is set. Eat the event
		if (isRefreshing() && disableScrollWhileRefreshing) {
			return true;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later event is intercepted so the child stops receiving
		// the gesture.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}

		switch (action) {

			case MotionEvent.ACTION_MOVE: {
				if (isReadyForPull()) {
					final float y = event.getY();
					// lastMotionY still holds the ACTION_DOWN Y here, so this is the total
					// vertical travel so far.
					final float diff = y - lastMotionY;
					final float absDiff = Math.abs(diff);
					final float xDiff = event.getX() - downX;
					final float absXDiff = Math.abs(xDiff);
					// Example: touchSlop 8, finger 20px down and 5px right gives absDiff 20 > 8
					// and > 5, so it is a vertical pull.
					if (absDiff > touchSlop && absDiff > absXDiff) {
						// A positive diff (finger moving down) pulls from the start and a negative
						// one from the end; the slop check keeps diff far from the 0.0001 boundary
						// the two branches share.
						if ((mode == MODE_PULL_FROM_START || mode == MODE_BOTH) && diff >= 0.0001f && isReadyForPullStart()) {
							lastMotionY = y;
							isBeingDragged = true;
                            if (mode == MODE_BOTH)
                                currentMode = MODE_PULL_FROM_START;
						} else if ((mode == MODE_PULL_FROM_END || mode == MODE_BOTH) && diff <= 0.0001f && isReadyForPullEnd()) {
							lastMotionY = y;
							isBeingDragged = true;
                            if (mode == MODE_BOTH)
                                currentMode = MODE_PULL_FROM_END;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					downY = lastMotionY = event.getY();
					downX = event.getX();
					isBeingDragged = false;
				}
				break;
			}
		}
		// Returning true makes the child receive ACTION_CANCEL and sends the rest of the gesture
		// to onTouchEvent.
		return isBeingDragged;
	}

	/**
	 * Used internally for adding view.
	 *
	 * @param refreshableView - View to add
	 */
	protected void addRefreshableView(Context context, T refreshableView) {
		// Height 0 with weight 1 gives the content all space left after the header and footer.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
	}

	protected final LoadingHeader getFooterLayout() {
		return footerLayout;
	}

	protected final LoadingHeader getHeaderLayout() {
		return headerLayout;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final int getState() {
		return state;
	}

	protected void resetWithScroll() {
		state = STATE_NONE;
		isBeingDragged = false;

		if (null != headerLayout) {
			headerLayout.reset();
		}
		if (null != footerLayout) {
			footerLayout.reset();
		}

		// Scrolling to 0 puts the loading views back behind the negative padding.
		smoothScrollTo(0);
	}

    protected void resetWithoutScroll() {
        state = STATE_NONE;
        isBeingDragged = false;

        if (null != headerLayout) {
            headerLayout.reset();
        }
        if (null != footerLayout) {
            footerLayout.reset();
        }
    }

	protected void setRefreshingInternal(boolean doScroll) {
		// Both loading views switch to the refreshing text, even if only one was pulled.
		state = STATE_REFRESHING;

		if (null != headerLayout) {
			headerLayout.refreshing();
		}
		if (null != footerLayout) {
			footerLayout.refreshing();
		}

		if (doScroll) {
            // Example: headerHeight 120 scrolls to -120 to show the whole header, or to +120 to
            // show the footer.
            int y = 0;
            if (isPullFromStart())
                y = -headerHeight;
            else
                y = headerHeight;
			smoothScrollTo(y);
		}
	}

	protected final void setHeaderScroll(int scrollY) {
		// Scrolls the layout's contents; a negative Y reveals the top, a positive Y the bottom.
		scrollTo(0, scrollY);
	}

	protected final void smoothScrollTo(int scrollY) {
		if (null != scroller) {
			scroller.cancel();
		}

		// When scrollY already equals the target, nothing is posted and the cancelled scroller
		// stays in the field.
		if (this.getScrollY() != scrollY) {
			scroller = new SmoothScroller(handler, getScrollY(), scrollY);
			handler.post(scroller);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);

		// ViewConfiguration.getTouchSlop() is the static form, with no per-display scaling from a
		// context.
		touchSlop = ViewConfiguration.getTouchSlop();

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshListView);
		// An attribute value overrides a mode passed to the constructor.
		if (array.hasValue(R.styleable.PullToRefreshListView_ptrMode)) {
			mode = array.getInteger(R.styleable.PullToRefreshListView_ptrMode, MODE_PULL_FROM_START);
		}
        // The content is added first; the header is then inserted at index 0 in front of it and
        // the footer is appended after it.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);
		final String textPullToRefresh = context.getString(R.string.pull_to_refresh_pull_label);
		final String textRefreshing = context.getString(R.string.pull_to_refresh_refreshing_label);
		final String textRelease = context.getString(R.string.pull_to_refresh_release_label);

        //init header and footer
        if (mode == MODE_PULL_FROM_START || mode == MODE_BOTH) {
            // The same styled array goes to each LoadingHeader, so it must stay open until the
            // recycle below.
            headerLayout = new LoadingHeader(context, MODE_PULL_FROM_START, textRelease, textPullToRefresh, textRefreshing, array);
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }
        if (mode == MODE_PULL_FROM_END || mode == MODE_BOTH) {
            footerLayout = new LoadingHeader(context, MODE_PULL_FROM_END, textRelease, textPullToRefresh, textRefreshing, array);
            addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(footerLayout);
            headerHeight = footerLayout.getMeasuredHeight();
        }

        if (array.hasValue(R.styleable.PullToRefreshListView_ptrHeaderBackground)) {
            // Sets the background of the whole container, not just the header; the -1 fallback is
            // never used because hasValue was checked.
            setBackgroundResource(array.getResourceId(R.styleable.PullToRefreshListView_ptrHeaderBackground, -1));
        }
        if (array.hasValue(R.styleable.PullToRefreshListView_ptrAdapterViewBackground)) {
            refreshableView.setBackgroundResource(array.getResourceId(R.styleable.PullToRefreshListView_ptrAdapterViewBackground, -1));
        }

		array.recycle();

        // Negative padding hides the loading views until they are pulled in
        switch (mode) {
            case MODE_BOTH:
				setPadding(0, -headerHeight, 0, -headerHeight);
				break;
            case MODE_PULL_FROM_END:
                setPadding(0, 0, 0, -headerHeight);
                break;
            case MODE_PULL_FROM_START:
            // For a mode matching none of the three, no loading view was built, so headerHeight is
            // 0 and the padding is 0.
            default:
                setPadding(0, -headerHeight, 0, 0);
                break;
        }
        if (mode != MODE_BOTH)
            currentMode = mode;
	}

	/**
	 * Measure Height/Width of Header/Footer Views
	 *
	 * @param view - View to Measure
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		final int widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		final int lpHeight = p.height;
		int heightMeasureSpec;
		// A positive fixed height is honoured exactly; otherwise the height is unconstrained and
		// the view reports its natural height.
		if (lpHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean moveHeader() {
		final int currentHeaderScroll = getScrollY();

        int newScroll;
		switch (currentMode) {
			case MODE_PULL_FROM_END:
				// The end pull only scrolls positive: downY 500, lastMotionY 260 gives (500 - 260)
				// / 2 = 120.
				newScroll = Math.round(Math.max(downY - lastMotionY, 0) / FRICTION);
				break;
			case MODE_PULL_FROM_START:
			default:
				// The start pull only scrolls negative: downY 300, lastMotionY 560 gives -260 / 2
				// = -130.
				newScroll = Math.round(Math.min(downY - lastMotionY, 0) / FRICTION);
				break;
		}
		setHeaderScroll(newScroll);

		if (newScroll != 0) {
			// Example: headerHeight 120 and newScroll -130 gives 130 > 120, so the state moves to
			// RELEASE and the view shows its release text.
			if (state == STATE_NONE && headerHeight < Math.abs(newScroll)) {
				state = STATE_RELEASE;

				switch (currentMode) {
					case MODE_PULL_FROM_START:
						// Relies on the view for currentMode existing, which init and setMode
						// build for the edges mode allows.
						headerLayout.setVisibility(View.VISIBLE);
						headerLayout.releaseToRefresh();
						break;
					case MODE_PULL_FROM_END:
						footerLayout.releaseToRefresh();
						break;
				}
				return true;
			} else if (state == STATE_RELEASE && headerHeight >= Math.abs(newScroll)) {
				state = STATE_NONE;

				switch (currentMode) {
					case MODE_PULL_FROM_START:
						headerLayout.pullToRefresh();
						break;
					case MODE_PULL_FROM_END:
						footerLayout.pullToRefresh();
						break;
				}
				return true;
			}
		}
		// Otherwise reports whether the scroll position changed.
		return currentHeaderScroll != newScroll;
	}

	private boolean isReadyForPull() {
		switch (mode) {
			case MODE_PULL_FROM_START:
				return isReadyForPullStart();
			case MODE_PULL_FROM_END:
				return isReadyForPullEnd();
			case MODE_BOTH:
				// In MODE_BOTH, either edge being ready lets a gesture begin;
				// onInterceptTouchEvent then checks the direction against the matching edge.
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		// Forwarded to the content only; the container's own flag is left unchanged.
		getRefreshableView().setLongClickable(longClickable);
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	/**
	 * Implemented by derived class to return whether the View is in a state where the user can Pull to Refresh by scrolling down.
	 *
	 * @return true if the View is currently scrolled to the top.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Implemented by derived class to return whether the View is in a state where the user can Pull to Refresh by scrolling up.
	 *
	 * @return true if the View is currently scrolled to the bottom.
	 */
	protected abstract boolean isReadyForPullEnd();

    /**
     * Called from init during the constructor; the result is stored in refreshableView and added
     * as the middle child.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// ===========================================================
	// Inner, Anonymous Classes, and Enumerations
	// ===========================================================

	/**
	 * Simple Listener to listen for any callbacks to Refresh.
	 */
	public static interface OnRefreshListener {

		/**
		 * onRefresh will be called for both Pull Down from top, and Pull Up from Bottom
		 */
		public void onRefresh();
	}

	public static interface OnPullListener {

		public void onPull();
	}

	/**
	 * An advanced version of the Listener to listen for callbacks to Refresh. This listener is different as it allows you to differentiate between Pull Ups, and Pull Downs.
	 */
	public static interface OnRefreshListener2 {
		/**
		 * onPullDownRefresh will be called only when the user has Pulled from the start, and released.
		 */
		public void onPullDownRefresh();

		/**
		 * onPullUpRefresh will be called only when the user has Pulled from the end, and released.
		 */
		public void onPullUpRefresh();
	}

	final class SmoothScroller implements Runnable {

		/**
		 * With 16ms frames, the 190ms animation takes about a dozen runs.
		 */
		static final int ANIMATION_DURATION = 190;
		static final int FRAME_DELAY = 16;

		private final Interpolator interpolator;
		private final int toY;
		private final int fromY;
		private final Handler handler;

		private boolean running = true;
		/**
		 * The first run only records startTime and moves nothing.
		 */
		private long startTime = -1;
		private int currentY = -1;

		public SmoothScroller(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.fromY = fromY;
			this.toY = toY;

			this.interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			// Only set startTime if this is the first time we're starting, else actually calculate the Y delta
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				// Elapsed time normalized to the range 0..1000
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION;
				// From 190ms on, the value clamps to 1000, the interpolation is 1 and currentY
				// lands on toY, which ends the loop.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((fromY - toY) * interpolator.getInterpolation(normalizedTime / 1000f));
				this.currentY = fromY - deltaY;
                setHeaderScroll(currentY);
			}

			// If we're not at the target Y, keep going...
			if (running && toY != currentY) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}

		public void cancel() {
			this.running = false;
			// Drops any run already queued on the handler.
			this.handler.removeCallbacks(this);
		}
	}

}
