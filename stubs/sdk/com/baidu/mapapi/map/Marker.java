// Stand-in for the Baidu map SDK's Marker: the overlay made from MarkerOptions (position, icon, anchor, extra info).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        super(options);
        icon = options.icon;
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) {
            map.view.postInvalidate();
        }
    }

    @Override
    public Bundle getExtraInfo() {
        return ((MarkerOptions) options).extraInfo;
    }
}
