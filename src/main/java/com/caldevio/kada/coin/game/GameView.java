/*
 * A transparent SurfaceView placed on top of the window for a coin game whose drawing and logic
 * run on DrawThread and LogicThread. Creating the surface starts both threads with running set to
 * true. Destroying it clears those flags and drops the references, and the back key calls the same
 * teardown. resetGame adds ten Coin objects, loads two player bitmaps and builds the People
 * player; drawFrame relies on that, since it reads player, playerBitmap and currentBitmap.
 * drawFrame clears the canvas, draws every coin scaled to its size, and draws the player,
 * switching the animation image every 25 frames.
 */
package com.caldevio.kada.coin.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.game.model.Coin;
import com.caldevio.kada.coin.game.model.People;
import com.caldevio.kada.main.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private final static int DEFAULT_MOVE_STEP = 10;
    private SurfaceHolder holder;
    public DrawThread drawThread;
    public LogicThread logicThread;
    private Paint paint;
    private float playerX;
    private Bitmap playerBitmap;
    private Bitmap playerBitmapAlt;
    private Bitmap coinBitmap;
    /**
     * Read by drawFrame while other code may add to it; CopyOnWriteArrayList makes each loop walk
     * a snapshot.
     */
    CopyOnWriteArrayList<Coin> coins = new CopyOnWriteArrayList<Coin>();
    People player = null;

    /**
     * These sizes are computed from the context during field initialisation, before the
     * constructor body runs.
     */
    public final float screenHeight = ScreenUtils.getScreenHeight(getContext());
    /**
     * The player's y is screenHeight minus this value.
     */
    private int topMargin = ScreenUtils.getBottomMargin(getContext());
    public final float screenWidth = ScreenUtils.getScreenWidth(getContext());
    private final int moveStep = 10;
    public final int lives = 3;
    GameListener listener;

    /**
     * Game-over callback; in this class it is only stored, by setListener.
     */
    public interface GameListener {
        void onGameOver();
    }

    private Bitmap currentBitmap;


    public GameView(Context context) {
        super(context);
        initView();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        holder = getHolder();
        holder.addCallback(this);
        // The threads made here are replaced in surfaceCreated once surfaceDestroyed has set them
        // to null. A Thread object cannot be started twice, so each new surface needs fresh ones.
        drawThread = new DrawThread(this, holder);
        logicThread = new LogicThread(this);
        //置于顶层并设置透明背景
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (drawThread == null) {
            drawThread = new DrawThread(this, holder);
        }
        if (logicThread == null) {
            logicThread = new LogicThread(this);
        }
        // running is set before start, so the flag is already true when each thread begins.
        drawThread.running = true;
        drawThread.start();
        logicThread.running = true;
        logicThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (drawThread != null) {
            // The threads are stopped only through their running flag; no join is done here.
            drawThread.running = false;
            drawThread = null;
        }
        if (logicThread != null) {
            logicThread.running = false;
            logicThread = null;
        }
    }


    /**
     * frameCount counts drawn frames; animIndex picks the next image from the player's image list.
     */
    int frameCount = 0;
    int animIndex = 0;

    public void drawFrame(Canvas canvas) {
        if (canvas != null) {
            // Clears to transparent, so whatever lies beneath the surface stays visible.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            for (Coin coin : coins) {
                //必须判断,否则无法重新显示图像
                if (coinBitmap == null || coinBitmap.isRecycled()) {
                    coinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coin);
                }

                //Bitmap赋值为一个矩形区域,  指定要裁切的位置(区域需要裁减的位图), 一般为全图
                Rect src = new Rect(0, 0, coinBitmap.getWidth(), coinBitmap.getHeight());

                //画在哪,大小
                RectF dst = new RectF(coin.getX(), coin.getY(), coin.getX() + coin.getSize(), coin.getY() + coin.getSize());

                canvas.drawBitmap(coinBitmap, src, dst, paint);
            }

            //Bitmap赋值为一个矩形区域,  指定要裁切的位置(区域需要裁减的位图), 一般为全图
            Rect src = new Rect(0, 0, playerBitmap.getWidth(), playerBitmap.getHeight());
            //画在哪   静态图像
            RectF dst = new RectF(player.getX(), player.getY(), player.getX() + playerBitmap.getWidth(), player.getY() + playerBitmap.getHeight());
            // Frames 0, 25, 50 and so on switch the image: with two images, frame 0 shows image 0,
            // frame 25 shows image 1, and frame 50 shows image 0 again.
            if (frameCount % 25 == 0) {
                currentBitmap = (Bitmap) player.getImages().get(animIndex % player.getImages().size());
                canvas.drawBitmap(currentBitmap, src, dst, paint);
                animIndex++;
            } else {
                canvas.drawBitmap(currentBitmap, src, dst, paint);
            }

            frameCount++;
        }
    }

    public void resetGame() {
        // Adds ten coins to whatever coins already holds, so each call makes the list ten longer.
        for (int i = 1; i <= 10; i++) {
            Coin coin = new Coin(screenWidth);
            coin.setCycleTime(0);
            coins.add(coin);
        }

        // Bitmaps are decoded only when they are missing or recycled, so repeated resets reuse
        // them.
        if (playerBitmap == null || playerBitmap.isRecycled()) {
            playerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kada1);
        }
        if (playerBitmapAlt == null || playerBitmapAlt.isRecycled()) {
            playerBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.kada2);
        }

        currentBitmap = playerBitmap;

        ArrayList<Bitmap> images = new ArrayList<Bitmap>();
        images.add(playerBitmap);
        images.add(playerBitmapAlt);
        // The player starts centred horizontally, with y set to screenHeight minus topMargin.
        player = new People(screenWidth / 2, screenHeight - topMargin, images, currentBitmap);
    }

    public void movePlayerLeft() {
        // The left limit is DEFAULT_MOVE_STEP and the step is moveStep, both 10, so x 12 moves to
        // 2 and then stays.
        if (player.getX() < DEFAULT_MOVE_STEP) return;
        playerX = player.getX();
        playerX -= moveStep;
        player.setX(playerX);
    }

    public void movePlayerRight() {
        // A step is allowed only while the player's right edge is no more than 10 px short of
        // screenWidth.
        if (player.getX() > (screenWidth - 10) - player.getWidth()) return;
        playerX = player.getX();
        playerX += moveStep;
        player.setX(playerX);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops both threads through the same path as surface destruction; the key event
            // still goes on to the superclass.
            surfaceDestroyed(holder);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }
}
