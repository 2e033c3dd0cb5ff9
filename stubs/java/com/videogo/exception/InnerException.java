/*
 * Stand-in for the cloud camera SDK (com.videogo): an error raised inside the client, without a cloud code.
 */
package com.videogo.exception;

public class InnerException extends BaseException {

    public InnerException(String message) {
        super(message, -1);
    }
}
