package com.ss.union.sdk.mail.api;

import android.content.Context;

import org.json.JSONArray;

/**
 * The game's way to its user's mail: fetch the unread mails, then acknowledge them so they don't
 * come again.
 */
public interface MailApi {

    void fetchMail(Context context, LGMailFetchCallBack callback);

    void ackMail(Context context, int[] mailIds, LGMailAckCallBack callback);

    interface LGMailFetchCallBack {
        /**
         * The mails as the server sent them, after the signature check.
         */
        void onSuccess(JSONArray mails);

        void onFail(int code, String message);
    }

    interface LGMailAckCallBack {
        void onSuccess();

        void onFail(int code, String message);
    }
}
