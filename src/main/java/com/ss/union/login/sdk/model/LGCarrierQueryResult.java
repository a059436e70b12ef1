/*
 * Holds what the one-key pages show for a phone number detected through a carrier: the display
 * phone, a carrier title, a terms-of-service label, its link and a short carrier code. parse is
 * the factory that fills these fields from a carrier name. The setters let callers overwrite any
 * field afterwards. The class is Serializable and marked @Keep.
 */
package com.ss.union.login.sdk.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.ResourceUtils;

import java.io.Serializable;

@Keep
public class LGCarrierQueryResult implements Serializable {
    private String mCarrierTitle;
    private String mPhone;
    private String mCarrierProtocol;
    private String mCarrierProtocolUrl;
    private String mCarrier;

    /**
     * Matches carrierName by substring in the order mobile, unicom, telecom, so the first word
     * contained wins. For example, "china_unicom" yields carrier "unicom", and a name containing
     * both "mobile" and "unicom" yields "mobile". A null or empty name, or one matching none of
     * the three, leaves every field except the phone null.
     */
    public static LGCarrierQueryResult parse(String displayPhone, String carrierName) {
        LGCarrierQueryResult result = new LGCarrierQueryResult();
        result.setPhone(displayPhone);
        if (TextUtils.isEmpty(carrierName)) {
            return result;
        }
        if (carrierName.contains("mobile")) {
            // The title and the protocol label come from string resources looked up by key, so
            // their text depends on the resource set. The link and the carrier code are fixed in
            // code.
            result.mCarrierTitle = ResourceUtils.getInstance().getString("lg_login_mobile_carrier");
            result.mCarrierProtocol = ResourceUtils.getInstance().getString("lg_login_mobile_carrier_terms_of_service");
            result.mCarrierProtocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
            result.mCarrier = "mobile";

        } else if (carrierName.contains("unicom")) {
            result.mCarrierTitle = ResourceUtils.getInstance().getString("lg_login_unicom_carrier");
            result.mCarrierProtocol = ResourceUtils.getInstance().getString("lg_login_unicom_carrier_terms_of_service");
            result.mCarrierProtocolUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
            result.mCarrier = "unicom";

        } else if (carrierName.contains("telecom")) {
            result.mCarrierTitle = ResourceUtils.getInstance().getString("lg_login_telecom_carrier");
            result.mCarrierProtocol = ResourceUtils.getInstance().getString("lg_login_telecom_carrier_terms_of_service");
            result.mCarrierProtocolUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
            result.mCarrier = "telecom";
        }
        return result;
    }

    public String getCarrierTitle() {
        return mCarrierTitle;
    }

    public void setCarrierTitle(String carrierTitle) {
        this.mCarrierTitle = carrierTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getCarrierProtocol() {
        return mCarrierProtocol;
    }

    public void setCarrierProtocol(String carrierProtocol) {
        this.mCarrierProtocol = carrierProtocol;
    }

    public String getCarrierProtocolUrl() {
        return mCarrierProtocolUrl;
    }

    public void setCarrierProtocolUrl(String carrierProtocolUrl) {
        this.mCarrierProtocolUrl = carrierProtocolUrl;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        this.mCarrier = carrier;
    }
}
