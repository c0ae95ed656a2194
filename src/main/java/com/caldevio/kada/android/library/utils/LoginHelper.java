package com.caldevio.kada.android.library.utils;

import android.content.Context;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;

/**
 * Gate for actions that need a logged-in user.
 */
public class LoginHelper {

    /**
     * Logged in: runs the action (when there is one) and returns true. Otherwise opens the login
     * screen and returns false.
     */
    public static boolean checkLogin(Context context, Runnable action) {
        if (UserService.getInstance().isLogining()) {
            if (action != null) {
                action.run();
            }
            return true;
        }
        LoginOrRegisterActivity.startActivity(context);
        return false;
    }
}
