/*
 * Writes mail debug messages through Logger under the MailManager tag.
 */
package com.ss.union.sdk.mail;

import com.ss.union.gamecommon.util.Logger;

public class MailLogger {
    public static void log(String msg) {
        Logger.d("MailManager", msg);
    }
}
