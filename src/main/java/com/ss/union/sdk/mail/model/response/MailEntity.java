package com.ss.union.sdk.mail.model.response;

import com.ss.union.gamecommon.net.model.NetResponse;

import org.json.JSONArray;

/**
 * The mail reply: the mails' text exactly as signed, and the mails parsed from it.
 */
public class MailEntity extends NetResponse {
    public String mailsJson;
    public JSONArray mails;

    public MailEntity(int type) {
        super(type);
    }
}
