// Stand-in for the Baidu location SDK's BDNotifyListener: a watched point and radius; LocationClient calls onNotify when a
// fix comes within the radius.
package com.baidu.location;

public class BDNotifyListener {
    double latitude, longitude;
    float radius = -1;

    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public void onNotify(BDLocation location, float distance) {
    }
}
