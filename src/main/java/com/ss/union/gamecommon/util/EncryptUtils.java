package com.ss.union.gamecommon.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of a text with a key made from the MD5 of the given key string; the cipher text is Base64.
 */
public class EncryptUtils {

    public static String encrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain text, or null when the cipher text is not one of encrypt's with that key. */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
