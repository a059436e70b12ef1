package com.ss.union.gamecommon.network;

/**
 * A failed request: the server's error code and message (or a local one), with the server's log id.
 */
public class ResponseError {

    private int code;
    private String message;
    private String logId;

    public ResponseError(String message) {
        this(-1, message);
    }

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogId() {
        return logId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
