package com.galbevio.icity.maputil;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that remembers the overlays it added, so that clearOverlays removes only its own
 * overlays and no others on the map.
 */
public abstract class NinjaOverlayManager {

    public static final String EXTRA_INFO_TAG = "EXTRA_INFO_TAG";

    protected final MapActivity mHostActivity;
    protected final BaiduMap mBaiduMap;
    protected final MapView mMapView;

    protected ArrayList<OverlayOptions> mOverlayOptionList;
    public ArrayList<Overlay> mOverlayList;

    /**
     * Popup views shown when a marker is clicked.
     */
    protected TextView mPopupText;
    protected TextView mPopupSubText;
    protected View mPopupLayout;
    protected int mLineLastSelection = -1;


    public NinjaOverlayManager(MapView mapView, MapActivity hostActivity) {
        mMapView = mapView;
        mBaiduMap = mapView.getMap();
        mHostActivity = hostActivity;

        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<>();
        }

        if (mOverlayList == null) {
            mOverlayList = new ArrayList<>();
        }
    }

    public void zoomToSpan() {
        if (mOverlayList != null) {
            zoomToSpan(mOverlayList);
        }
    }

    /**
     * Only Marker positions define the bounds, and polylines are ignored.
     */
    public void zoomToSpan(List<Overlay> overlays) {
        if (mBaiduMap == null || overlays == null || overlays == null || overlays.isEmpty()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Returns the overlay options to draw. Subclasses may build them with
     * {@link #buildBitmapDescriptor()}.
     *
     * @return the overlay options, or null if there is nothing to draw
     * @see #buildBitmapDescriptor()
     */
    protected abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Builds the BitmapDescriptor used as the icon of the overlays.
     *
     * @return the BitmapDescriptor instance
     */
    public abstract BitmapDescriptor buildBitmapDescriptor();

    public final OverlayOptions getOverlayOption(LatLng ll, BitmapDescriptor bitmapDescriptor) {
        return getOverlayOption(ll, bitmapDescriptor, null);
    }

    /**
     * Returns a marker OverlayOptions with specific position, icon and extra info.
     *
     * @param ll               The location
     * @param bitmapDescriptor BitmapDescriptor of the result overlay
     * @param extraInfo        Bundle of extra information, may be null
     * @return OverlayOptions instance, null if ll is null
     */
    public static final OverlayOptions getOverlayOption(LatLng ll, BitmapDescriptor bitmapDescriptor, @Nullable Bundle extraInfo) {

        OverlayOptions option;

        // A null position yields a null option, so callers must not add it to the map unchecked.
        if (ll == null) {
            option = null;
        } else {
            option = new MarkerOptions()
                    .position(ll)
                    .zIndex(12)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor);

            if (extraInfo != null) {
                ((MarkerOptions) option).extraInfo(extraInfo);
            }
        }

        return option;
    }

    /**
     * Clears the current overlays, then adds the overlays from {@link #getOverlayOptions()} to the map.
     */
    public void drawOverlays() {
        if (mBaiduMap == null) {
            return;
        }

        // Clearing first makes each draw replace the previous overlays instead of stacking new
        // ones on top.
        clearOverlays();

        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            mOverlayOptionList.addAll(options);
        }
        for (OverlayOptions option : mOverlayOptionList) {
            // mOverlayList is filled in the same order as the options, so indices from
            // getIndexOfMarker follow that order.
            Overlay over = mBaiduMap.addOverlay(option);
            over.getExtraInfo();

            mOverlayList.add(over);
        }
    }

    public void clearOverlays() {
        if (mOverlayList != null) {
            for (Overlay over : mOverlayList) {
                over.remove();
            }
            mOverlayList.clear();
        }

        if (mOverlayOptionList != null) {
            mOverlayOptionList.clear();
        }
    }

    @Deprecated
    public void hidePopWindow() {
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
        }
    }

    /**
     * Finds the index of a given marker in the overlays list.
     *
     * @param marker The marker need to be located
     * @return -1 if failed, otherwise returned the index of the marker
     */
    public int getIndexOfMarker(Marker marker) {
        // Returns -1 for a marker this manager did not add.
        return mOverlayList == null ? -1 : mOverlayList.indexOf(marker);
    }

    /**
     * Clears all overlays and the pop window of the MapView.
     *
     * The default implementation first invokes {@link #clearOverlays()} and then {@link #hidePopWindow()}.
     */
    public void clear() {
        // Subclasses that override hidePopWindow change this second step.
        clearOverlays();
        hidePopWindow();
    }
}
