package com.ss.union.gamecommon.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app-id config's format: Base64 (standard alphabet) of the UTF-8 JSON text; decode gives the JSON text, or null.
 */
public class CryptoUtils {

    public static String decode(String encoded) {
        if (StringUtils.isEmpty(encoded)) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String decrypt(String encoded) {
        return decode(encoded);
    }
}
