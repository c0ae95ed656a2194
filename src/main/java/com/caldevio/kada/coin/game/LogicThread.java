package com.caldevio.kada.coin.game;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.coin.game.model.Coin;

/**
 * Moves the game's coins down their headings while running. A coin that reaches the player is
 * caught; one that falls out of the view costs a life. The game is over when the lives are used
 * up or no coin is left.
 */
public class LogicThread extends Thread {
    private static final long TICK_TIME = 16;

    public volatile boolean running;

    private final GameView view;
    private int livesLeft;

    public LogicThread(GameView view) {
        super("CoinGameLogic");
        this.view = view;
        this.livesLeft = view.lives;
    }

    @Override
    public void run() {
        while (running) {
            if (view.player != null) {
                tick();
            }
            try {
                Thread.sleep(TICK_TIME);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tick() {
        for (Coin coin : view.coins) {
            coin.setX(coin.getX() + (float) (coin.getSpeed() * Math.cos(coin.getAngle())));
            coin.setY(coin.getY() + (float) (coin.getSpeed() * Math.sin(coin.getAngle())));
            if (isCaught(coin)) {
                view.coins.remove(coin);
            } else if (!coin.isCoinInside((int) view.screenHeight)) {
                view.coins.remove(coin);
                livesLeft--;
            }
        }
        if (livesLeft <= 0 || view.coins.isEmpty()) {
            running = false;
            final GameView.GameListener listener = view.listener;
            if (listener != null) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGameOver();
                    }
                });
            }
        }
    }

    private boolean isCaught(Coin coin) {
        float size = coin.getSize();
        float playerX = view.player.getX();
        float playerY = view.player.getY();
        return coin.getX() + size >= playerX && coin.getX() <= playerX + view.player.getWidth()
                && coin.getY() + size >= playerY;
    }
}
