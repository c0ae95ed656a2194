package com.caldevio.kada.coin.game;

import java.util.Random;

/**
 * Random floats in a range.
 */
public class RandomRange {
    private final Random random = new Random();

    /** A value from 0 (included) to max (excluded). */
    public float next(float max) {
        return random.nextFloat() * max;
    }

    /** A value from min (included) to max (excluded). */
    public float next(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
