/*
 * Keeps the map's favourite-place markers in step with the favourites stored for the current city,
 * and shows a name-and-address popup when one is tapped. poiList maps each drawn POI to its
 * overlay. refreshPOI compares it with FavouriteManager's list, so only removed favourites lose
 * markers and only new ones gain them. Icons depend on the POI type, and the common icon bitmap is
 * cached through a weak reference. clear removes every tracked marker and the cached bitmap before
 * the inherited overlay and popup cleanup.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.MapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavouritePOIOverlayManager extends NinjaOverlayManager {
    /**
     * Lookups and the comparison use FavouritePositionPOI's equals and hashCode. clear locks on
     * this map while removing overlays.
     */
    private HashMap<FavouritePositionPOI,Overlay> poiList= new HashMap<FavouritePositionPOI, Overlay>();
    private WeakReference<Bitmap> busCache;

    public FavouritePOIOverlayManager(MapView mapView, MapActivity Context) {
        super(mapView, Context);
    }

    @Deprecated
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    @Deprecated
    @Override protected List<OverlayOptions> getOverlayOptions() {
        return null;
    }

    @Override
    public void clear() {
        busCache = null;
        synchronized (poiList) {
            for (Overlay overlay : poiList.values()) {
                overlay.remove();
            }
            poiList.clear();
        }
        clearOverlays();
        hidePopWindow();
    }

    public void refreshPOI(MapActivity.DISPLAY_TYPE displayTypeNow) {
        // In CLEAN mode nothing is done, so existing markers stay as they are.
        if (displayTypeNow != MapActivity.DISPLAY_TYPE.CLEAN) {
            List<FavouritePositionPOI> newPoiList = FavouriteManager.getInstance().getAllCollectedPOIs(GalbevioSettings.getCurrentCityId());
            List<FavouritePositionPOI> poiListToRemove = new ArrayList<FavouritePositionPOI>();
            // Example: drawn {home, shop} and stored [home, work]. Shop is queued for removal,
            // home is removed from newPoiList as already drawn, and only work gets a new marker.
            // This removes entries from the list FavouriteManager returned, so that list must be
            // mutable.
            for (FavouritePositionPOI poi : poiList.keySet()) {
                if (!newPoiList.contains(poi)) {
                    poiListToRemove.add(poi);
                } else {
                    newPoiList.remove(poi);
                }
            }
            // Removal runs after the key loop because changing poiList while iterating its keySet
            // would fail.
            for (FavouritePositionPOI poi : poiListToRemove) {
                Overlay overlay = poiList.get(poi);
                if (overlay != null) {
                    overlay.remove();
                }
                poiList.remove(poi);
            }
            for (FavouritePositionPOI poi : newPoiList) {
                OverlayOptions overlayoption = getOverlayOption(poi);
                // A POI with no icon for its type gets no marker and is not tracked, so the next
                // refresh tries it again.
                if (overlayoption != null) {
                    Overlay overlay = mBaiduMap.addOverlay(overlayoption);
                    poiList.put(poi, overlay);
                }
            }
        }
    }


    /**
     * Returns null for a null POI or when the type has no icon. The marker is centred on the
     * point, drawn at z-index 12, and carries the POI under EXTRA_INFO_TAG for onMarkerClick.
     */
    private OverlayOptions getOverlayOption(FavouritePositionPOI poi) {
        if (poi == null) return null;
        LatLng ll = new LatLng(poi.getLatitude(), poi.getLongitude());
        BitmapDescriptor bitmapDescriptor = buildBitmapDescriptor(poi.getPoiType());
        MarkerOptions markerOptions = null;
        if (bitmapDescriptor != null) {
            markerOptions = new MarkerOptions()
                    .position(ll)
                    .zIndex(12)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor);
            Bundle extrasBundle = new Bundle();
            extrasBundle.putSerializable("EXTRA_INFO_TAG", poi);
            markerOptions.extraInfo(extrasBundle);
        }
        return markerOptions;
    }
    private BitmapDescriptor buildBitmapDescriptor(FavouritePositionPOI.FavouritePOIType poiType) {
        if (poiType == FavouritePositionPOI.FavouritePOIType.COMMON) {
            Bitmap bitmap = null;
            // The common icon is decoded once and held weakly; once the bitmap is collected, it is
            // decoded again.
            if (busCache == null || busCache.get() == null) {
                bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_place);
                busCache = new WeakReference<Bitmap>(bitmap);
                return BitmapDescriptorFactory.fromBitmap(bitmap);
            } else {
                // Reuse the cached bitmap through a copy
                bitmap = busCache.get();
                // On a cache hit, an immutable copy of the cached bitmap backs the new descriptor
                // instead of the cached instance itself.
                Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), Boolean.FALSE);
                return BitmapDescriptorFactory.fromBitmap(bitmapNew);
            }
        } else if (poiType == FavouritePositionPOI.FavouritePOIType.HOME) {
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_home);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        } else if (poiType == FavouritePositionPOI.FavouritePOIType.WORK) {
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_work);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return null;
    }

    /**
     * Shows the popup for a favourite POI marker; returns whether the marker belongs to this manager
     */
    public boolean onMarkerClick(Marker marker) {
        boolean isFound = false;
        // A marker counts only if its payload is a favourite POI and it is one of this manager's
        // tracked overlays; otherwise the method returns false.
        if (marker.getExtraInfo() != null && marker.getExtraInfo().getSerializable("EXTRA_INFO_TAG") instanceof FavouritePositionPOI && poiList.containsValue(marker)) {
            FavouritePositionPOI poi = (FavouritePositionPOI) marker.getExtraInfo().getSerializable("EXTRA_INFO_TAG");
            // The popup is inflated once; its text and tag are reset on each tap.
            if (mPopupLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(mHostActivity);
                mPopupLayout = inflater.inflate(R.layout.popup_window_in_map, null);
                mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
            }
            String pupupMsg = getPopupMessage(poi);
            mPopupText.setText(pupupMsg);
            mPopupText.setTag(poi);
            LatLng ll = marker.getPosition();
            // A y offset of -31 places the popup above the marker position.
            int deltaY = -31;
            InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
            mBaiduMap.showInfoWindow(mInfoWindow);
            isFound = true;
        }
        return isFound;
    }
    /**
     * A missing name or address becomes an empty string, so name "Gym" with no address gives
     * "Gym\n". A null POI gives null.
     */
    private String getPopupMessage(FavouritePositionPOI poi) {
        if (poi == null) return null;
        StringBuffer sb = new StringBuffer();
        sb.append(poi.getName() == null ? "" : poi.getName());
        sb.append("\n");
        sb.append(poi.getLocationAddress() == null ? "" : poi.getLocationAddress());
        return sb.toString();
    }
}
