// Stand-in for youth5201314 Banner's com.youth.banner.loader.ImageLoaderInterface (not served): makes
// a page view and loads an item's image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
