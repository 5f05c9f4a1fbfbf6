// Stand-in for the Weibo SDK's IWeiboHandler (share path, compile-level).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
