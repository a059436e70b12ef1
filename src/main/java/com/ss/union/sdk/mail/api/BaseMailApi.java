/*
 * Checks that a mail payload came with a matching server signature by recomputing a client
 * signature from the app id, the current user's open id, a fixed key string and the Base64
 * payload. Subclasses call verifySign and get false on a mismatch or on any error, and on an error
 * the message is also left in the response.
 */
package com.ss.union.sdk.mail.api;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

public abstract class BaseMailApi<R extends NetResponse> extends NetApi<R> {

    public BaseMailApi(Context context, NetRequest request, NetResponseCallback<R> callback) {
        super(context, request, callback);
    }

    //验证签名
    protected boolean verifySign(String mails, String serverSign, R response) {
        // Any exception, such as no logged-in user or a hash shorter than 16 characters, lands in
        // the catch and yields false.
        try {
            String appId = GameSdk.getInstance().getAppId();
            User user = AppData.getInstance().getUser();
            String key = "YOUR_SIGN_SALT";
            // Two hashing rounds are used: the inner hash of app id, key and open id is embedded,
            // with the payload, in the outer string whose hash gives the signature.
            String sign = "app_id=" + appId + "&" + key + "&open_id=" + user.open_id;
            sign = HashUtils.hash(sign);
            // Base64.DEFAULT wraps its output into lines, so the breaks are stripped and the
            // signed payload is one unbroken string.
            String base64Mails = new String(android.util.Base64.encode(mails.getBytes(), android.util.Base64.DEFAULT));
            //去除换行符
            base64Mails = base64Mails.replace("\n", "").replace("\r\n", "");
            Logger.e("BaseGameApi", "签名对比：payload: " + base64Mails);
            sign = "app_id=" + appId + "&" + sign + "&payload=" + base64Mails + "&open_id=" + user.open_id;
            // Only the first 16 characters of the outer hash are compared, so serverSign must
            // equal exactly that 16-character prefix.
            String clientSign = HashUtils.hash(sign).substring(0, 16);
            Logger.e("BaseGameApi", "签名对比：client_sign: " + clientSign + ",sign:" + serverSign);
            return TextUtils.equals(clientSign, serverSign);
        } catch (Exception e) {
            Logger.error("BaseGameApi", "邮件解析失败: " + e.getMessage());
            response.errorMessage = e.getMessage();
            return false;
        }
    }
}
