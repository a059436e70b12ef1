/*
 * Checks PhoneNumberUtil's length rule for each area code and its removal of a leading zero.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.login.sdk.model.CountryInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneNumberUtilTest {

    @Test
    public void lengthRulesFollowTheAreaCode() {
        CountryInfo taiwan = new CountryInfo("+886");
        assertTrue(PhoneNumberUtil.isPhoneNumberLengthValid(taiwan, "912345678"));
        // For +886, nine digits pass only without a leading 0. With the 0, ten digits are needed,
        // as the next assertion shows.
        assertFalse(PhoneNumberUtil.isPhoneNumberLengthValid(taiwan, "091234567"));
        assertTrue(PhoneNumberUtil.isPhoneNumberLengthValid(taiwan, "0912345678"));
        assertTrue(PhoneNumberUtil.isPhoneNumberLengthValid(new CountryInfo("+852"), "9123 4567"));
        // Ten digits are too short for +86, and a null country with an empty number also fails.
        assertFalse(PhoneNumberUtil.isPhoneNumberLengthValid(new CountryInfo("+86"), "1380013800"));
        assertFalse(PhoneNumberUtil.isPhoneNumberLengthValid(null, ""));
        assertEquals("912345678", PhoneNumberUtil.removeLeadingZero("0912345678"));
        // A nine-digit input keeps its leading 0, so the stripping depends on the length as well
        // as the first digit.
        assertEquals("091234567", PhoneNumberUtil.removeLeadingZero("091234567"));
    }
}
