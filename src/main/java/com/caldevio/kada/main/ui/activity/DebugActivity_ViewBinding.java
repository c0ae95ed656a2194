/*
 * Binds DebugActivity's view fields to views looked up by id and releases them again. One
 * constructor searches the activity window's decor view; the other searches any given root and
 * fails at once if a view is missing. unbind works only once, because the first call clears the
 * held target and each bound field.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.SettingMoreView;

public class DebugActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private DebugActivity target;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'ivBack'", ImageView.class);
    target.decryptView = Utils.findRequiredViewAsType(source, R.id.decryptView, "field 'decryptView'", SettingMoreView.class);
    target.environmentView = Utils.findRequiredViewAsType(source, R.id.switchNetEnvironment, "field 'environmentView'", SettingMoreView.class);
    target.generateCrashView = Utils.findRequiredViewAsType(source, R.id.generateCrash, "field 'generateCrashView'", SettingMoreView.class);
    // Bound as a plain View with no cast, so any view type with this id fits.
    target.statusView = Utils.findRequiredView(source, R.id.statusView, "field 'statusView'");
    target.openBookPlayer = Utils.findRequiredViewAsType(source, R.id.open_book_player, "field 'openBookPlayer'", SettingMoreView.class);
    target.playTestMP3 = Utils.findRequiredViewAsType(source, R.id.play_test_mp3, "field 'playTestMP3'", SettingMoreView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so a repeat call throws above.
    this.target = null;

    target.ivBack = null;
    target.decryptView = null;
    target.environmentView = null;
    target.generateCrashView = null;
    target.statusView = null;
    target.openBookPlayer = null;
    target.playTestMP3 = null;
  }
}
