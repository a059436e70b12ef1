package com.ss.union.login.sdk.model;

/**
 * The dial code that the phone number checks go by.
 */
public class CountryInfo {
    public String dialCode;

    public CountryInfo(String dialCode) {
        this.dialCode = dialCode;
    }
}
