// Stand-in for the one-key login SDK's service (outside sign-in service), built from its keys. It
// plays the carrier's gateway for the SIM in the device: the carrier comes from the SIM operator
// code and the number from the SIM (TelephonyManager). a(...) gives the masked number and the
// carrier, b(...) a one-time token for that number, which the sign-in server turns back into the
// number with verify(token). A carrier the game gave no keys for, or no SIM, is an error.
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class g {
    public interface Callback {
        /** value: the masked number (a) or the token (b); carrier: mobile, unicom or telecom. */
        void onSuccess(String value, String carrier);

        void onError(int errorCode, String errorMsg);
    }

    private static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    public final e config;

    public g(e config) {
        this.config = config;
    }

    /** The masked number of the SIM and its carrier. */
    public void a(Context context, final Callback callback) {
        query(context, callback, false);
    }

    /** A one-time token for the SIM's number. */
    public void b(Context context, final Callback callback) {
        query(context, callback, true);
    }

    /** The carrier's check of a token: the full number it was issued for, once; null otherwise. */
    public static String verify(String token) {
        return token == null ? null : issuedTokens.remove(token);
    }

    private void query(Context context, final Callback callback, boolean token) {
        int errorCode = 0;
        String errorMsg = null;
        String value = null;
        String carrier = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = carrierOf(telephony.getSimOperator());
            String number = telephony.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            if (carrier == null || TextUtils.isEmpty(number) || number.length() < 7) {
                errorCode = -1;
                errorMsg = "no SIM of a supported carrier";
            } else if (!configured(carrier)) {
                errorCode = -2;
                errorMsg = "no keys for carrier " + carrier;
            } else if (token) {
                value = "onekey_" + UUID.randomUUID();
                issuedTokens.put(value, number);
            } else {
                value = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
            }
        } catch (SecurityException e) {
            errorCode = -3;
            errorMsg = "no phone state permission";
        }
        final int code = errorCode;
        final String msg = errorMsg;
        final String result = value;
        final String name = carrier;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onError(code, msg);
                } else {
                    callback.onSuccess(result, name);
                }
            }
        });
    }

    private static String carrierOf(String simOperator) {
        if (simOperator == null) {
            return null;
        }
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "mobile";
            case "46001": case "46006": case "46009":
                return "unicom";
            case "46003": case "46005": case "46011":
                return "telecom";
            default:
                return null;
        }
    }

    private boolean configured(String carrier) {
        if ("mobile".equals(carrier)) {
            return !TextUtils.isEmpty(config.mobileId) && !TextUtils.isEmpty(config.mobileKey);
        } else if ("unicom".equals(carrier)) {
            return !TextUtils.isEmpty(config.unicomKey) && !TextUtils.isEmpty(config.unicomSecret);
        }
        return !TextUtils.isEmpty(config.telecomKey) && !TextUtils.isEmpty(config.telecomSecret);
    }
}
