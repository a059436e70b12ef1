package com.ss.union.login.sdk.model;

import java.io.Serializable;

/**
 * A phone area the user can pick, such as "中国大陆" / "+86".
 */
public class AreaCode implements Serializable {
    public String countryName;
    public String phoneCode;

    public AreaCode(String countryName, String phoneCode) {
        this.countryName = countryName;
        this.phoneCode = phoneCode;
    }
}
