/*
 * Checked exception for a request that got no server response, built from a message, an underlying
 * cause, or both.
 */
package com.sd.core.network.http;

/**
 * 网络请求异常：请求没有得到服务器的回应（连接失败、读取失败等）。
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
