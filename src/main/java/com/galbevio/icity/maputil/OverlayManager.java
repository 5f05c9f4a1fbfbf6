/*
 * Keeps a set of station marker overlays on a Baidu map. Subclasses supply options through
 * getOverlayOptions. addStationOverlayToMap removes the previous markers, adds the new ones and
 * records them in mBusStationOverlayList. zoomToSpan fits the map to those markers' positions. The
 * class is abstract and leaves the polyline-click callback to subclasses.
 */
package com.galbevio.icity.maputil;

import android.app.Activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnPolylineClickListener {
    protected BaiduMap mBaiduMap = null;
    protected MapView mMapView = null;

    /**
     * Holds only the options from the latest add, since clearStationOverlays empties it together
     * with the overlay list.
     */
    protected List<OverlayOptions> mOverlayOptionList = null;
    /**
     * Filled by addStationOverlayToMap and read by the no-argument zoomToSpan.
     */
    public List<Overlay> mBusStationOverlayList = null;
    public List<Overlay> mRealTimeBusOverlayList = new ArrayList<Overlay>();

    protected final Activity mHostActivity;

    public OverlayManager(MapView mapView, Activity pluginView) {
        mMapView = mapView;
        mBaiduMap = mapView.getMap();
        mHostActivity = pluginView;

        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<OverlayOptions>();
        }

        if (mBusStationOverlayList == null) {
            mBusStationOverlayList = new ArrayList<Overlay>();
        }
    }

    /**
     * Final, so subclasses change what is drawn only through getOverlayOptions.
     */
    public final void addStationOverlayToMap() {
        if (mBaiduMap == null) {
            return;
        }
        clearStationOverlays();

        // A null result still leaves the old markers removed, so the map ends up with no station
        // markers.
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            mOverlayOptionList.addAll(getOverlayOptions());
        }
        // Because of the clear above, only options from this call are added.
        for (OverlayOptions option : mOverlayOptionList) {
            mBusStationOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * Does nothing when there is no map, and in that case the lists are not cleared either.
     */
    public final void clearStationOverlays() {
        if (mBaiduMap == null) {
            return;
        }

        for (Overlay marker : mBusStationOverlayList) {
            marker.remove();
        }
        mOverlayOptionList.clear();
        mBusStationOverlayList.clear();
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public void zoomToSpan() {
        zoomToSpan(mBusStationOverlayList);
    }

    /**
     * Only Marker overlays contribute to the bounds; polylines and other overlays are ignored.
     */
    public void zoomToSpan(List<Overlay> overlays) {
        if (mBaiduMap == null || overlays == null || overlays.isEmpty()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        // Jumps to the bounds without animation.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
