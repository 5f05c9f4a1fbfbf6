// Stand-in for the Baidu search SDK's RouteLine, what its route lines share: distance in metres, duration in seconds,
// the head of their Parcel.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteLine implements Parcelable {
    int distance, duration;

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
    }

    // the new line with the head writeToParcel wrote
    static <L extends RouteLine> L read(L line, Parcel source) {
        line.distance = source.readInt();
        line.duration = source.readInt();
        return line;
    }
}
