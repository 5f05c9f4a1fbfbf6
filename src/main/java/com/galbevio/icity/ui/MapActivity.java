package com.galbevio.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.util.NetworkUtils;
import com.galbevio.icity.util.Toaster;

import java.util.HashMap;

/**
 * Base of the map screens: the Baidu map and its display type by zoom level, the location client
 * whose fixes arrive in onReceiveLocation, and a scheduler that broadcasts an action at a fixed
 * interval while the screen is resumed.
 */
public abstract class MapActivity extends GalbevioActivity implements BDLocationListener {

    /**
     * How much the map shows at the current zoom, from the least to the most.
     */
    public enum DISPLAY_TYPE {CLEAN, MINIMAL, NEAT, DETAIL}

    // Zoom levels, replaced by the "general" section of icity.cfg when it has them
    public static float DEFAULT_MAP_ZOOM_LEVEL = 17f;
    /**
     * getDisplayTypeNow checks DETAIL, then NEAT, then MINIMAL, so a threshold set above the one
     * before it is never reached.
     */
    public static float DETAILED_ZOOM_LEVEL_THRESHOLD = 17f;
    private static float NEAT_ZOOM_LEVEL_THRESHOLD = 15f;
    private static float MINIMAL_ZOOM_LEVEL_THRESHOLD = 13f;

    protected MapView mMapView;
    protected BaiduMap mBaiduMap;
    protected ImageView mMarkPin;
    protected ViewGroup pinWrapper;
    protected View relocateImage;
    protected View favouriteImage;
    protected LocationClient mLocClient;
    protected BroadcastReceiver mReceiver;

    private final Handler handler = new Handler();
    private Runnable schedulerTask;
    private String schedulerAction;
    private BroadcastReceiver schedulerReceiver;

    /**
     * Call before a map screen sets up its map, since setupBaiduMap and getDisplayTypeNow read
     * these statics when they run. A missing or unparsable key keeps the current value, and a null
     * map changes nothing.
     */
    public static void initZoomLevelFromConfig(HashMap<String, String> general) {
        DEFAULT_MAP_ZOOM_LEVEL = zoomFromConfig(general, "default_zoom_level", DEFAULT_MAP_ZOOM_LEVEL);
        DETAILED_ZOOM_LEVEL_THRESHOLD = zoomFromConfig(general, "detailed_zoom_level", DETAILED_ZOOM_LEVEL_THRESHOLD);
        NEAT_ZOOM_LEVEL_THRESHOLD = zoomFromConfig(general, "neat_zoom_level", NEAT_ZOOM_LEVEL_THRESHOLD);
        MINIMAL_ZOOM_LEVEL_THRESHOLD = zoomFromConfig(general, "minimal_zoom_level", MINIMAL_ZOOM_LEVEL_THRESHOLD);
    }

