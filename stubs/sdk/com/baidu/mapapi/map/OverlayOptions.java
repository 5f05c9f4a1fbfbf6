// Stand-in for the Baidu map SDK's OverlayOptions: base of the option objects handed to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay newOverlay() {
        return new Overlay(this);
    }
}
