/*
 * Runs a full-screen onboarding pager of two images plus a last page that holds a start button,
 * with a row of three dots marking the current page. Page swipes and dot taps both go through
 * updateIndicator, which keeps currentPage and the dots' enabled states in step. The start button,
 * the back key on any page, or a long right-to-left fling on the last page all lead to goToMain,
 * which opens MainActivity and closes this screen.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;

import java.util.ArrayList;

/**
 * 新手引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each entry becomes one image page, and initViews appends one more page after them, so there
     * are three pages in all, matching the three dots.
     */
    private static final int[] guideImages = new int[] {
            R.drawable.guide01,
            R.drawable.guide02,
    };

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private ImageView[] dots;
    private int currentPage;
    private ImageView startButton;

    private GestureDetector gestureDetector;
    private int swipeDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and fullscreen flag are set before setContentView, because requesting
        // a window feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A fling must move at least a quarter of the screen width; on a 1080-pixel-wide display
        // that is 270 pixels.
        swipeDistance = dm.widthPixels/4;
        gestureDetector = new GestureDetector(new GuideFlingListener());

        initPager();
        initViews();
    }

    private void initPager() {
        pageViews = new ArrayList<View>();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pagerAdapter = new GuidePagerAdapter(pageViews);
    }

    private void initViews() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        for (int i=0;i<guideImages.length;i++) {
            final ImageView guideImageView = new ImageView(this);
            guideImageView.setLayoutParams(param);
            guideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            guideImageView.setImageResource(guideImages[i]);
            pageViews.add(guideImageView);
        }

        LayoutInflater mLi=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view=mLi.inflate(R.layout.guide_item_layout, null);
        pageViews.add(view);
        startButton = (ImageView)view.findViewById(R.id.btn_startactivity);

        // The adapter is attached only after pageViews is filled, so its first getCount already
        // sees all three pages.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        initIndicator();
        startButton.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                goToMain();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, as when onFling returns true and goToMain
        // runs, the event is turned into a cancel before it reaches the pager, so the pager drops
        // the gesture instead of acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initIndicator() {
        LinearLayout indicatorLayout = (LinearLayout)findViewById(R.id.ll);
        // 三页：两张引导图加最后的开始页
        dots = new ImageView[3];
        for (int i=0;i<3;i++) {
            // The indicator layout must hold at least three ImageView children in page order; the
            // tag stores each dot's page index for onClick.
            dots[i] = (ImageView)indicatorLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }

        currentPage = 0;
        dots[currentPage].setEnabled(false);
    }

    void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the guide out of the back stack once the main screen is open.
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        updateIndicator(arg0);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // If setCurrentItem has already triggered onPageSelected, currentPage equals position and
        // the next updateIndicator call returns without change.
        setPage(position);
        updateIndicator(position);
    }

    private void setPage(int index) {
        if (index < 0 || index >= 3) {
            return;
        }

        viewPager.setCurrentItem(index);
    }

    private void updateIndicator(int index) {
        // Indexes outside 0 to 2 and the page already shown are ignored; otherwise the new dot is
        // disabled and the old one re-enabled before currentPage moves.
        if (index < 0 || index > 2 || currentPage == index) {
            return;
        }

        dots[index].setEnabled(false);
        dots[currentPage].setEnabled(true);

        currentPage = index;
    }

    private class GuideFlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are only acted on from the last page, index 2; on other pages the pager
            // handles swipes itself.
            if (currentPage!=2) {
                return false;
            }

            boolean gestureTriggerd=false;
            // Only a mostly horizontal, leftward fling counts: e1.x minus e2.x must reach
            // swipeDistance, so 900 to 500 with swipeDistance 270 gives 400 and opens the main
            // screen, while a rightward fling returns false.
            if (Math.abs(e1.getX()-e2.getX())>Math.abs(e1.getY()-e2.getY())) {
                if ((e1.getX()-e2.getX())<= -swipeDistance || (e1.getX()-e2.getX())>=swipeDistance){
                    if ((e1.getX()-e2.getX())>=swipeDistance) {
                        /**
                         * 从右向左划
                         */
                        gestureTriggerd=true;
                        goToMain();
                    }
                }
            }
            return gestureTriggerd;
        }

    }

    class GuidePagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;

        public GuidePagerAdapter(ArrayList<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1), 0);
            // Each page's view is itself the key object, which is why isViewFromObject can compare
            // by identity.
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToMain();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