    /**
     * Returns fallback for a null map, a missing key or text that Float.parseFloat rejects.
     * Surrounding spaces are trimmed, so " 15.5 " reads as 15.5.
     */
    private static float zoomFromConfig(HashMap<String, String> general, String key, float fallback) {
        String value = general == null ? null : general.get(key);
        try {
            return value == null ? fallback : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Called by the scheduler receiver each time the scheduled action is broadcast.
     */
    protected abstract void onSchedulerFired();

    /**
     * Subclasses set mBaiduMap before calling this; the map starts at the default zoom.
     */
    protected void setupBaiduMap() {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL).build()));
    }

    /**
     * Starts the location client: a GPS fix in Baidu coordinates every scanSpanMillis.
     */
    protected void initLocationClient(int scanSpanMillis) {
        // Fixes are delivered to this activity's onReceiveLocation. bd09ll asks for Baidu
        // latitude/longitude, the coordinates the map's LatLng uses.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpanMillis);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Does nothing here; subclasses override it to use the fixes.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
    }

    /**
     * A null target is ignored. The zoom is left as it is.
     */
    public void centerLocation(LatLng latLng) {
        if (latLng != null) {
            moveMap(new MapStatus.Builder().target(latLng).build());
        }
    }

    public void centerLocation(LatLng latLng, float zoom) {
        if (latLng != null) {
            moveMap(new MapStatus.Builder().target(latLng).zoom(zoom).build());
        }
    }

    /**
     * Moves the map later on the main thread, as the SDK's animation does; callers may be on other
     * threads.
     */
    private void moveMap(final MapStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, not when it is posted.
                if (mBaiduMap != null) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                }
            }
        });
    }

    /**
     * Reads mBaiduMap directly, so call it only after the map is set up.
     */
    public LatLng getCenterPointOfMap() {
        return mBaiduMap.getMapStatus().target;
    }

    /**
     * Thresholds are lower bounds. With the defaults 17, 15 and 13, a zoom of 17 gives DETAIL, 16
     * gives NEAT, 13 gives MINIMAL and 12.5 gives CLEAN.
     */
    public DISPLAY_TYPE getDisplayTypeNow() {
        float zoom = mBaiduMap.getMapStatus().zoom;
        if (zoom >= DETAILED_ZOOM_LEVEL_THRESHOLD) {
            return DISPLAY_TYPE.DETAIL;
        } else if (zoom >= NEAT_ZOOM_LEVEL_THRESHOLD) {
            return DISPLAY_TYPE.NEAT;
        }
        return zoom >= MINIMAL_ZOOM_LEVEL_THRESHOLD ? DISPLAY_TYPE.MINIMAL : DISPLAY_TYPE.CLEAN;
    }

    /**
     * Broadcasts the action every intervalSeconds until stopScheduler; the first one after one
     * interval.
     */
    protected void startScheduler(final int intervalSeconds, final String action) {
        // Any earlier schedule is stopped first, so only one scheduler task ever repeats on the
        // handler.
        stopScheduler();
        // registerSchedulerReceiver filters on this, so call it after startScheduler.
        schedulerAction = action;
        schedulerTask = new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(action));
                // Reposts itself after each broadcast; stopScheduler removes it through this same
                // instance. The multiplication is done in long, so 2,200,000 s gives 2.2e9 ms
                // instead of overflowing int.
                handler.postDelayed(this, intervalSeconds * 1000L);
            }
        };
        handler.postDelayed(schedulerTask, intervalSeconds * 1000L);
    }

    protected void stopScheduler() {
        if (schedulerTask != null) {
            // Removes only this task's pending post; map moves posted to the same handler stay.
            handler.removeCallbacks(schedulerTask);
            schedulerTask = null;
        }
    }

    /**
     * Registers a receiver that calls onSchedulerFired for the scheduled action; it is unregistered
     * in onPause. Subclasses that override this register and unregister their own receiver.
     */
    protected void registerSchedulerReceiver() {
        // The previous receiver is unregistered first, so repeated calls never leave two receivers
        // firing onSchedulerFired twice.
        unregisterSchedulerReceiver();
        schedulerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSchedulerFired();
            }
        };
        // Any broadcast with this action fires it, not only the ones this activity's scheduler
        // sends.
        registerReceiver(schedulerReceiver, new IntentFilter(schedulerAction));
    }

    private void unregisterSchedulerReceiver() {
        if (schedulerReceiver != null) {
            unregisterReceiver(schedulerReceiver);
            schedulerReceiver = null;
        }
    }

    /**
     * The toast shows only when offline and asked for; the online state is returned either way.
     */
    public boolean isNetworkAvailable(boolean showToast) {
        boolean online = NetworkUtils.isOnline();
        if (!online && showToast) {
            Toaster.showShort(this, R.string.your_network_is_not_available);
        }
        return online;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume does not restart the scheduler or the receiver, so they must be started again
        // after each resume.
        stopScheduler();
        unregisterSchedulerReceiver();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location fixes before the map view is destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
