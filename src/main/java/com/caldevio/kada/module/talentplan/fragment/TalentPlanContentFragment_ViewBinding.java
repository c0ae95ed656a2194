/*
 * Binds each view field of the fragment to the view with the matching id inside the given root
 * view. A missing view, or one of the wrong type, fails with a message that names the field.
 * unbind sets every field back to null and may run only once, because the target reference is
 * cleared on the first call.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.module.talentplan.view.TalentPlanBookContentView;

public class TalentPlanContentFragment_ViewBinding implements Unbinder {
  private TalentPlanContentFragment target;

  @UiThread
  public TalentPlanContentFragment_ViewBinding(TalentPlanContentFragment target, View source) {
    this.target = target;

    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", SimpleDraweeView.class);
    target.sampleImageView = Utils.findRequiredViewAsType(source, R.id.sampleImageView, "field 'sampleImageView'", ImageView.class);
    target.contentLayout = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.talentPlanBookContentView = Utils.findRequiredViewAsType(source, R.id.talentPlanBookContentView, "field 'talentPlanBookContentView'", TalentPlanBookContentView.class);
    target.ageLayout = Utils.findRequiredView(source, R.id.ageLayout, "field 'ageLayout'");
    target.dimensionImageView = Utils.findRequiredViewAsType(source, R.id.dimensionImageView, "field 'dimensionImageView'", SimpleDraweeView.class);
    target.subjectTextView = Utils.findRequiredViewAsType(source, R.id.subjectTextView, "field 'subjectTextView'", TextView.class);
    target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.ageTextView, "field 'ageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanContentFragment target = this.target;
    // The target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.sampleImageView = null;
    target.contentLayout = null;
    target.talentPlanBookContentView = null;
    target.ageLayout = null;
    target.dimensionImageView = null;
    target.subjectTextView = null;
    target.recommendTextView = null;
    target.ageTextView = null;
  }
}
