/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): a failed request (I/O error or HTTP error status).
 */
package com.lidroid.xutils.exception;

/**
 * No exception code is kept here, unlike the xUtils 2 HttpException, which carries one.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
