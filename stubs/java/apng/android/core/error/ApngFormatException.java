// Stand-in for the APNG library's apng.android.core.error.ApngFormatException (not served): the
// stream is not a well-formed (A)PNG.
package apng.android.core.error;

public class ApngFormatException extends Exception {
    public ApngFormatException(String message) {
        super(message);
    }
}
