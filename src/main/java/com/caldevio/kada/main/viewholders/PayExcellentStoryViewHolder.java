package com.caldevio.kada.main.viewholders;

/**
 * One paid story collection of the recommended-purchase list, with its square cover.
 */
public class PayExcellentStoryViewHolder extends PayExcellentBookViewHolder {

    @Override
    protected float coverRatio() {
        return 1f;
    }
}
