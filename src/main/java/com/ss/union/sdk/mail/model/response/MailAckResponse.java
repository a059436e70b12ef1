/*
 * Reply object for the mail acknowledgement, carrying only its type.
 */
package com.ss.union.sdk.mail.model.response;

import com.ss.union.gamecommon.net.model.NetResponse;

public class MailAckResponse extends NetResponse {
    public MailAckResponse(int type) {
        super(type);
    }
}
