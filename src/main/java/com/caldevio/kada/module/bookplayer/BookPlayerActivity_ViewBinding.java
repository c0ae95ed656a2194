/*
 * Binds the view fields of BookPlayerActivity by resource id, searching a given root view, and
 * clears them again in unbind. Each field is looked up once in the constructor and nulled once in
 * unbind. A second call to unbind throws.
 */
package com.caldevio.kada.module.bookplayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.module.bookplayer.curl.BookPageViewPager;
import com.caldevio.kada.widget.SwitchButton;

public class BookPlayerActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private BookPlayerActivity target;

    @UiThread
    public BookPlayerActivity_ViewBinding(BookPlayerActivity target) {
        // Searches the window's decor view, so the activity's content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookPlayerActivity_ViewBinding(BookPlayerActivity target, View source) {
        // Every lookup is required. Butter Knife throws IllegalStateException when an id is
        // missing from the layout or the view is not of the requested class.
        this.target = target;

        // Bound as a plain View with no cast check, so the field's declared type must accept a
        // View.
        target.vpContainer = Utils.findRequiredView(source, R.id.vp_container, "field 'vpContainer'");
        target.ivPreLoading = Utils.findRequiredViewAsType(source, R.id.pre_loading_view, "field 'ivPreLoading'", ImageView.class);
        // The flip_view element in the layout must be a BookPageViewPager, or this lookup throws.
        target.vpBookPage = Utils.findRequiredViewAsType(source, R.id.flip_view, "field 'vpBookPage'", BookPageViewPager.class);
        target.ivFlipBg = Utils.findRequiredViewAsType(source, R.id.flip_bg, "field 'ivFlipBg'", ImageView.class);
        target.llFullScreenBtn = Utils.findRequiredViewAsType(source, R.id.ll_start_play_container, "field 'llFullScreenBtn'", LinearLayout.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'ivShare'", ImageView.class);
        target.favorLandscape = Utils.findRequiredViewAsType(source, R.id.favor_landscape, "field 'favorLandscape'", ImageView.class);
        target.downloadLandscape = Utils.findRequiredViewAsType(source, R.id.download_landscape, "field 'downloadLandscape'", ImageView.class);
        target.favorPortrait = Utils.findRequiredViewAsType(source, R.id.favor_portrait, "field 'favorPortrait'", ImageView.class);
        target.downloadPortrait = Utils.findRequiredViewAsType(source, R.id.download_portrait, "field 'downloadPortrait'", ImageView.class);
        target.smallScreenContainer = Utils.findRequiredViewAsType(source, R.id.small_screen_container, "field 'smallScreenContainer'", RelativeLayout.class);
        target.smallScreenIndicator = Utils.findRequiredViewAsType(source, R.id.small_screen_indicator, "field 'smallScreenIndicator'", TextView.class);
        target.smallScreenSeekbar = Utils.findRequiredViewAsType(source, R.id.small_screen_seekbar, "field 'smallScreenSeekbar'", SeekBar.class);
        target.mFlipControl = Utils.findRequiredViewAsType(source, R.id.flip_control, "field 'mFlipControl'", ImageView.class);
        target.mVoiceControl = Utils.findRequiredViewAsType(source, R.id.voice_control, "field 'mVoiceControl'", ImageView.class);
        target.mLanguageControl = Utils.findRequiredViewAsType(source, R.id.language_control, "field 'mLanguageControl'", ImageView.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", RelativeLayout.class);
        target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.play_cover, "field 'mPlayBtn'", Button.class);
        target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mPageIndicator'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", DataLoadingView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back, "field 'backBtn'", ImageView.class);
        // The continueCheckBox id must refer to a SwitchButton, not a standard CheckBox.
        target.continuePlayCheckView = Utils.findRequiredViewAsType(source, R.id.continueCheckBox, "field 'continuePlayCheckView'", SwitchButton.class);
        target.continueTextView = Utils.findRequiredViewAsType(source, R.id.continueTextView, "field 'continueTextView'", TextView.class);

        // Both screen-lock views are required too; a layout without them fails here.
        target.flScreenLockLayer = Utils.findRequiredViewAsType(source, R.id.fl_layer, "field 'flScreenLockLayer'", FrameLayout.class);
        target.ivScreenLockBtn = Utils.findRequiredViewAsType(source, R.id.iv_btn_lock_screen, "field 'ivScreenLockBtn'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // @CallSuper requires any override of this method to call it, so the fields are still
        // cleared.
        BookPlayerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields are nulled, so a second unbind call
        // throws even if clearing fails partway.
        this.target = null;

        // Nulls each field assigned in the constructor, so the activity stops referencing these
        // views. A field added to the constructor needs a matching line here.
        target.vpContainer = null;
        target.ivPreLoading = null;
        target.vpBookPage = null;
        target.ivFlipBg = null;
        target.llFullScreenBtn = null;
        target.ivShare = null;
        target.favorLandscape = null;
        target.downloadLandscape = null;
        target.favorPortrait = null;
        target.downloadPortrait = null;
        target.smallScreenContainer = null;
        target.smallScreenIndicator = null;
        target.smallScreenSeekbar = null;
        target.mFlipControl = null;
        target.mVoiceControl = null;
        target.mLanguageControl = null;
        target.mBottomContainer = null;
        target.mPlayBtn = null;
        target.mPageIndicator = null;
        target.mSeekBar = null;
        target.mLoadingView = null;
        target.backBtn = null;
        target.continuePlayCheckView = null;
        target.continueTextView = null;


        target.flScreenLockLayer = null;
        target.ivScreenLockBtn = null;
    }
}
