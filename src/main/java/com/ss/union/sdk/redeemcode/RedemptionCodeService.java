package com.ss.union.sdk.redeemcode;

/**
 * The game's way to redeem codes: look a code up, then confirm it (each code is redeemed once).
 */
public interface RedemptionCodeService {

    void inquireRedeemCode(String code, LGRedemptionCodeInquireCallback callback);

    void confirmRedeemCode(String code, LGRedemptionCodeConfirmCallback callback);

    interface LGRedemptionCodeInquireCallback {
        /**
         * @param codeInfo what the code gives, as the server describes it
         */
        void onSuccess(String codeInfo);

        void onFail(int code, String message);
    }

    interface LGRedemptionCodeConfirmCallback {
        void onSuccess();

        void onFail(int code, String message);
    }
}
