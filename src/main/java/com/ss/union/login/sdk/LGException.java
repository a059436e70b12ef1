package com.ss.union.login.sdk;

/**
 * An error handed to the game: a code and a message.
 */
public class LGException extends Exception {
    private final int code;

    public LGException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
