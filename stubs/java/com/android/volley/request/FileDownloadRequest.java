// Stand-in for the Volley fork's com.android.volley.request.FileDownloadRequest (not served):
// downloads a URL into a file and hands the file's path to the listener.
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadRequest extends Request<String> {
    private final String mDestinationPath;

    public FileDownloadRequest(String destinationPath, String url, Listener<String> listener) {
        super(Method.GET, url, listener);
        mDestinationPath = destinationPath;
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File target = new File(mDestinationPath);
        File tmp = new File(mDestinationPath + ".tmp");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(response.data);
            } finally {
                out.close();
            }
            target.delete();
            if (!tmp.renameTo(target)) {
                throw new IOException("Cannot move download to " + mDestinationPath);
            }
            return Response.success(mDestinationPath, null);
        } catch (IOException e) {
            tmp.delete();
            return Response.error(new VolleyError(e));
        }
    }
}
