/*
 * Translates an integer code through a shared lookup table, returning it unchanged when resolution
 * is off, the table is missing or empty, or no entry matches.
 */
package com.ss.union.login.sdk.support;

import java.util.HashMap;

public class CodeMapper {

    // code mapping config
    public static boolean enabled;
    public static HashMap<Integer, Integer> codeMap;

    public static int resolveMappedCode(int code, boolean needResolve) {
        if (!needResolve) {
            return code;
        }
        if (codeMap == null || codeMap.isEmpty()) {
            return code;
        }
        Integer value = codeMap.get(code);
        if (value != null) {
            code = value;
        }
        return code;
    }
}
