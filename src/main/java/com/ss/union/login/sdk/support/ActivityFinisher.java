/*
 * Closes an activity, reopening the app through an intent for its own package when that activity
 * was the root of its task, and offers a chained builder that gathers a target activity class,
 * extras, a request code and a transition, then launches from whichever held caller is still
 * reachable. The builder holds its caller only through weak references, so it does not keep that
 * caller from being collected. Calls go in order: a factory method, then setters, then start(),
 * which logs and launches nothing if no target class was set.
 */
package com.ss.union.login.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.ss.union.game.sdk.ActivityResultHelper;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityFinisher {

    /**
     * Returns at once for a null activity or one already finishing, so repeated calls have no
     * further effect.
     */
    public static void finish(Activity activity, boolean transition, boolean tryReturnToGame) {
        if (activity == null || activity.isFinishing()) return;
        Intent respawnIntent = null;
        // 是否需要唤醒游戏
        if (tryReturnToGame && activity.isTaskRoot()) {
            // The root check runs before finish() so it sees the activity while it is still in its
            // task; when true, the intent found here is started after finishing, so the app's task
            // is reopened from its own package rather than simply closed.
            respawnIntent = IntentUtils.getLaunchIntent(activity, activity.getPackageName());
        }
        activity.finish();
        // A relaunch and the slide-out animation are mutually exclusive: when an intent was found,
        // the transition flag is ignored.
        if (respawnIntent != null) {
            activity.startActivity(respawnIntent);
        } else if (transition) {
            activity.overridePendingTransition(ResourceUtils.getInstance().getResourceId("anim", "slide_in_left"), ResourceUtils.getInstance().getResourceId("anim", "slide_out_right"));
        }
    }


    /**
     * Starts an activity from an activity, fragment or plain context; each shown factory sets one
     * reference, and start() tries the activity first, then the fragment, then the context.
     */
    public static final class ActivityStarter {

        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;
        private WeakReference<Context> contextRef;
        private Class<? extends Activity> activityClass;
        private Bundle extras = new Bundle();
        /**
         * Only the value 1 plays the slide animation; the default 0 plays none.
         */
        private int transitionMode;
        /**
         * Zero means a plain start with no result; setRequestCode refuses 0 so the value keeps
         * that meaning.
         */
        private int requestCode;

        private ActivityStarter() {
        }

        public static ActivityStarter ofActivity(Activity activity) {
            ActivityStarter instance = new ActivityStarter();
            instance.activityRef = new WeakReference<Activity>(activity);
            return instance;
        }

        public static ActivityStarter ofContext(Context context) {
            ActivityStarter instance = new ActivityStarter();
            instance.contextRef = new WeakReference<Context>(context);
            return instance;
        }

        public ActivityStarter setTargetActivity(Class<? extends Activity> targetActivity) {
            this.activityClass = targetActivity;
            return this;
        }

        public ActivityStarter setRequestCode(int requestCode) {
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }
            this.requestCode = requestCode;
            return this;
        }

        public ActivityStarter putExtra(String key, int value) {
            this.extras.putInt(key,value);
            return this;
        }

        public ActivityStarter putExtra(String key, Parcelable value) {
            this.extras.putParcelable(key, value);
            return this;
        }

        public ActivityStarter putExtra(String key, ArrayList<AnnounceInfo> value) {
            this.extras.putParcelableArrayList(key, value);
            return this;
        }

        public ActivityStarter putExtra(String key, String[] value) {
            this.extras.putStringArray(key, value);
            return this;
        }

        public ActivityStarter putExtra(String key, boolean value) {
            this.extras.putBoolean(key, value);
            return this;
        }

        public ActivityStarter putExtra(String key, String value) {
            this.extras.putString(key, value);
            return this;
        }

        /**
         * Bundle.putAll overwrites keys already present, so values merged here replace earlier
         * ones with the same key; a null bundle is ignored.
         */
        public ActivityStarter putExtras(Bundle extras) {
            if (extras != null) {
                this.extras.putAll(extras);
            }
            return this;
        }

        /**
         * Returns the live bundle, not a copy, so changes made through it are sent by a later
         * start().
         */
        public Bundle getExtras() {
            return this.extras;
        }

        /**
         * Builds the intent, attaches extras, picks a launch route from the request code and the
         * caller still reachable, then optionally applies the slide animation.
         */
        public void start() {
            Context context = resolveContext();
            if (context == null) {
                Logger.d("Starter", "Context is null, could not start");
                return;
            }
            boolean prepared = false;
            Intent intent = new Intent();
            if (activityClass != null) {
                intent.setClass(context, activityClass);
                prepared = true;
            }
            // Without a target class there is nothing to launch, so it logs and stops before any
            // reference is used for starting.
            if (!prepared) {
                Logger.d("Starter", "lack parameter, could not construct intent");
                return;
            }

            // Extras are attached only when something was put, so the intent otherwise carries no
            // extras bundle.
            if (!this.extras.isEmpty()) {
                intent.putExtras(extras);
            }
            if (this.requestCode == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivity(intent);
                } else if (contextRef != null && contextRef.get() != null) {
                    // A non-activity context can only start an activity in a new task, so the flag
                    // is required on this route.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            } else {
                // The result route needs an activity that is neither finishing nor destroyed; the
                // callback forwards the request code and data intent to GameSdk and drops the
                // result code.
                if (isActivityAlive()) {
                    ActivityResultHelper helper = new ActivityResultHelper(activityRef.get());
                    ActivityResultHelper.ResultCallback callback = new ActivityResultHelper.ResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                            GameSdk.getInstance().onActivityResult(requestCode, intent);
                        }
                    };
                    // startForResult receives only the intent and callback, so the request code
                    // travels as the "requestCode" extra.
                    intent.putExtra("requestCode", requestCode);
                    helper.startForResult(intent, callback);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivityForResult(intent, this.requestCode);
                } else if (contextRef != null && contextRef.get() != null) {
                    // A plain context cannot return a result, so this falls back to a new-task
                    // start and the request code is not delivered.
                    Logger.d("Starter", "Context does not support startActivityForResult");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            }
            // 1: slide in from the right
            if (transitionMode == 1) {
                // overridePendingTransition must be called on an activity right after starting, so
                // a fragment uses its host activity and a plain context gets no animation.
                if (isActivityAlive()) {
                    activityRef.get().overridePendingTransition(ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"), ResourceUtils.getInstance().getResourceId("anim", "slide_out_left"));
                } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                    fragmentRef.get().getActivity().overridePendingTransition(ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"), ResourceUtils.getInstance().getResourceId("anim", "slide_out_left"));
                } else {
                    Logger.d("Starter", "Do not support transition animation.");
                }
            }
        }

        /**
         * Both the result route and the animation use this check so neither acts on an activity
         * that is finishing or destroyed.
         */
        private boolean isActivityAlive() {
            return activityRef != null && activityRef.get() != null &&
                    !activityRef.get().isFinishing() &&
                    !activityRef.get().isDestroyed();
        }

        /**
         * Once an activity reference is set it decides the result even if already cleared, in
         * which case null comes back and start() logs and returns; a fragment yields its host
         * activity, which may also be null.
         */
        private Context resolveContext() {
            if (activityRef != null) {
                return activityRef.get();
            }
            if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getActivity();
            }
            if (contextRef != null) {
                return contextRef.get();
            }
            return null;
        }

    }
}
