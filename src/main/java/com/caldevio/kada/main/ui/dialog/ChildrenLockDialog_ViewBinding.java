/*
 * Looks up the views of a ChildrenLockDialog's layout by id and stores them in twelve of the
 * dialog's fields, then sets those fields back to null on unbind. The binding keeps a reference to
 * the dialog so that unbind can reach the same fields. Once unbound, that reference is null, so a
 * second unbind call throws instead of running twice. The views must exist in the given source
 * when the constructor runs.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class ChildrenLockDialog_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and doubles as the flag that tells whether unbind
     * has already run.
     */
    private ChildrenLockDialog target;

    @UiThread
    public ChildrenLockDialog_ViewBinding(ChildrenLockDialog target) {
        // Searches the dialog window's whole decor view, so the layout must already be inflated
        // into the window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChildrenLockDialog_ViewBinding(ChildrenLockDialog target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field if the id is absent or the view
        // is not of the given class.
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        target.answer1 = Utils.findRequiredViewAsType(source, R.id.answer1, "field 'answer1'", TextView.class);
        target.answer2 = Utils.findRequiredViewAsType(source, R.id.answer2, "field 'answer2'", TextView.class);
        target.answer3 = Utils.findRequiredViewAsType(source, R.id.answer3, "field 'answer3'", TextView.class);
        target.answer4  = Utils.findRequiredViewAsType(source, R.id.answer4, "field 'answer4'", TextView.class);
        target.question1 = Utils.findRequiredViewAsType(source, R.id.question1, "field 'question1'", TextView.class);
        target.question2 = Utils.findRequiredViewAsType(source, R.id.question2, "field 'question2'", TextView.class);
        target.question3 = Utils.findRequiredViewAsType(source, R.id.question3, "field 'question3'", TextView.class);
        target.btnTryAgain = Utils.findRequiredViewAsType(source, R.id.tv_tryAgain, "field 'btnTryAgain'", TextView.class);
        // Bound as a plain View, so only the view's presence is checked, not its type.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.wrongMessage = Utils.findRequiredViewAsType(source, R.id.wrong_message, "field 'wrongMessage'", TextView.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'background'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChildrenLockDialog target = this.target;
        // Rejects a second unbind, and clearing the reference first marks this binding as spent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view reference lets the layout be collected even if the dialog object
        // lives on.
        target.ivClose = null;
        target.answer1 = null;
        target.answer2 = null;
        target.answer3 = null;
        target.answer4 = null;
        target.question1 = null;
        target.question2 = null;
        target.question3 = null;
        target.btnTryAgain = null;
        target.container = null;
        target.wrongMessage = null;
        target.background = null;
    }
}
