/*
 * Connects five views from the subscription setting activity's layout to its fields and releases
 * them again. Construction does all the lookups at once; unbind clears the stored target first and
 * then nulls each field it set. A binding can be unbound only once, and each field assignment in
 * the constructor has a matching null in unbind.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.RecommendSettingTreeView;
import com.caldevio.kada.widget.UserInfoEditView;

public class RecommendSubscribeSettingActivity_ViewBinding implements Unbinder {
  private RecommendSubscribeSettingActivity target;

  @UiThread
  public RecommendSubscribeSettingActivity_ViewBinding(RecommendSubscribeSettingActivity target) {
    // Searches the whole window, so the activity's layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendSubscribeSettingActivity_ViewBinding(RecommendSubscribeSettingActivity target,
      View source) {
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    // Typed lookups cast the found view to the given class, so a layout element of another type
    // fails here.
    target.userInfoEditView = Utils.findRequiredViewAsType(source, R.id.userInfoEditView, "field 'userInfoEditView'", UserInfoEditView.class);
    target.recommendIntroduceImageView = Utils.findRequiredViewAsType(source, R.id.recommendIntroduceImageView, "field 'recommendIntroduceImageView'", ImageView.class);
    target.recommendSettingTreeView = Utils.findRequiredViewAsType(source, R.id.recommendSettingTreeView, "field 'recommendSettingTreeView'", RecommendSettingTreeView.class);
    // Only the base view type is needed here, so no cast is made.
    target.skipLayout = Utils.findRequiredView(source, R.id.skipLayout, "field 'skipLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSubscribeSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes a later unbind call hit the check above.
    this.target = null;

    target.titleBarView = null;
    target.userInfoEditView = null;
    target.recommendIntroduceImageView = null;
    target.recommendSettingTreeView = null;
    target.skipLayout = null;
  }
}
