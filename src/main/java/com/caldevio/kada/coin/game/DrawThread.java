/*
 * Runs the coin game's draw loop on its own thread. While running holds, it locks the surface
 * canvas, has GameView draw one frame under the holder's lock, posts the canvas, then sleeps one
 * frame time.
 */
package com.caldevio.kada.coin.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.caldevio.logger.LogHelper;

/**
 * Draws the game's frames on its surface, about 60 a second, while running.
 */
public class DrawThread extends Thread {
    private static final long FRAME_TIME = 16;

    /**
     * Volatile, so a stop set from another thread is seen on the loop's next turn.
     */
    public volatile boolean running;

    private final GameView view;
    private final SurfaceHolder holder;

    public DrawThread(GameView view, SurfaceHolder holder) {
        super("CoinGameDraw");
        this.view = view;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (view.player == null) {
            view.resetGame();
        }
        while (running) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    view.drawFrame(canvas);
                }
            } catch (Exception e) {
                LogHelper.e("DrawThread", "draw err", e);
            } finally {
                // lockCanvas can return null, for example before the surface exists; only a locked
                // canvas is posted.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, even while running is still true.
                return;
            }
        }
    }
}
