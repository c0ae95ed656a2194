/*
 * Draws short-lived star particles and one larger star on a transparent SurfaceView. The star list
 * inside StarGenerator is shared: the StarUpdater thread moves, shrinks and removes stars in it,
 * and the RenderThread repeatedly locks the surface and paints it through drawFrame. Each
 * spawnInRect call adds one star and starts any thread not yet running. Surface creation starts
 * the threads after 100 ms, and surface destruction stops them.
 */
package com.caldevio.kada.main.views.particleanim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtils;

import java.util.ArrayList;

public class ParticleView extends SurfaceView implements SurfaceHolder.Callback {
	
	static final public int FRAME_RATE = 30;
	
	/** 屏幕高 */
	int screenHeight;
	/** 屏幕宽 */
	int screenWidth;
	
	/** 星星宽度 */
	int starWidth;
	
	/** 星星高度 */
	int starHeight;
	
	RenderThread renderThread;
	StarUpdater starUpdater;
	StarGenerator starGenerator;
	
	/**
	 * Centre of the larger star while moving is true; set through setFocus.
	 */
	int focusX;
	int focusY;
	
	/** 是否处于移动模式 */
	boolean moving;
	/**
	 * Decoded on first use in drawFrame and decoded again if found recycled.
	 */
	Bitmap starSmall;
	Bitmap starSmall2;
	Bitmap starNormal;
	
	String fpsText = "FPS:N/A"; 
	int frameCount = 0;
	int lastFpsTime = 0;
	
	public ParticleView(Context context) {
		this(context, null);
	}

	public ParticleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Screen and star sizes are read once here; drawFrame uses them to place the larger star when
	 * not moving.
	 */
	public ParticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenHeight = ScreenUtils.getScreenHeight(context);
		screenWidth = ScreenUtils.getScreenWidth(context);
		starWidth = getResources().getDimensionPixelOffset(R.dimen.star_width);
		starHeight = getResources().getDimensionPixelOffset(R.dimen.star_height);
		init(context);
	}

	
	void init(Context context) {
		getHolder().addCallback(this);
		renderThread = new RenderThread(this, getHolder());
		starGenerator = new StarGenerator(context);
		starUpdater = new StarUpdater(this);
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (renderThread == null) {
			renderThread = new RenderThread(this, getHolder());
		}
		if (starUpdater == null) {
			starUpdater = new StarUpdater(this);
		}
		// The start waits 100 ms and runs on the view's handler; the isAlive checks skip a thread
		// that spawnInRect already started.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (renderThread != null && !renderThread.isAlive()) {
					renderThread.start();
				}
				if (starUpdater != null && !starUpdater.isAlive()) {
					starUpdater.start();
				}
				
			}
		}, 100);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThreads();
	}
	
	public void setFocus(int x, int y) {
		this.focusX = x;
		this.focusY = y;
	}
	
	public void setIsMove(boolean move) {
		this.moving = move;
	}
	
	/**
	 * Adds one star per call at a random point in the rectangle. After stopThreads the updater is
	 * null, so nothing is added until resetThreads or surfaceCreated makes new threads.
	 */
	public void spawnInRect(int minX, int minY, int maxX, int maxY) {
		if (starUpdater != null) {
			starUpdater.spawnInBounds(minX, minY, maxX, maxY);
		}
		if (renderThread != null && !renderThread.isAlive()) {
			renderThread.start();
		}
		if (starUpdater != null && !starUpdater.isAlive()) {
			starUpdater.start();
		}
	}
	
	
	
	/**
	 * Clearing running lets each loop finish its current pass and exit; nulling the fields makes
	 * later spawnInRect calls do nothing.
	 */
	public void stopThreads(){
		if (renderThread != null) {
			renderThread.running = false;
			renderThread = null;
		}
		if (starUpdater != null) {
			starUpdater.running = false;
			starUpdater = null;
		}
	}
	
	public void resetThreads(){
		renderThread = new RenderThread(this, getHolder());
		starUpdater = new StarUpdater(this);
	}
	
	public void drawFrame(Canvas canvas) {
		// Wipes the last frame to full transparency so moved stars leave no trail.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		ArrayList<Star> stars = starGenerator.stars;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.YELLOW);
		
		for (int i = 0; i < stars.size(); i++) {
			Star s = stars.get(i);
			if (s != null) {
				int x = s.currentX;
				int y = s.currentY;
				float radius = s.radius; 
				if (starSmall == null || starSmall.isRecycled()) {
					starSmall = BitmapFactory.decodeResource(getResources(), R.drawable.star_small);
				}
				if (starSmall2 == null || starSmall2.isRecycled()) {
					starSmall2 = BitmapFactory.decodeResource(getResources(), R.drawable.star_small2);
				}
				// Fades from 255 at birth to 0 at an age of 1000 ms, when StarUpdater removes the
				// star; at 250 ms, 255 - 255 * 250 / 1000 = 191.25 gives alpha 191.
				paint.setAlpha((int)(255-255*(System.currentTimeMillis() - s.birthTime)/1000));
				// Stars alternate between the two bitmaps by list position, so a star's bitmap can
				// flip when an earlier star is removed.
				if (i % 2 == 0) {
					Rect rc = new Rect(0, 0, starSmall.getWidth(), starSmall.getHeight());
					RectF rcDst = new RectF(x-radius, y-radius, x+radius, y+radius);
					canvas.drawBitmap(starSmall, rc, rcDst, paint);
				} else {
					Rect rc = new Rect(0, 0, starSmall2.getWidth(), starSmall2.getHeight());
					RectF rcDst = new RectF(x-radius, y-radius, x+radius, y+radius);
					canvas.drawBitmap(starSmall2, rc, rcDst, paint);
				}
			}
		}
		
		// Resets the alpha left by the last particle so the larger star is drawn opaque.
		paint.setAlpha(255);
		if (starNormal == null || starNormal.isRecycled()) {
			starNormal = BitmapFactory.decodeResource(getResources(), R.drawable.star_normal);
		}
		if (moving) {
			Rect rc = new Rect(0, 0, starNormal.getWidth(), starNormal.getHeight());
			RectF rcDst = new RectF(focusX - starWidth / 2.0f, focusY - starHeight / 2.0f, 
					focusX + starWidth / 2.0f, focusY + starHeight / 2.0f);
			canvas.drawBitmap(starNormal, rc, rcDst, paint);
		} else {
			Rect rc = new Rect(0, 0, starNormal.getWidth(), starNormal.getHeight());
			// Centred horizontally with its bottom edge at mid-height; e.g. a 1080 x 1920 screen
			// and a 100 x 120 star give the rectangle (490, 840, 590, 960).
			RectF rcDst = new RectF(screenWidth / 2.0f - starWidth / 2.0f, screenHeight / 2.0f - starHeight, 
					screenWidth / 2.0f + starWidth / 2.0f, screenHeight / 2.0f);
			canvas.drawBitmap(starNormal, rc, rcDst, paint);
		}
		 
	}

}
