// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.C (that API level is not served): constants.
package com.google.android.exoplayer2;

public final class C {
    public static final int MSG_SET_VOLUME = 2;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
