package com.caldevio.kada.main.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.settings.UserSettings;

import java.util.List;

/**
 * Age picker of a home page: lists the age groups, stores the picked one as the selected age and
 * posts an AgeSelectedEvent for the page to reload its list.
 */
public class PlayerController {

    /**
     * An age group was picked; type is the page that asked (1 the book home), age the group's
     * code (see ageCode).
     */
    public static class AgeSelectedEvent {
        public final int type;
        public final int age;

        public AgeSelectedEvent(int type, int age) {
            this.type = type;
            this.age = age;
        }
    }

    private final List<String> ages;
    private final int type;
    private AlertDialog dialog;

    /**
     * The dialog is built on the activity given to show, so context is not kept.
     */
    public PlayerController(List<String> ages, Context context, int type) {
        this.ages = ages;
        this.type = type;
    }

    /**
     * The age code the book list filters by: "0-3" 1, "4-6" 4, "7-9" 7, anything else (all
     * ages) 0.
     */
    public static int ageCode(String age) {
        if (age == null) {
            return 0;
        }
        if (age.startsWith("0-3")) {
            return 1;
        } else if (age.startsWith("4-6")) {
            return 4;
        } else if (age.startsWith("7-9") || age.startsWith("7+")) {
            return 7;
        }
        return 0;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || ages == null || ages.isEmpty()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int selectedAge = UserSettings.getInstance().getSelectedAge();
        int checked = 0;
        String[] items = new String[ages.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = ages.get(i);
            if (ageCode(items[i]) == selectedAge) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        int age = ageCode(ages.get(which));
                        if (age != UserSettings.getInstance().getSelectedAge()) {
                            UserSettings.getInstance().setSelectedAge(age);
                            EventCenter.post(new AgeSelectedEvent(type, age));
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
