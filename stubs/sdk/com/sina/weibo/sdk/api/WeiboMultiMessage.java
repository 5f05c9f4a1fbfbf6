// Stand-in for the Weibo SDK's WeiboMultiMessage (share path, compile-level).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
