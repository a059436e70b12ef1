/*
 * Wraps one Intent so it can travel as a Parcelable and later be started for a result from a
 * fragment. The intent is its only state, written and read back as a single parcelable.
 */
package com.ss.union.gamecommon.activityresult.request;

import android.app.Fragment;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity to start for a result, kept in the headless fragment's arguments.
 */
public class Request implements Parcelable {
    private final Intent intent;

    /**
     * Package-private, so Request objects are made inside this package, as RequestFactory does.
     */
    Request(Intent intent) {
        this.intent = intent;
    }

    public void start(Fragment fragment, int requestCode) {
        // The result comes back to this fragment's onActivityResult under the same requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            // Reads the intent with Intent's class loader, matching the single writeParcelable in
            // writeToParcel.
            return new Request((Intent) in.readParcelable(Intent.class.getClassLoader()));
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
