/*
 * A platform MediaController that also serves as a MediaControllerAnchor; its bindView does
 * nothing, so binding to a view has no effect.
 */
package com.caldevio.kada.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

public class AndroidMediaController extends MediaController implements MediaControllerAnchor {

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public AndroidMediaController(Context context) {
        super(context);
    }

    /**
     * Any view, including null, is ignored.
     */
    @Override
    public void bindView(View view) {
    }


}
