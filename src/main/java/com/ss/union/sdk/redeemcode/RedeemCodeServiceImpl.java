/*
 * Checks and then claims redemption codes for the logged-in user. Both public methods first wrap
 * the caller's callback so that failures are logged through CodeLogger, and the confirm wrapper
 * also logs success. They then run the same guards in order: SDK initialized and context present,
 * non-empty code, logged-in user, network available. The first guard that fails reports a fixed
 * code and returns. When all pass, they send app id, package, user token, open id and code through
 * an asynchronous task, and pass the parsed result on to the wrapped callback. getInstance lazily
 * creates one shared instance.
 */
package com.ss.union.sdk.redeemcode;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.SignatureUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.redeemcode.model.ConfirmRedeemCodeResult;
import com.ss.union.sdk.redeemcode.model.InquireRedeemCodeResult;
import com.ss.union.sdk.redeemcode.task.ConfirmRedeemCodeTask;
import com.ss.union.sdk.redeemcode.task.InquireRedeemCodeTask;
import com.ss.union.sdk.event.CodeLogger;

import java.util.HashMap;
import java.util.Map;

public class RedeemCodeServiceImpl implements RedemptionCodeService {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RedemptionCodeService instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner check under the lock
     * stops two racing threads from both creating one.
     */
    public static RedemptionCodeService getInstance() {
        if (instance == null) {
            synchronized (RedemptionCodeService.class) {
                if (instance == null) {
                    instance = new RedeemCodeServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void inquireRedeemCode(final String code, final LGRedemptionCodeInquireCallback callback) {
        // Wrapped before any guard runs, so even the early failures below are logged and go
        // through the code rewrite in the wrapper.
        LGRedemptionCodeInquireCallback finalCallBack = wrapInquireCallback(callback);
        Context context = AppContext.getContext();
        // Checked first, since later steps read the context and SDK data; reports -204.
        if (!LGSDK.isSdkInitSuccess() || context == null) {
            // sdk还未初始化完成
            if (finalCallBack != null) {
                finalCallBack.onFail(-204, "SDK还未初始化完成");
            }
            return;
        }
        if (TextUtils.isEmpty(code)) {
            // 空的兑换码
            if (finalCallBack != null) {
                finalCallBack.onFail(3, "空的兑换码");
            }
            return;
        }
        User user = AppData.getInstance().getUser();
        if (user == null) {
            // 用户没有登录
            if (finalCallBack != null) {
                finalCallBack.onFail(2, "用户没有登录");
            }
            return;
        }

        // Reports 4 when offline; confirmRedeemCode reports 1 for the same condition.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            // 无网络访问
            if (finalCallBack != null) {
                finalCallBack.onFail(4, "无网络访问");
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", GameSdk.getInstance().getAppId());
        params.put("package", context.getPackageName());
        params.put("token", user.token);
        params.put("open_id", user.open_id);
        params.put("code", code);
        NetRequest netRequest = new NetRequest.Builder().url(LoginUrls.redemptionCode).params(params).build();
        // The task's response is cast to InquireRedeemCodeResult. On failure the caller receives
        // the code and message from that parsed result, not the errorCode argument.
        new InquireRedeemCodeTask(context, netRequest, new NetResponseCallback() {
            @Override
            public void onFail(NetResponse netResponse, int errorCode) {
                onInquireFail((InquireRedeemCodeResult) netResponse, errorCode);
            }

            @Override
            public void onSuccess(NetResponse netResponse) {
                onInquireSuccess((InquireRedeemCodeResult) netResponse);
            }

            public void onInquireSuccess(InquireRedeemCodeResult result) {
                if (finalCallBack != null) {
                    finalCallBack.onSuccess(result.codeInfo);
                }
            }

            public void onInquireFail(InquireRedeemCodeResult result, int errorCode) {
                if (finalCallBack != null) {
                    finalCallBack.onFail(result.errorCode, result.errorMsg);
                }
            }
        }).execute();
        // Runs as soon as the task is started, whatever its outcome, logging the signature that
        // SignatureUtils returns for this app's own package.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("code_request", SignatureUtils.getSignature(AppContext.getContext(), AppContext.getContext().getPackageName()));
        CodeLogger.logCode(eventMap);
    }

    @Override
    public void confirmRedeemCode(String code, final LGRedemptionCodeConfirmCallback callback) {
        // Wrapped first so every guard failure below is logged as receive_fail.
        LGRedemptionCodeConfirmCallback finalCallBack = wrapConfirmCallback(callback);
        Context context = AppContext.getContext();
        if (!LGSDK.isSdkInitSuccess() || context == null) {
            // sdk还未初始化完成
            if (finalCallBack != null) {
                finalCallBack.onFail(-204, "SDK还未初始化完成");
            }
            return;
        }
        if (TextUtils.isEmpty(code)) {
            // 空的兑换码
            if (finalCallBack != null) {
                finalCallBack.onFail(3, "空的兑换码");
            }
            return;
        }
        User user = AppData.getInstance().getUser();
        if (user == null) {
            // 用户没有登录
            if (finalCallBack != null) {
                finalCallBack.onFail(2, "用户没有登录");
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 无网络访问
            if (finalCallBack != null) {
                // The offline code here is 1; if the wrapper ever receives NetApi.CODE_NETWORK, it
                // rewrites that to 4.
                finalCallBack.onFail(1, "无网络访问");
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", GameSdk.getInstance().getAppId());
        params.put("package", context.getPackageName());
        params.put("token", user.token);
        params.put("open_id", user.open_id);
        params.put("code", code);
        // Same parameters as the inquiry, but sent to the redemptionAck endpoint.
        NetRequest netRequest = new NetRequest.Builder().url(LoginUrls.redemptionAck).params(params).build();
        new ConfirmRedeemCodeTask(context, netRequest, new NetResponseCallback() {
            @Override
            public void onFail(NetResponse netResponse, int errorCode) {
                onConfirmFail((ConfirmRedeemCodeResult) netResponse, errorCode);
            }

            @Override
            public void onSuccess(NetResponse netResponse) {
                onConfirmSuccess((ConfirmRedeemCodeResult) netResponse);
            }

            public void onConfirmSuccess(ConfirmRedeemCodeResult result) {
                if (finalCallBack != null) {
                    // The wrapper logs code_success before passing this on to the caller.
                    finalCallBack.onSuccess();
                }
            }

            public void onConfirmFail(ConfirmRedeemCodeResult result, int errorCode) {
                if (finalCallBack != null) {
                    finalCallBack.onFail(result.errorCode, result.errorMsg);
                }
            }
        }).execute();
    }

    /**
     * The inquiry wrapper passes success straight through without logging; each failure is logged
     * as code_fail with its code before reaching the caller. A null caller callback is allowed,
     * and the logging still happens.
     */
    public LGRedemptionCodeInquireCallback wrapInquireCallback(final LGRedemptionCodeInquireCallback callback) {
        return new LGRedemptionCodeInquireCallback() {
            @Override
            public void onSuccess(String codeInfo) {
                if (callback != null) {
                    callback.onSuccess(codeInfo);
                }
            }

            @Override
            public void onFail(int resultCode, String msg) {
                // Rewritten before both logging and forwarding, so a failure arriving as
                // NetApi.CODE_NETWORK is seen everywhere as 4.
                if (resultCode == NetApi.CODE_NETWORK) {
                    resultCode = 4;
                }
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("code_result", "code_fail");
                eventMap.put("code_error", resultCode + "");
                CodeLogger.logCode(eventMap);
                if (callback != null) {
                    callback.onFail(resultCode, msg);
                }
            }
        };
    }

    /**
     * Unlike the inquiry wrapper, this one logs success as well; failures are logged as
     * receive_fail. A null caller callback is allowed.
     */
    public LGRedemptionCodeConfirmCallback wrapConfirmCallback(final LGRedemptionCodeConfirmCallback callback) {
        return new LGRedemptionCodeConfirmCallback() {
            @Override
            public void onSuccess() {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("code_result", "code_success");
                CodeLogger.logCode(eventMap);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(int resultCode, String msg) {
                // The same rewrite as the inquiry wrapper: NetApi.CODE_NETWORK becomes 4 before it
                // is logged and passed on.
                if (resultCode == NetApi.CODE_NETWORK) {
                    resultCode = 4;
                }
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("code_result", "receive_fail");
                eventMap.put("code_error", resultCode + "");
                CodeLogger.logCode(eventMap);
                if (callback != null) {
                    callback.onFail(resultCode, msg);
                }
            }
        };
    }
}
