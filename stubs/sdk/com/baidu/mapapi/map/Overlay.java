// Stand-in for the Baidu map SDK's Overlay: one thing added to the BaiduMap (keeps its options) until remove().
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /**
     * Always null here; Baidu returns the overlay's extra info.
     */
    public Bundle getExtraInfo() {
        return null;
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map.view.postInvalidate();
            map = null;
        }
    }
}
