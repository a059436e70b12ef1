/*
 * MD5 of a string's UTF-8 bytes or of raw bytes, as 32 lower-case hex characters; null for null
 * text or when hashing fails.
 */
package com.ss.union.gamecommon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

    public static String hash(String text) {
        return text == null ? null : hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0 to 255 and %02x pads to two digits, e.g. 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
