/*
 * Hosts a single fragment page in a container built in code. The start helpers build an intent
 * with the fragment's class name and, when given, its serializable argument; they differ only in
 * how the screen is started and animated. onCreate reads both extras back, resolves the class by
 * name and pushes it as the first page. When the class cannot be found, it finishes the screen
 * instead.
 */
package com.caldevio.kada.main.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.logger.LogHelper;

import java.io.Serializable;

/**
 * Screen that shows one fragment page: the fragment class named by the "Class_Name" extra, entered
 * with the "Param_Data" extra. Back leaves the screen once the first page is reached.
 */
public class FragmentHolderActivity extends BaseFragmentActivity {

    private static final String TAG = "FragmentHolderActivity";
    public static final String EXTRA_CLASS_NAME = "Class_Name";
    public static final String EXTRA_PARAM_DATA = "Param_Data";

    private Object params;

    public static Intent createIntent(Activity activity, Class<?> fragmentClass, Serializable arg) {
        Intent intent = new Intent(activity, FragmentHolderActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, fragmentClass.getName());
        // A null argument puts no extra, so the page later receives null from
        // getSerializableExtra.
        if (arg != null) {
            intent.putExtra(EXTRA_PARAM_DATA, arg);
        }
        return intent;
    }

    public static void startByActivity(Activity activity, Class<?> fragmentClass, Serializable arg) {
        activity.startActivity(createIntent(activity, fragmentClass, arg));
    }

    public static void startByFragmentActivity(BaseFragmentActivity activity, Class<?> fragmentClass, Serializable arg) {
        startByActivity(activity, fragmentClass, arg);
    }

    public static void startByBaseActivity(BaseActivity activity, Class<?> fragmentClass, Serializable arg) {
        startByActivity(activity, fragmentClass, arg);
    }

    public static void startFromRightByFragmentActivity(BaseFragmentActivity activity, Class<?> fragmentClass, Serializable arg) {
        activity.presentActivity(createIntent(activity, fragmentClass, arg));
    }

    public static void startFromRightByBaseActivity(BaseActivity activity, Class<?> fragmentClass, Serializable arg) {
        activity.startActivity(createIntent(activity, fragmentClass, arg));
        // Slides the new screen in from the right; 0 leaves the old screen without an exit
        // animation.
        activity.overridePendingTransition(R.anim.slide_in_from_right, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops if the screen was already finished during super.onCreate, so no container or page
        // is set up.
        if (isFinishing()) {
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // This id must match getFragmentContainerId, which tells where fragments are placed.
        container.setId(R.id.fragment_container);
        setContentView(container);

        // Read on every create, also after a restore, so getParamData still answers when the
        // fragment manager brings the page back.
        params = getIntent().getSerializableExtra(EXTRA_PARAM_DATA);
        String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
        // After a restore the fragment manager brings the page back itself.
        if (savedInstanceState == null && className != null) {
            try {
                pushFragmentToBackStackNoAnim(Class.forName(className), params);
            } catch (ClassNotFoundException e) {
                LogHelper.printStackTrace(e);
                finish();
            }
        }
    }

    /**
     * The data the page was opened with ("Param_Data"), or null.
     */
    public Object getParamData() {
        return params;
    }

    @Override
    public int getLayoutId() {
        // No layout resource; the content view is the container built in onCreate.
        return 0;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }
}
