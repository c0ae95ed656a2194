// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.HttpDataSource (that API level is not served): a
// DataSource over HTTP, and the error for a non-2xx answer.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;
        public final DataSpec dataSpec;

        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
            this.dataSpec = dataSpec;
        }
    }
}
