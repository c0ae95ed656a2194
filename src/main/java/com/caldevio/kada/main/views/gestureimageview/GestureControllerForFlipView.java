package com.caldevio.kada.main.views.gestureimageview;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

/**
 * The gestures of a book page inside the container that turns the pages. While the page is
 * zoomed in, a drag moves the page and the container may not take the touch; at its own size
 * the container gets the drag and turns the page.
 */
public class GestureControllerForFlipView extends GestureController {

    private ViewGroup bookPageContainer;

    public GestureControllerForFlipView(View view) {
        super(view);
    }

    /**
     * The view (a pager or a flip view) that turns the pages holding this one.
     */
    public void enableScrollInBookPageContainer(ViewGroup container) {
        bookPageContainer = container;
    }

    /**
     * Back to the page's own size and place, for a page whose picture changed.
     */
    public void resetStateByChange() {
        stopAllAnimations();
        resetState();
    }

    private boolean isZoomedIn() {
        State state = getState();
        float minZoom = getStateController().getMinZoom(state);
        return state.getZoom() > minZoom + State.EPSILON;
    }

    @Override
    protected boolean shouldDisallowInterceptTouch(MotionEvent event) {
        if (bookPageContainer == null) {
            return super.shouldDisallowInterceptTouch(event);
        }
        if (bookPageContainer instanceof ViewPager && ((ViewPager) bookPageContainer).isFakeDragging()) {
            return false;
        }
        return isZoomedIn() || event.getPointerCount() > 1;
    }
}
