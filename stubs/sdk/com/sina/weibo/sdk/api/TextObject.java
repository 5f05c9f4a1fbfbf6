// Stand-in for the Weibo SDK's TextObject (share path, compile-level).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
