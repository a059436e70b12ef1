/*
 * Holds text checks that accept null, a width count where each character above 0x7f costs two
 * units, and helpers that read and write whole files as UTF-8 and close their streams even when
 * they fail.
 */
package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers, and the small text-file helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Length where a character beyond ASCII (such as a Chinese one) counts 2. */
    public static int getCharLength(String s) {
        // Null counts 0, and "ab中" gives 1 + 1 + 2 = 4. Each half of a surrogate pair counts 2, so
        // an emoji counts 4.
        return count(s, length(s));
    }

    /** The index up to which the text holds at most maxLength of getCharLength's units. */
    public static int getCharIndex(String s, int maxLength) {
        // Grows the prefix while the next character still fits. "ab中" with maxLength 3 stops at 2,
        // since taking "中" would make 4; use the result as an exclusive end for substring.
        int i = 0;
        while (i < length(s) && count(s, i + 1) <= maxLength) {
            i++;
        }
        return i;
    }

    private static int length(String s) {
        return s == null ? 0 : s.length();
    }

    private static int count(String s, int end) {
        int units = 0;
        for (int i = 0; i < end; i++) {
            units += s.charAt(i) > 0x7f ? 2 : 1;
        }
        return units;
    }

    public static String readFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Collects the whole file before decoding, so a multibyte character split across two
            // buffers still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static void writeToFile(String content, String path) throws IOException {
        File file = new File(path);
        // Creates missing parent folders first. FileOutputStream then creates or truncates the
        // file, and null content throws NullPointerException.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static boolean fileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // Returns false when the path is empty or missing; File.delete also fails on a folder that
        // is not empty.
        return fileExists(path) && new File(path).delete();
    }
}
