/*
 * Writes scheme-handling debug messages through the common Logger under the "LGScheme" tag.
 */
package com.ss.union.scheme;

import com.ss.union.gamecommon.util.Logger;

public class SchemeLogger {

    public static void log(String msg) {
        Logger.d("LGScheme", msg);
    }
}
