/*
 * A NetApi whose replies are MailAckResponse objects of type 10102; the request and the callback
 * go unchanged to NetApi.
 */
package com.ss.union.sdk.mail.api;

import android.content.Context;

import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.sdk.mail.model.response.MailAckResponse;

/**
 * Marks mails read (mail/ack).
 */
public class MailAckTask extends NetApi<MailAckResponse> {

    public MailAckTask(Context context, NetRequest request, NetResponseCallback callback) {
        super(context, request, callback);
    }

    @Override
    protected NetResponse createResponse() {
        return new MailAckResponse(10102);
    }
}
