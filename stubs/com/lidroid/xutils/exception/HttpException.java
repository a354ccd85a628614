/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) exception.HttpException, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: an HTTP status of 300 or more (the code is that status) or an I/O error (code 0).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code, or 0 when the request did not get a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
