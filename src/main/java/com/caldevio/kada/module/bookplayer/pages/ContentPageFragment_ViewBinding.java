/*
 * Binds ContentPageFragment's three view fields by id from the inflated layout;
 * findRequiredViewAsType throws with a message naming the field if a view is missing or has the
 * wrong type. unbind clears the fields and the stored target, so a second unbind throws
 * IllegalStateException.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.gestureimageview.GestureImageView;

public class ContentPageFragment_ViewBinding implements Unbinder {
  private ContentPageFragment target;

  @UiThread
  public ContentPageFragment_ViewBinding(ContentPageFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_display, "field 'imageView'", GestureImageView.class);
    target.tvPageNumber = Utils.findRequiredViewAsType(source, R.id.tv_page_number, "field 'tvPageNumber'", TextView.class);
    target.tvTranslate = Utils.findRequiredViewAsType(source, R.id.tv_translate, "field 'tvTranslate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvPageNumber = null;
    target.tvTranslate = null;
  }
}
