// Stand-in for the Baidu search SDK's TrainInfo (the stand-in routes hold no train steps).
package com.baidu.mapapi.search.core;

public class TrainInfo extends SerialParcelable {
    /**
     * Always null in this stub; in the SDK it gives the train's name.
     */
    public String getName() {
        return null;
    }
}
