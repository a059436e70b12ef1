/*
 * Listens to the Application's activity lifecycle and keeps weak references to its activities, so
 * it can name the one on top without keeping any activity alive. init registers the singleton, and
 * the calling activity is moved to the top. Created and resumed activities then move to the end of
 * the list, and destroyed ones are dropped. getTopActivity walks back from the end and skips
 * activities that are finishing.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the game's activities so the SDK can start its screens on top of the current one.
 */
public class AppInit implements Application.ActivityLifecycleCallbacks {
    private static final AppInit instance = new AppInit();
    /** The live activities, the last resumed at the end. */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private Application application;

    public static AppInit getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // The application context must be the Application itself, or this cast throws.
        Application app = (Application) context.getApplicationContext();
        // Registering only when the Application changes keeps the callbacks from being added twice
        // for the same app. A new app also clears the list of the old one's activities.
        if (instance.application != app) {
            instance.application = app;
            instance.activities.clear();
            app.registerActivityLifecycleCallbacks(instance);
        }
        // an activity that starts the SDK has resumed before the callbacks were registered
        if (context instanceof Activity) {
            instance.moveToTop((Activity) context);
        }
    }

    /** The last resumed activity that is not finishing, or null. */
    public Activity getTopActivity() {
        // Walks from the end, so the most recent live activity wins. For example, with [A, B] and
        // B finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private void moveToTop(Activity activity) {
        // Removing first keeps each activity in the list at most once, so moving it only changes
        // its place.
        remove(activity);
        activities.add(new WeakReference<>(activity));
    }

    private void remove(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            // Also drops references whose activity has been collected, so the list does not grow
            // with dead entries.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Moving on create as well as on resume puts a new activity on top before it resumes.
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing on destroy keeps references to finished activities out of the list.
        remove(activity);
    }
}
