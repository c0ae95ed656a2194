// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ParserException (that API level is not served): media that cannot be parsed.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
