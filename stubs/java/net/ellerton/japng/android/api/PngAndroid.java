// Stand-in for japng's net.ellerton.japng.android.api.PngAndroid (not published): reads a PNG or
// animated PNG into a Drawable (an AnimationDrawable when animated), handing on to the APNG decoder
// stand-in.
package net.ellerton.japng.android.api;

import android.content.Context;
import android.graphics.drawable.Drawable;

import apng.android.core.decode.drawable.ApngDrawableFactory;
import apng.android.core.error.ApngFormatException;
import net.ellerton.japng.error.PngException;

import java.io.IOException;
import java.io.InputStream;

public class PngAndroid {
    public static Drawable readDrawable(Context context, InputStream input) throws PngException, IOException {
        try {
            return ApngDrawableFactory.createDrawable(context, input);
        } catch (ApngFormatException e) {
            throw new PngException(e.getMessage(), e);
        }
    }
}
