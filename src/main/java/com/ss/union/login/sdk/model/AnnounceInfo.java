package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An announcement page handed to the announcement screen.
 */
public class AnnounceInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
