// Stand-in for japng's net.ellerton.japng.error.PngException (not published): the stream is not a
// well-formed (A)PNG.
package net.ellerton.japng.error;

public class PngException extends Exception {
    public PngException(String message, Throwable cause) {
        super(message, cause);
    }
}
