// Stand-in for the Baidu location SDK's LocationClient (a device): after start() (and on each setFix) it posts the fix of a
// static setting (default near 人民广场, 上海市; tests change it with setFix) to its listeners on the main looper, and
// calls onNotify of each BDNotifyListener whose radius holds the fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double DEFAULT_LATITUDE = 31.2365, DEFAULT_LONGITUDE = 121.4800;
    private static volatile double fixLatitude = DEFAULT_LATITUDE, fixLongitude = DEFAULT_LONGITUDE;
    private static final List<LocationClient> RUNNING = new ArrayList<>();

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDNotifyListener> notifyListeners = new ArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    // test hook: the device's position from now on (Double.MIN_VALUE for a failed fix); running clients get it at once
    public static void setFix(double latitude, double longitude) {
        fixLatitude = latitude;
        fixLongitude = longitude;
        synchronized (RUNNING) {
            for (LocationClient c : RUNNING) {
                c.postFix();
            }
        }
    }

    // test hook: back to the default fix, and no client counts as running (for a fresh test)
    public static void reset() {
        synchronized (RUNNING) {
            for (LocationClient c : RUNNING) {
                c.started = false;
            }
            RUNNING.clear();
        }
        setFix(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerNotify(BDNotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void removeNotifyEvent(BDNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    /**
     * The option is ignored. The real client applies its scan span, coordinate type and GPS
     * setting. Here a fix is posted only on start() and setFix.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        synchronized (RUNNING) {
            if (!started) {
                started = true;
                RUNNING.add(this);
            }
        }
        postFix();
    }

    public void stop() {
        synchronized (RUNNING) {
            started = false;
            RUNNING.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private void postFix() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = new BDLocation(fixLatitude, fixLongitude, true);
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
                if (fix.getCity() == null) {
                    return;
                }
                LatLng here = new LatLng(fix.getLatitude(), fix.getLongitude());
                for (BDNotifyListener n : new ArrayList<>(notifyListeners)) {
                    float d = (float) CoordUtil.getDistance(CoordUtil.ll2point(here), CoordUtil.ll2point(new LatLng(n.latitude, n.longitude)));
                    if (n.radius >= 0 && d <= n.radius) {
                        n.onNotify(fix, d);
                    }
                }
            }
        });
    }
}
