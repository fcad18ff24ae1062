/*
 * One shared list collects activities in the order they are added. finishAllActivity calls finish
 * on each one and then empties the list, so a later call finishes only the activities added since.
 */
package com.branobex.allcityxiaomi.utiles;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens opened over MainActivity so that returning to it can close them all.
 */
public class ActivityManagerUtiles {
    private static final ActivityManagerUtiles instance = new ActivityManagerUtiles();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManagerUtiles getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
