/*
 * Reads a whole text stream into a string, line by line, and closes the stream when done. get
 * reads a raw resource by id, and the one-argument read assumes UTF-8. A null stream, an unknown
 * charset or a read error is logged and yields an empty string.
 */
package com.caldevio.kada.main.ui;

import android.content.Context;

import com.caldevio.logger.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
	public static String get(Context context, int resId){
		return read(context.getResources().openRawResource(resId));
	}
	public static String read(InputStream in){
    	return read(in, "utf-8");
    }
    public static String read(InputStream in, String charset){
    	if(in != null){
    		 BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(in, charset));
				StringBuilder sb = new StringBuilder();
	            String line;
		        while ((line = reader.readLine()) != null) {
		            // Every line, the last one included, ends with "\n", so "a\r\nb" reads as
		            // "a\nb\n".
		            sb.append(line + "\n");
		        }
		        return sb.toString();
			} catch (UnsupportedEncodingException e) {
				LogHelper.printStackTrace(e);
			} catch (IOException e) {
				LogHelper.printStackTrace(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					LogHelper.printStackTrace(e);
				}
			}
		}
    	return "";
    }
}
