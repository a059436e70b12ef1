/*
 * Keeps the mails array text exactly as it stands in the raw response, so the signature is checked
 * against those characters, and then parses that text into MailEntity.mails. parseBody fills
 * mailsJson, checkSign verifies it against the top-level sign field, and onSuccess parses it, so
 * checkSign needs parseBody to have run first. onResponse hands the entity to onMailEntity, which
 * is empty here.
 */
package com.ss.union.sdk.mail.api;

import android.content.Context;

import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.sdk.mail.model.response.MailEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailFetchTask extends BaseMailApi {

    public MailFetchTask(Context context, NetRequest request, NetResponseCallback callback) {
        super(context, request, callback);
    }

    @Override
    protected void parseBody(JSONObject jo, JSONObject data) throws Exception {
        try {
            //从响应原文中截取 "mails" 与 "sign" 之间的数组文本
            int index = responseText.indexOf("mails");
            int sign_index = responseText.lastIndexOf("sign");
            ((MailEntity) response).mailsJson = responseText.substring(index + 7, sign_index - 2);
            new JSONArray(((MailEntity) response).mailsJson); //校验json
        } catch (Throwable e) {
            // When the slice isn't valid JSON, mailsJson falls back to the parsed field's text
            // with escaped slashes undone.
            e.printStackTrace();
            ((MailEntity) response).mailsJson = data.optString("mails").replace("\\/", "/");
        }
    }

    @Override
    protected void onSuccess(JSONObject jo, JSONObject data) {
        // A parse failure is only printed and leaves mails null.
        try {
            ((MailEntity) response).mails = new JSONArray(((MailEntity) response).mailsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean checkSign(JSONObject jo, NetResponse response) {
        return checkSign(jo, ((MailEntity) response));
    }

    protected boolean checkSign(JSONObject jo, MailEntity response) {
        if (jo.has("sign")) {
            String sign = jo.optString("sign");
            return verifySign(response.mailsJson, sign, response);
        }
        // A reply without a sign field fails the check.
        return false;
    }

    @Override
    protected NetResponse createResponse() {
        return newEntity();
    }

    protected MailEntity newEntity() {
        return new MailEntity(10101);
    }

    @Override
    public void onResponse(NetResponse response) {
        onMailEntity((MailEntity) response);
    }

    public void onMailEntity(MailEntity response) {

    }
}
