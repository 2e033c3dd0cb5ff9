/*
 * Stand-in for the cloud camera SDK (com.videogo): its checked exception with the cloud's error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {

    private final int mErrorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
