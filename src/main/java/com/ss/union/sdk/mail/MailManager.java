/*
 * Fetches and acknowledges mail for the logged-in user over the network and reports results to the
 * caller's callback. Both fetchMail and ackMail first require a successful SDK init (else -204)
 * and a current user (else 1). Each then builds a request with the app id, platform, and the
 * user's open_id and token, and runs it in a task whose callback casts the response to the
 * expected model. Failures pass through mapErrorCode, which turns the task's code and response
 * into the code given to the caller, along with the response's message.
 */
package com.ss.union.sdk.mail;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.sdk.mail.model.response.MailAckResponse;
import com.ss.union.sdk.mail.model.response.MailEntity;
import com.ss.union.sdk.mail.api.MailAckTask;
import com.ss.union.sdk.mail.api.MailFetchTask;

import org.json.JSONArray;

public class MailManager implements MailApi {


    private static MailManager instance;

    /**
     * Lazily creates the single shared instance; the second check inside the lock keeps threads
     * that raced past the first check from creating another one.
     */
    public static MailManager getInstance() {
        if (instance == null) {
            synchronized (MailManager.class) {
                if (instance == null) {
                    instance = new MailManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchMail(final Context context, final LGMailFetchCallBack callback) {


        if (!LGSDK.isSdkInitSuccess()) {
            MailLogger.log("sdk没有成功初始化，返回");
            callback.onFail(-204, "SDK还未初始化完成");
            return;
        }
        if (AppData.getInstance().getUser() == null) {
            MailLogger.log("当前用户信息为null，返回");
            callback.onFail(1, "当前用户信息为null");
            return;
        }
        String appId = GameSdk.getInstance().getAppId();
        // The package's version code is converted to text for the query parameter.
        String versionCode = "" + AppVersionUtils.getPackageVersionCode(context, context.getPackageName());

        User currentUser = AppData.getInstance().getUser();
        String openId = currentUser.open_id;
        String loginToken = currentUser.token;

        // Sent as a GET with all values as query parameters; the ack request below is a POST and
        // sends no version.
        NetRequest request = new NetRequest.NetRequestBuilder().url(LoginUrls.mail)
                .addParam("app_id", appId).addParam("os", "android").addParam("version", versionCode)
                .addParam("open_id", openId).addParam("login_token", loginToken).buildGet();

        new MailFetchTask(context, request, new NetResponseCallback() {
            @Override
            public void onFail(NetResponse response, int code) {
                onFetchFail((MailEntity) response, code);
            }

            @Override
            public void onSuccess(NetResponse response) {
                onFetchSuccess((MailEntity) response);
            }

            public void onFetchSuccess(MailEntity mailEntity) {
                // Only the mails list of the parsed entity reaches the caller.
                callback.onSuccess(mailEntity.mails);
            }

            public void onFetchFail(MailEntity mailEntity, int code) {
                int errCode = mapErrorCode(mailEntity, code);
                callback.onFail(errCode, mailEntity.message);
            }
        }).execute();
    }

    @Override
    public void ackMail(final Context context, int[] mailIds, final LGMailAckCallBack callback) {

        if (!LGSDK.isSdkInitSuccess()) {
            MailLogger.log("sdk没有成功初始化，返回");
            callback.onFail(-204, "SDK还未初始化完成");
            return;
        }
        if (AppData.getInstance().getUser() == null) {
            MailLogger.log("当前用户信息为null，返回");
            callback.onFail(1, "当前用户信息为null");
            return;
        }
        // A null or empty id array fails with code 5 before any request is built.
        if (mailIds == null || mailIds.length <= 0) {
            MailLogger.log("确认邮件的数量为0，返回");
            callback.onFail(5, "参数错误，确认的邮件数量需要大于0");
            return;
        }
        // The ids are sent as one JSON array string, for example {7, 9} becomes "[7,9]" in
        // mail_ids.
        JSONArray mailIdArray = new JSONArray();
        for (int i = 0; i < mailIds.length; i++) {
            mailIdArray.put(mailIds[i]);
        }

        String appId = GameSdk.getInstance().getAppId();
        User currentUser = AppData.getInstance().getUser();
        String openId = currentUser.open_id;
        String loginToken = currentUser.token;

        NetRequest request = new NetRequest.NetRequestBuilder().url(LoginUrls.mailAck)
                .addParam("app_id", appId).addParam("os", "android").addParam("open_id", openId)
                .addParam("login_token", loginToken).addParam("mail_ids", mailIdArray.toString()).buildPost();

        new MailAckTask(context, request, new NetResponseCallback() {
            @Override
            public void onFail(NetResponse response, int code) {
                onAckFail((MailAckResponse) response, code);
            }

            @Override
            public void onSuccess(NetResponse response) {
                onAckSuccess((MailAckResponse) response);
            }

            public void onAckSuccess(MailAckResponse ackResponse) {
                callback.onSuccess();
            }

            public void onAckFail(MailAckResponse ackResponse, int code) {
                int errCode = mapErrorCode(ackResponse, code);
                callback.onFail(errCode, ackResponse.message);
            }
        }).execute();
    }

    /**
     * Maps a task failure to a caller code. A null response keeps the task's code, code -9999
     * gives 2, and otherwise the result is 3 if the response reports success and 4 if not. For
     * example, code 500 with a response whose isSuccess is false gives 4.
     */
    private int mapErrorCode(NetResponse response, int code) {
        if (response == null) {
            return code;
        }
        if (code == NetApi.CODE_NETWORK) {
            return 2;
        }
        return response.isSuccess() ? 3 : 4;
    }
}
