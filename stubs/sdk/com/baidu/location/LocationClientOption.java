// Stand-in for the Baidu location SDK's LocationClientOption (the stand-in client always reports bd09ll and ignores the rest).
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }
}
