/*
 * Plays a burst of star bitmaps flying out from a point near the bottom-right of the screen, on a
 * transparent surface placed on top. start() runs two threads sharing starList: StarThread moves
 * each star and drops those off screen, while DrawThread repaints the remaining stars through
 * doDrawStar. When the list empties, the mover stops itself and calls the StopListener. stop(),
 * also run when the surface is destroyed, clears both running flags and recycles the bitmap under
 * bitmapLock.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 金星效果SurfaceView
 *
 */
public class TalentPlanStarView extends SurfaceView implements SurfaceHolder.Callback {

	private final static int STAR_SUM = 15; //初始化时的星星总数
	public final static int SINGLE_DEGREE_RANDOM = 7; //星星之间的偏转角度随机数
	public final static int SLEEP_SPIN = 3; // 休眠时间
	public int orientation;
	private int startX;
	private int startY;
	private Paint paint;
	private SurfaceHolder mHolder;
	private Bitmap starBitmap;
	/**
	 * Null until the first StarThread is built; replaced by initStars each time.
	 */
	public CopyOnWriteArrayList<TalentPlanStarInfo> starList;
	private DrawThread drawThread;
	private StarThread starThread;
	StopListener listener;
	
	private static final int START_AND_END_DEGREE = 30;
	private static final int DEGREE_DISTANCE = 14;
	/**
	 * Guards starBitmap so recycling in stop() and drawing never overlap.
	 */
	private final Object bitmapLock = new Object();
	
	public TalentPlanStarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TalentPlanStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TalentPlanStarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG); //抗锯齿
		paint.setDither(true); //获取跟清晰的图像采样
		mHolder = getHolder();
		mHolder.addCallback(this);
		setZOrderOnTop(true);  //设置放置在surface顶部
		getHolder().setFormat(PixelFormat.TRANSPARENT); // 设置surfaceview透明
	}

	/**
	 * Every star starts at the same point, 100 dp left of the right edge and 150 dp above the
	 * bottom, and fans out by index.
	 */
	public void initStars() {
		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startX = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(100);
			startY = LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(150);
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			startX = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(100);
			startY = LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(150);
		}

		Random rm = new Random();
		starList = new CopyOnWriteArrayList<TalentPlanStarInfo>();

		for (int index = 0; index < STAR_SUM; index++) {
			float degree;
			if (rm.nextBoolean()) {
				// Integer degrees before conversion: index 2 with random 4 gives 30 + 28 + 4 =
				// 62°, about 1.082 rad. Indices 0 to 14 span 24° to 232°.
				degree = (float) ((START_AND_END_DEGREE + DEGREE_DISTANCE*index + rm.nextInt(SINGLE_DEGREE_RANDOM)) / 180F * Math.PI);
			}else {
				degree = (float) ((START_AND_END_DEGREE + DEGREE_DISTANCE*index - rm.nextInt(SINGLE_DEGREE_RANDOM)) / 180F * Math.PI);
			}
			// Speed multiplier lies in [1, 2).
			double ratio = rm.nextFloat() + 1;
			TalentPlanStarInfo single = new TalentPlanStarInfo(degree, ratio, startX, startY);
			starList.add(single);
		}
	}

	public void doDrawStar(Canvas canvas) {
		if (starList == null || starList.isEmpty())
			return;
		// Clears the previous frame so the transparent surface shows only the current stars.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		synchronized (bitmapLock) {
			if (starBitmap == null || starBitmap.isRecycled()) {
				// Decoded again after stop() has recycled it, so a later start() still draws.
				starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_answer_right);
			}
			for (TalentPlanStarInfo sObject : starList) {
				// stop() recycles the bitmap under the same lock, so it stays valid for the whole
				// frame.
				if (starBitmap == null || starBitmap.isRecycled()) {
					break;
				}
				canvas.drawBitmap(starBitmap, (int) sObject.left, (int) sObject.top, paint);
			}
		}
	}

	/**
	 * Threads cannot be restarted, so stop() nulls both fields and the next start() builds new
	 * ones; the running checks keep a repeated call from starting a thread twice.
	 */
	public void start() {

		if(drawThread == null) {
			drawThread = new DrawThread(this, mHolder);
		}
		if(!drawThread.isRunning) {
			drawThread.isRunning = true;
			drawThread.start();
		}

		if (starThread == null) {
			starThread = new StarThread(this);
		}
		if (!starThread.isRunning) {
			starThread.isRunning = true;
			starThread.start();
		}
	}

	public void stop() {
		if(drawThread != null) {
			drawThread.isRunning = false;
			drawThread = null;
		}
		if(starThread != null) {
			starThread.isRunning = false;
			starThread = null;
		}
		// Taken after the flags are cleared; waits for any frame in progress to finish drawing.
		synchronized (bitmapLock) {
			if(starBitmap!=null && !starBitmap.isRecycled()){
				starBitmap.recycle();
			}
		}
	}

	/**
	 * 委托
	 */
	public interface StopListener {
		void onStop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 在这里加上线程的摧毁语句
		stop();
	}

	public void setListener(StopListener listener) {
		this.listener = listener;
	}
}
