// Stand-in for the Weibo SDK's WeiboAuthException: an authorisation the server refused.
package com.sina.weibo.sdk.exception;

public class WeiboAuthException extends WeiboException {

    private final String errorCode;
    private final String errorType;

    public WeiboAuthException(String errorCode, String errorType, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }
}
