package com.caldevio.kada.android.library.app;

/**
 * A fragment to show in the activity's container and the data handed to it.
 */
public class FragmentRequest {
    public Class<?> fragmentClass;
    public Object data;
}
