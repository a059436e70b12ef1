/* Stand-in for the ad download library (outside code): why a download failed. */
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
    public BaseException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
