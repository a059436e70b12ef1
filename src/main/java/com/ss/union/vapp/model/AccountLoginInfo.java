/*
 * parse never returns null: for a null object both fields stay null, and a missing key gives
 * optString's empty default rather than null.
 */
package com.ss.union.vapp.model;

import org.json.JSONObject;

/**
 * The account a bind token was bound to.
 */
public class AccountLoginInfo {
    public String bindToken;
    public String account;

    public static AccountLoginInfo parse(JSONObject json) {
        AccountLoginInfo info = new AccountLoginInfo();
        if (json != null) {
            info.bindToken = json.optString("bind_token");
            info.account = json.optString("account");
        }
        return info;
    }
}
