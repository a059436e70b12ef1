/*
 * Checks and limits phone number lengths by dialing region for a phone input.
 * isPhoneNumberLengthValid strips spaces and compares the digit count with a minimum for the
 * region. setPhoneMaxLength caps an EditText at the region length plus two characters.
 * removeLeadingZero drops a leading zero from a ten-character number. The region comes from the
 * CountryInfo dial code, and a null country or an unlisted code uses the eleven-digit default.
 */
package com.ss.union.gamecommon.util;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.ss.union.login.sdk.model.CountryInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberUtil {
    private static int defaultMaxLength = 11;
    private static int taiwanLength = 10;
    private static int hkMacauLength = 8;

    private static Map<String, Integer> minLengths = new HashMap<>();

    private static Map<String, Integer> maxLengths = new HashMap<>();

    static {
        minLengths.put("+86", 11);   // cn
        minLengths.put("+886", 9);   // tw
        minLengths.put("+852", 5);   // hk
        minLengths.put("+853", 5);   // mo

        maxLengths.put("+86", 11);   // cn
        maxLengths.put("+886", 9);   // tw
        maxLengths.put("+852", Integer.MAX_VALUE);   // hk
        maxLengths.put("+853", Integer.MAX_VALUE);   // mo
    }

    /**
     * 校验手机号长度是否合法
     *
     * @param countryInfo 国家信息
     * @param phoneNumber 手机号
     * @return 是否合法
     */
    public static boolean isPhoneNumberLengthValid(CountryInfo countryInfo, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        // Spaces are stripped before counting and before the leading-zero check below.
        int length = phoneNumber.replace(" ", "").length();
        if (null == countryInfo) {
            // The check is only a lower bound, so with no country "138 0013 8000" (11 digits once
            // spaces are removed) passes, and so does any longer input.
            return length >= defaultMaxLength;
        }
        switch (countryInfo.dialCode) {
            case "+886":    // tw
                // For Taiwan a leading zero raises the minimum from 9 to 10, so "0912345678" and
                // "912345678" both pass but "091234567" fails.
                if (startsWithZero(phoneNumber.replace(" ", ""))) {
                    return length >= taiwanLength;
                }

                return length >= taiwanLength - 1;
            case "+852":    // hk
            case "+853":    // mo
                return length >= hkMacauLength;
        }

        return length >= defaultMaxLength;
    }

    public static boolean isTaiwanRegion(CountryInfo countryInfo) {
        return countryInfo != null && "+886".equals(countryInfo.dialCode);
    }

    /**
     * 台湾地区去掉前面的0 手机号长度为10时
     *
     * @param phoneNumber 手机号
     * @return 处理后的手机号
     */
    public static String removeLeadingZero(String phoneNumber) {
        // Spaces are not removed here, so "0912 345 678" has more than 10 characters and is
        // returned unchanged.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 10 && startsWithZero(phoneNumber)) {
            return phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    public static void setPhoneMaxLength(EditText editText, CountryInfo countryInfo) {
        int length = defaultMaxLength;
        if (null != countryInfo) {
            switch (countryInfo.dialCode) {
                case "+886":    // tw
                    length = taiwanLength;
                    break;
                case "+852":    // hk
                case "+853":    // mo
                    length = hkMacauLength;
                    break;
            }
        }

        if (null != editText) {
            // The cap is the region length plus 2, e.g. 13 by default or 10 for Hong Kong and
            // Macau, which leaves room for two spaces that validation ignores.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length + 2)});
        } else {
            Logger.e("PhoneNumberUtil", "setEditTextPhoneNumMaxLength editText is null");
        }
    }

    private static boolean startsWithZero(String phoneNumber) {
        // Null or empty input gives false.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0 && String.valueOf(phoneNumber.charAt(0)).equals("0");
    }
}
