package com.obrenix.hd.app.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the screens that make up the app and finishes them all on exit.
 * The process is left to the system (no System.exit).
 */
public class ExitApp {

    private static final ExitApp instance = new ExitApp();

    private final List<Activity> activities = new LinkedList<Activity>();

    private ExitApp() {
    }

    public static ExitApp getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
