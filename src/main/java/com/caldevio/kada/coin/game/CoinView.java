/*
 * A custom View that runs a simple coin-catching loop on the thread that created it. setCoinCount
 * queues coins with random columns and drop times. Each onDraw draws the player and the active
 * coins, marks coins that touch the player, and posts a delayed message whose handler calls
 * updateCoins and then invalidate, so drawing and updating alternate. updateCoins moves coins that
 * are due from pending to active, drops each active coin by 20 pixels per tick, and removes coins
 * that were caught or reached the ground. movePlayerLeft and movePlayerRight shift the player by
 * moveStep, within limits at the screen edges.
 */
package com.caldevio.kada.coin.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageCompressor;
import com.caldevio.kada.main.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoinView extends View {
    private final float baseSpeed = 2.0F;
    private final float speedFactor = 0.8F;
    private final int coinCount = 10;
    private final Bitmap coinBitmap;
    private final int moveStep = 15;
    private final Bitmap playerBitmap;
    /**
     * Screen size is read once from ScreenUtils. Coin columns, the player's start position and the
     * movement limits all depend on it, not on the view's own size.
     */
    private final float screenHeight = ScreenUtils.getScreenHeight();
    private final float screenWidth = com.caldevio.kada.main.utils.ScreenUtils.getScreenWidth();
    private int groundOffset = 0;
    private Paint paint;
    private PlayerSprite player;
    private float playerX;

    private ArrayList<CoinSprite> pendingCoins = new ArrayList<>();
    /**
     * Iterated in onDraw and changed in updateCoins; CopyOnWriteArrayList makes each loop walk a
     * snapshot.
     */
    private CopyOnWriteArrayList<CoinSprite> activeCoins = new CopyOnWriteArrayList<>();
    /**
     * Holds coins waiting to be removed: onDraw adds collisions, updateCoins adds ground hits, and
     * it is emptied at the end of updateCoins.
     */
    ArrayList<CoinSprite> fallingCoins = new ArrayList<>();
    private Handler handler;

    public CoinView(Context context) {
        super(context);
        coinBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.coin_game);
        playerBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.people);
        // new Handler() binds to the looper of the constructing thread; any message, whatever its
        // what, advances one tick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //切换主线程发送消息
                updateCoins();
                invalidate();
            }
        };
        initPlayer();
    }

    public CoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coinBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.coin_game);
        playerBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.people);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //切换主线程发送消息
                updateCoins();
                invalidate();
            }
        };
        initPlayer();
    }

    public CoinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        coinBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.coin_game);
        playerBitmap = ImageCompressor.decodeBitmap(getContext(), R.drawable.people);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //切换主线程发送消息
                updateCoins();
                invalidate();
            }
        };
        initPlayer();
    }

    public void setCoinCount(int count) {
        // A count of 0 or less adds no coins. Columns are multiples of 30, shifted left by 0 to 2
        // px: on a screen 1080 px wide, (1080 - 80) / 30 = 33, so x ranges from 0 to 960 before
        // the shift.
        for (int i = 1; i <= count; i++) {
            Random random = new Random();

            int randomX = random.nextInt((int) (screenWidth - 80) / 30);
            randomX *= 30;
            randomX -= random.nextInt(3);

            // The delay is (0..99 minus 0..19) × 100 ms, so from -1900 ms to 9900 ms; a negative
            // delay makes the coin due at once.
            int delayTime = (random.nextInt(100) - random.nextInt(20)) * 100;

            CoinSprite coin = new CoinSprite(randomX, 0.0f, delayTime + System.currentTimeMillis(), coinBitmap);
            pendingCoins.add(coin);
        }
    }


    void initPlayer() {
        paint = new Paint();
        // The player starts at the horizontal centre, at screenHeight minus groundOffset, which is
        // 0 here.
        player = new PlayerSprite(screenWidth / 2, screenHeight - groundOffset, playerBitmap);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(player.getBitmap(), player.getX(), player.getY(), paint);


        if (!activeCoins.isEmpty()) {
            for (CoinSprite coin : activeCoins) {
                canvas.drawBitmap(coin.getBitmap(), coin.getX(), coin.getY(), paint);
                // A coin that touches the player is still drawn in this frame and is removed on
                // the next updateCoins.
                if (isColliding(coin.getX(), coin.getY(), coin.getWidth(), coin.getHeight(),
                        player.getX(), player.getY(), player.getWidth(), player.getHeight())) {
                    fallingCoins.add(coin);
                }
            }
        }
        // Each draw schedules the next tick 10 ms later.
        handler.sendEmptyMessageDelayed(200, 10);
    }

    private void updateCoins() {
        for (CoinSprite coin : pendingCoins) {
            if (coin.getDropTime() < System.currentTimeMillis()) {
                // The contains check keeps a due coin from being added to activeCoins twice.
                if (!activeCoins.contains(coin)) {
                    activeCoins.add(coin);
                }
            }
        }
        if (!activeCoins.isEmpty()) {
            // Activated coins leave the pending list here, so each coin is activated only once.
            pendingCoins.removeAll(activeCoins);
            for (CoinSprite coin : activeCoins) {
                float y = coin.getY();
                y += 20;
                // The ground test uses the new y. With screenHeight 1920 and coin height 60, a
                // coin at 1850 moves to 1870, which is more than 1860, so it is queued for removal
                // while its y is still updated.
                if (y > screenHeight - groundOffset - coin.getHeight()) {
                    fallingCoins.add(coin);
                }
                coin.setY(y);
            }
        }
        if (!fallingCoins.isEmpty()) {
            activeCoins.removeAll(fallingCoins);
            fallingCoins.clear();
        }
    }

    public void movePlayerLeft() {
        // Movement stops once x is below 15; for example, x 20 moves to 5 and then stays.
        if (player.getX() < 15) return;
        playerX = player.getX();
        playerX -= moveStep;
        player.setX(playerX);
    }

    public void movePlayerRight() {
        if (player.getX() > (screenWidth - 15) - player.getWidth()) return;
        playerX = player.getX();
        playerX += moveStep;
        player.setX(playerX);
    }

    /**
     * Tests whether two axis-aligned rectangles overlap; because the tests are strict, edges that
     * only touch count as a collision.
     */
    boolean isColliding(float x1, float y1, float w1, float h1,
                               float x2, float y2, float w2, float h2) {
        if (x1 > x2 + w2 || // is the rectangle 1 right of rectangle 2?
                x1 + w1 < x2 || // is the rectangle 1 left of rectangle 2?
                y1 > y2 + h2 || // is the rectangle 1 below rectangle 2?
                y1 + h1 < y2)   // is the rectangle 1 above rectangle 2?
            return false;
        return true;
    }

}
