/*
 * Launches an Intent or a Request for a result on behalf of an Activity by adding an
 * ActivityResultFragment, then passes the outcome to the registered callbacks and observers.
 * withRequest records the observer and calls launchRequest, which posts the fragment transaction
 * to the main looper. The fragment reports back through resultListener, which wraps results with
 * dispatchResult and errors with dispatchError into ActivityResult objects. The host is held only
 * through weak references.
 */
package com.ss.union.gamecommon.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ss.union.gamecommon.activityresult.callback.CancelCallback;
import com.ss.union.gamecommon.activityresult.callback.ResultCallback;
import com.ss.union.gamecommon.activityresult.callback.ResultObserver;
import com.ss.union.gamecommon.activityresult.request.Request;
import com.ss.union.gamecommon.activityresult.request.RequestFactory;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityResultHelper {
    private final Reference<Activity> activityRef;
    private final Reference<Fragment> fragmentRef;

    /**
     * Observers added by withRequest; each one is told about every later result or error of this
     * helper, including those from requests launched after it was added.
     */
    private final List<ResultObserver> listeners = new ArrayList<>();
    private final List<ResultCallback> resultCallbacks = new ArrayList<>();
    private final List<CancelCallback> cancelCallbacks = new ArrayList<>();

    public ActivityResultHelper(Activity activity) {
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        } else {
            this.activityRef = new WeakReference<>(null);
        }
        // With this constructor the fragment reference is always empty, so launchRequest always
        // uses the activity's own FragmentManager.
        this.fragmentRef = new WeakReference<>(null);
    }

    public static ActivityResultHelper start(Activity host, Intent req, ResultObserver listener) {
        return new ActivityResultHelper(host).withIntent(req, listener);
    }

    public ActivityResultHelper withIntent(@Nullable Intent req, @Nullable ResultObserver listener) {
        // The intent is turned into a Request first; if that gives null, withRequest registers
        // nothing and launches nothing.
        return withRequest(RequestFactory.fromIntent(req), listener);
    }

    public ActivityResultHelper withRequest(@Nullable Request request, @Nullable ResultObserver listener) {
        // A null request returns the helper unchanged without calling any observer, so callers get
        // no error for it.
        if (request != null) {
            if (listener != null) {
                this.listeners.add(listener);
            }
            launchRequest(request);
        }
        return this;
    }

    private void dispatchResult(int requestCode, int resultCode, Intent data) {
        final ActivityResult result = new ActivityResult(this, requestCode, resultCode, data);
        // RESULT_OK (-1) runs the result callbacks and then onSuccess; RESULT_CANCELED (0) runs
        // the cancel callbacks and then onFailure. Any other code, for example RESULT_FIRST_USER
        // (1), reaches no one.
        if (resultCode == Activity.RESULT_OK) {
            for (ResultCallback callback : resultCallbacks) {
                callback.onResult(result);
            }
            for (ResultObserver observer : listeners) {
                observer.onSuccess(result);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            for (CancelCallback callback : cancelCallbacks) {
                callback.onCancel(result);
            }
            for (ResultObserver observer : listeners) {
                observer.onFailure(result);
            }
        }
    }

    private void dispatchError(Throwable throwable) {
        // Errors take the same path as a cancellation, and the result they carry has both codes at
        // 0 and no data.
        final ActivityResult result = new ActivityResult(this, throwable);
        for (CancelCallback callback : cancelCallbacks) {
            callback.onCancel(result);
        }
        for (ResultObserver observer : listeners) {
            observer.onFailure(result);
        }
    }

    private void launchRequest(Request request) {
        final Activity activity = this.activityRef.get();
        // A finishing or collected activity is reported at once through resultListener, on the
        // calling thread.
        if (activity != null && !activity.isFinishing()) {

            // The fragment is built on the calling thread, but it is added only inside the posted
            // runnable.
            final ActivityResultFragment fragment = ActivityResultFragment.newInstance(request, resultListener);

            // Posting to the main looper runs the transaction on the UI thread, whatever thread
            // calls this, and after the current call returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Fragment parentFrg = fragmentRef.get();
                    FragmentManager fragmentManager = parentFrg == null ? activity.getFragmentManager() : parentFrg.getChildFragmentManager();
                    try {
                        // Plain commit throws once the host has saved its state; the throwable is
                        // caught and sent through the error path instead.
                        fragmentManager.beginTransaction().add(fragment, "ACTIVITY_RESULT_FRAGMENT_WEEE").commit();
                    } catch (Throwable throwable) {
                        resultListener.onError(throwable);
                    }
                }
            });
        } else {
            resultListener.onError(new ActivityNotFoundException("activity is null or finished"));
        }
    }

    /**
     * An instance field initializer runs before the constructor body, so this listener already
     * exists by the time any launchRequest call uses it.
     */
    private final ActivityResultFragment.ResultListener resultListener = new ActivityResultFragment.ResultListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Handle onActivityResult.
            dispatchResult(requestCode, resultCode, data);
        }

        @Override
        public void onError(Throwable throwable) {
            dispatchError(throwable);
        }
    };
}
