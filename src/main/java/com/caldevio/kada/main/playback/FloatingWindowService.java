/*
 * Shows a draggable floating listening icon in a system alert window and hides it while the top
 * task is a launcher or the playback activity. OPERATION_SHOW starts a once-per-second MSG_POLL
 * loop on handler; OPERATION_HIDE and onDestroy end it and remove the view. startIconAnimation
 * adds the icon through addIconToWindow and runs the animated drawable, and stopIconAnimation
 * stops it and clears the view with MSG_CLEAR_ICON. When AccountUtils disallows the window, both
 * post EventBus events for TabActivity instead.
 */
package com.caldevio.kada.main.playback;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldevio.kada.main.ui.activity.ListenActivity;
import com.caldevio.kada.main.ui.activity.TabActivity;
import com.caldevio.kada.main.utils.AccountUtils;
import com.caldevio.kada.main.utils.IconMessageHandler;
import com.caldevio.kada.main.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FloatingWindowService extends Service implements Handler.Callback{

    public static final String OPERATION_EXTRA = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;

    /**
     * Set in onCreate and returned by getInstance; callers get null until the service has been
     * created.
     */
    private static FloatingWindowService instance;

    private int screenWidth;
    private int screenHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView iconView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Screen size is read once here and used later to place the icon in addIconToWindow.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        homePackages = loadHomePackages();
        playbackActivities = new ArrayList<String>();
        // Decodes the APNG off the main thread so the first startIconAnimation usually finds it
        // ready; startIconAnimation decodes it itself if this has not finished or failed, and
        // failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(FloatingWindowService.this.iconDrawable == null){
                        FloatingWindowService.this.iconDrawable = apng.android.core.decode.drawable.ApngDrawableFactory.createDrawable(FloatingWindowService.this,getAssets().open("apng/listen_icon.png"));
                    }
                }catch (apng.android.core.error.ApngFormatException e){
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private static final int MSG_POLL = 200;
    public static FloatingWindowService getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        // Removes pending polls so the one-second loop ends with the service.
        handler.removeMessages(MSG_POLL);
        if (iconView != null){
            windowManager.removeView(iconView);
            iconView = null;
        }
        iconVisible = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent,flags,startId);
        // The system may pass a null intent, which is ignored; an intent without the extra counts
        // as OPERATION_SHOW.
        if (intent != null){
            int op = intent.getIntExtra(OPERATION_EXTRA,OPERATION_SHOW);
            switch (op){
                case OPERATION_SHOW:
                    // Removing pending polls before sending a new one keeps a single poll chain,
                    // so repeated SHOW requests do not stack loops. SHOW does not add the icon
                    // itself; startIconAnimation does that.
                    handler.removeMessages(MSG_POLL);
                    handler.sendEmptyMessage(MSG_POLL);
                    break;
                case OPERATION_HIDE:
                    handler.removeMessages(MSG_POLL);
                    if (iconView != null){
                        windowManager.removeView(iconView);
                        iconView = null;
                    }
                    iconVisible = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Set true by startIconAnimation and false by stopIconAnimation.
     */
    public boolean listening;
    /**
     * Whether the icon is meant to be shown; the poll uses it to bring back an icon that the home
     * or playback checks hid.
     */
    public boolean iconVisible = false;
    private boolean dragged = false;
    /**
     * Shares the value 100 with OPERATION_SHOW, but one is a message code on handler and the other
     * an intent extra, so they never meet.
     */
    private static final int MSG_CLEAR_ICON = 100;
    private Handler handler = new IconMessageHandler(this);

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case MSG_CLEAR_ICON:
                if (iconView != null){
                    iconView.setImageDrawable(null);
                    iconView.setVisibility(View.GONE);
                }
                break;
            case MSG_POLL:
                // Order matters: the icon is first restored when it is meant to be visible, then
                // the two checks below hide it again, so within one poll hiding wins. Example:
                // iconVisible true with a launcher on top leaves the icon GONE until a later poll
                // finds another app on top.
                if (iconVisible && iconView != null && iconView.getVisibility() == View.GONE){
                    iconView.setVisibility(View.VISIBLE);
                }
                if (isAtPlaybackActivity() && iconView != null){
                    iconView.setVisibility(View.GONE);
                }
                if (isAtHome() && iconView != null){
                    iconView.setVisibility(View.GONE);
                }
                // Reschedules itself; the loop only stops when an OPERATION_HIDE or onDestroy
                // removes pending MSG_POLL messages.
                handler.sendEmptyMessageDelayed(MSG_POLL,1000);
                break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    public InputStream openStream(Context context, Uri uri) throws IOException {
        InputStream is;
        // A null uri fails with IOException rather than a NullPointerException.
        if (uri == null) {
            throw new IOException("no uri");
        }
        // A uri with a scheme goes through the ContentResolver; a bare path such as
        // apng/listen_icon.png is opened as an asset name.
        if (uri.getScheme() != null) {
            is = context.getContentResolver().openInputStream(uri);
        } else {
            String uriStr = uri.getPath();
            is = context.getAssets().open(uriStr);
        }
        return is;
    }

    private void addIconToWindow(){
        // Does nothing once iconView exists, so repeated startIconAnimation calls add the window
        // once; iconView is reset to null wherever the view is removed.
        if (iconView == null){
            iconView = new ImageView(getApplicationContext());
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // A system alert window floats over other apps; FLAG_NOT_TOUCH_MODAL passes touches
            // outside the icon to windows behind it and FLAG_NOT_FOCUSABLE keeps key input away
            // from it.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The icon is a quarter of the screen width wide and a third of it tall; a
            // 1080-pixel-wide screen gives 270 by 360.
            layoutParams.width = ScreenUtils.getScreenWidth(this) / 4;
            layoutParams.height = ScreenUtils.getScreenWidth(this) / 3;
            // Worked example: with screenWidth 1080 and screenHeight 1920, x = -(540 - 145) = -395
            // and y = 960 - 275 = 685.
            layoutParams.x = - (screenWidth / 2 - 95 - 50);
            layoutParams.y = screenHeight / 2 - 95 - 180;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores the click that ends a drag; the touch listener sets dragged on
                    // ACTION_UP before the view dispatches the click.
                    if(!FloatingWindowService.this.dragged){
                        Intent startMain = new Intent(FloatingWindowService.this, ListenActivity.class);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startMain.putExtra("startByIcon",true);
                        startActivity(startMain);
                    }
                }
            });

            iconView.setOnTouchListener(new View.OnTouchListener() {
                // Raw screen coordinates of the finger and the window position at ACTION_DOWN;
                // each move places the window at the start position plus the finger's offset since
                // then.
                int downX; // Coordinates while receive a 'touch down' msg
                int downY;
                int startX; // Coordinates of the icon.
                int startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int changeX, changeY;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            startX = layoutParams.x;
                            startY = layoutParams.y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            changeX = (int) event.getRawX() - downX;
                            changeY = (int) event.getRawY() - downY;

                            layoutParams.x = startX + changeX;
                            layoutParams.y = startY + changeY;
                            // layoutParams is the same object passed to addView, so updating it
                            // and calling updateViewLayout moves the window at once.
                            windowManager.updateViewLayout(iconView, layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Movement under 10 pixels on both axes counts as a click: a release 4
                            // pixels right and 3 down leaves dragged false, one 12 pixels right
                            // sets it true.
                            if(Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10)
                                FloatingWindowService.this.dragged = false; // a click
                            else
                                FloatingWindowService.this.dragged = true; // a dragging
                            break;
                    }
                    // Returning false lets the view keep processing the event, which is how the
                    // click listener still fires.
                    return false;
                }
            });
            windowManager.addView(iconView,layoutParams);
            iconVisible = true;
        }
    }

    public void stopIconAnimation(){
        listening = false;
        // Without permission to show the window, the stop is passed on through EventBus.
        if (AccountUtils.canShowFloatingWindow(this)){
            if (iconDrawable != null && iconDrawable instanceof AnimationDrawable && iconView != null){
                ((AnimationDrawable)iconDrawable ).stop();
                // The view is cleared through a message on handler, and iconVisible false keeps
                // the poll from showing it again.
                handler.sendEmptyMessage(MSG_CLEAR_ICON);
                iconVisible = false;
            }
        } else {
            EventBus.getDefault().post(new TabActivity.StopAnimationEvent());
        }
    }

    /**
     * Shared by the onCreate decode thread and startIconAnimation; stays null if decoding failed.
     */
    Drawable iconDrawable = null;

    public void startIconAnimation(){
        listening = true;
        if (AccountUtils.canShowFloatingWindow(this)){
            addIconToWindow();
            if (iconDrawable == null) {
                try {
                    iconDrawable = apng.android.core.decode.drawable.ApngDrawableFactory.createDrawable(this,getAssets().open("apng/listen_icon.png"));
                } catch (apng.android.core.error.ApngFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only an AnimationDrawable is used; any other drawable type leaves the icon
            // unchanged.
            if(iconDrawable != null && iconDrawable instanceof AnimationDrawable && iconView != null){
                iconView.setImageDrawable(iconDrawable);
                ((AnimationDrawable)iconDrawable).start();
                iconView.setVisibility(View.VISIBLE);
                iconVisible = true;
            }
        } else {
            EventBus.getDefault().post(new TabActivity.ShowFloatingIconEvent());
        }
    }

    private List<String> homePackages;
    /**
     * Collects the package of every activity that answers the HOME intent, so isAtHome recognises
     * any installed launcher; it is loaded once in onCreate.
     */
    private List<String> loadHomePackages(){
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri:resolveInfo)
            names.add(ri.activityInfo.packageName);
        return names;
    }

    private ActivityManager activityManager;
    public boolean isAtHome(){
        if (activityManager == null)
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and its top activity's package is compared with
        // the launcher list.
        List<ActivityManager.RunningTaskInfo> topActivity = activityManager.getRunningTasks(1);
        // Reads the top task, when there is one.
        String homeName = topActivity.isEmpty() ? null : topActivity.get(0).topActivity.getPackageName();
        return  homePackages.contains(homeName);
    }

    private final String playbackActivityName = "com.caldevio.kada.main.playback.PlaybackActivity";
    private final String tabActivityName = "com.caldevio.kada.main.ui.activity.TabActivity";
    private List<String> playbackActivities;
    public boolean isAtPlaybackActivity(){
        // The playback activity name is added once, lazily, so the list holds no duplicates;
        // matching is by fully qualified class name.
        if (!playbackActivities.contains(playbackActivityName)) {
            playbackActivities.add(playbackActivityName);
        }
        return  playbackActivities.contains(getTopActivityClassName());
    }

    private String getTopActivityClassName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Null when no task is returned, which the contains check in isAtPlaybackActivity treats
        // as no match.
        return tasks.isEmpty() ? null : tasks.get(0).topActivity.getClassName();//顶级的activity对象
    }
}
