/*
 * Headless retained fragment that launches one Request for a result, passes the outcome to a
 * listener and then removes itself. newInstance stores the request in the arguments bundle, and
 * onCreate reads it back. onActivityCreated starts the request once. A delivered result, an
 * exception thrown by the launch, and a missing request each end with a listener callback, when a
 * listener is set, and removal from the FragmentManager. Results that carry any request code other
 * than 30024 are passed to super and otherwise ignored.
 */
package com.ss.union.gamecommon.activityresult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ss.union.gamecommon.activityresult.request.Request;

/**
 * 绑定activity的fragment
 */

public class ActivityResultFragment extends Fragment {
    @Nullable
    private ResultListener listener;

    @Nullable
    private Request request;

    /**
     * Kept with the retained instance, so a host recreated on rotation does not launch again.
     */
    private boolean requestStarted;

    public ActivityResultFragment() {
        // The listener lives only in this field and not in the arguments, so keeping the instance
        // across host recreation is what keeps it and requestStarted alive.
        setRetainInstance(true);
    }

    public static ActivityResultFragment newInstance(Request request, ResultListener listener) {
        ActivityResultFragment fragment = new ActivityResultFragment();
        fragment.setRequest(request);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is rebuilt from the parcelable arguments, so it is set even when the
        // fragment is recreated from them rather than through newInstance.
        restoreRequest();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Launches once, when the host activity first exists. Every outcome ends in removeFromManager().
        if (!requestStarted) {
            requestStarted = true;
            startRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must match the code that startRequest passes to request.start; another code here would
        // leave the listener uncalled and the fragment attached.
        if (requestCode == 30024) {
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);

            }
            removeFromManager();
        }
    }

    public void startRequest() {
        if (request != null) {
            try {
                // If start throws, the error goes to the listener instead of escaping from
                // onActivityCreated.
                request.start(this, 30024);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onError(throwable);
                }

                removeFromManager();
            }
        } else {
            if (listener != null) {
                // A missing request is reported as an error and not as a result, so the helper's
                // cancel and failure paths run.
                listener.onError(new NullPointerException("request is empty"));
            }
            removeFromManager();
        }
    }

    private void removeFromManager() {
        // Removal is skipped when the fragment is not attached. commitAllowingStateLoss lets
        // removal go ahead even after the host has saved its state.
        if (this.getFragmentManager() != null) {
            this.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void setRequest(Request request) {
        this.request = request;
        saveRequest();
    }

    private void setListener(@Nullable ResultListener listener) {
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    private void restoreRequest() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.request = bundle.getParcelable("INTENT_TO_START");
        }
    }

    /**
     * Writes a new arguments bundle each time, replacing any previous one; setArguments must come
     * before the fragment is attached.
     */
    private void saveRequest() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_TO_START", request);
        setArguments(bundle);
    }

    interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onError(Throwable throwable);
    }
}
