// Stand-in for the Weibo SDK's share BaseResponse (share path, compile-level).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
