/*
 * Turns a raw resource, or any input stream, into one String by reading it line by line with a
 * given charset, UTF-8 by default. Both convenience overloads funnel into the three-argument
 * readStream, which logs failures and closes the stream itself.
 */
package com.caldevio.kada.main.ui;

import android.content.Context;

import com.caldevio.logging.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class RawResourceReader {
    /**
     * Reads a String out of a field in a Raw Resource and returns it.
     */
    public static String readRawResource(Context context, int resourceId) {
        return readStream(context.getResources().openRawResource(resourceId));
    }

    public static String readStream(InputStream is) {
        return readStream(is,"utf-8");
    }

    /**
     * Reads a String out of an inputstream and returns it.
     */
    public static String readStream(InputStream is,String encodeString) {
        // A null stream, an unsupported charset name or a read error all yield an empty string
        // instead of an exception.
        if (is != null) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        is, encodeString));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Every line, the last included, gets a trailing newline, so input without a
                    // final newline gains one; for example "a\nb" comes back as "a\nb\n".
                    sb.append(line).append("\n");
                }
                is.close();
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                LogHelper.logException(e);
            } catch (IOException e) {
                LogHelper.logException(e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LogHelper.logException(e);
                }
            }
        }
        return "";
    }
}
