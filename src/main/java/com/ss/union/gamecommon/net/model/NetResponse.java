package com.ss.union.gamecommon.net.model;

/**
 * The result of a NetApi request: the server's message and, on failure, its error code and text.
 * type names the kind of result (each subclass passes its own).
 */
public class NetResponse {

    public final int type;
    public String message;
    public int errorCode;
    public String errorMsg;
    public String errorMessage;

    public NetResponse(int type) {
        this.type = type;
    }

    /** True when the server answered with message "success". */
    public boolean isSuccess() {
        return "success".equals(message);
    }
}
