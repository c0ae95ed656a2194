package com.caldevio.kada.main.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Lets a closed screen go: the input method manager keeps the last focused views of a window
 * until another window takes the keyboard.
 */
public class InputMethodUtil {

    private static final String[] VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        for (String name : VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(manager);
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(manager, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                // this platform keeps no such field
            }
        }
    }
}
