// Stand-in for the Weibo SDK's ImageObject (share path, compile-level).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
