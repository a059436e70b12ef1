package com.ss.union.gamecommon.activityresult.request;

import android.app.Fragment;
import android.content.Intent;
import android.os.Parcel;

/**
 * Builds the Request that starts an Intent for a result.
 */
public class RequestFactory {

    public static Request fromIntent(Intent intent) {
        return intent == null ? null : new IntentRequest(intent);
    }

    static class IntentRequest implements Request {
        private final Intent intent;

        IntentRequest(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void start(Fragment fragment, int requestCode) {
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

        public static final Creator<IntentRequest> CREATOR = new Creator<IntentRequest>() {
            @Override
            public IntentRequest createFromParcel(Parcel source) {
                return new IntentRequest((Intent) source.readParcelable(Intent.class.getClassLoader()));
            }

            @Override
            public IntentRequest[] newArray(int size) {
                return new IntentRequest[size];
            }
        };
    }
}
