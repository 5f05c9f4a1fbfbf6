/*
 * Manages parking-station markers on the map. drawOverlays takes a batch of stations and removes
 * markers that have left the visible bounds. It re-icons the remaining markers when the host
 * activity's display type has changed, then adds markers only for stations whose unique key is not
 * yet in mMarkerMap. mStationsMap and mMarkerMap share that key space and are cleared together by
 * removeCache and clear, and mStationsMap also serves as the real-time cache written by
 * updateRTCache and read by getRTCache. In DETAIL mode, tapping a marker opens an info window
 * built by getPopupMessage, and updateOverlays refreshes that window in place when new real-time
 * data for the shown station arrives.
 */
package com.galbevio.icity.maputil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.LoadingStatus;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.ui.MapActivity.DISPLAY_TYPE;
import com.galbevio.icity.ui.ParkingDetailActivity;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

public class ParkingStationOverlayManager extends NinjaOverlayManager {

    /**
     * Last batch given to setData. Because setData copies the elements before drawOverlays prunes
     * the caller's collection, this list keeps the full batch, including stations already drawn.
     */
    private ArrayList<GalbevioParkingStation> mStations = new ArrayList<>();
    /**
     * Keyed by getUniqueKey. It holds stations added with a marker by drawOverlays and also
     * stations stored by updateRTCache that may have no marker.
     */
    private HashMap<String, GalbevioParkingStation> mStationsMap = new LinkedHashMap<>();
    /**
     * Marker for each unique key, in the same key space as mStationsMap; containsKey here is what
     * stops a station being drawn twice.
     */
    private HashMap<String, Marker> mMarkerMap = new LinkedHashMap<>();
    /**
     * Decoded DETAIL icon, held weakly so it may be reclaimed; buildBitmapDescriptor decodes it
     * again when the reference is empty.
     */
    private WeakReference<Bitmap> busCache;
    /**
     * Starts as CLEAN and is reset to CLEAN by clear(), so the first draw after a clear counts as
     * a type change and re-icons existing markers.
     */
    private DISPLAY_TYPE displayType = DISPLAY_TYPE.CLEAN;

    /**
     * Fill color for the circles drawn in NEAT mode.
     */
    int blueColor = BootstrapApplication.getInstance().getResources().getColor(R.color.parking_blue);

    public ParkingStationOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    /**
     * Returns true only when it handles the click: the mode is DETAIL, the marker is one of this
     * manager's, and its bundled station is among mStationsMap's values. Otherwise it returns
     * false so other handlers can take the click.
     */
    public boolean onParkingMarkerClick(final Marker marker) {
        if (getDisplayType() != DISPLAY_TYPE.DETAIL || mStationsMap.isEmpty() ||
                marker.getExtraInfo() == null || !mMarkerMap.containsValue(marker) || !mStationsMap.containsValue(marker.getExtraInfo().getSerializable("EXTRA_INFO_TAG"))) {
            return false;
        }
        GalbevioParkingStation markerStation = (GalbevioParkingStation) (marker.getExtraInfo()
                .getSerializable("EXTRA_INFO_TAG"));

        // The station in the marker's Bundle may predate later real-time updates, so its loading
        // status and data are copied from the cached entry with the same key.
        GalbevioParkingStation stationCache = getRTCache(markerStation);
        if (stationCache != null) {
            markerStation.setLoadingStatus(stationCache.getLoadingStatus());
            markerStation.setRt_data(stationCache.getRt_data());
        }
        // A new layout is inflated on each click. The inherited mPopupLayout, mPopupText and
        // mPopupSubText fields keep it so updateOverlays can later refresh the open window.
        mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map_subtitle, null);
        mPopupText = (TextView) mPopupLayout.findViewById(R.id.title_text);
        mPopupSubText = (TextView) mPopupLayout.findViewById(R.id.subtitle_text);


        // The tag is how the click listener and updateOverlays know which station the window
        // shows.
        mPopupLayout.setTag(markerStation);

        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalbevioParkingStation station = (GalbevioParkingStation) v.getTag();

                // The detail screen opens only when both total and available counts are present;
                // otherwise the tap does nothing.
                if (station.getRt_data() != null && station.getRt_data().getTotal() != null && station.getRt_data().getAvailable() != null) {
                    Intent intent = new Intent(mHostActivity,
                            ParkingDetailActivity.class);
                    intent.putExtra("PARKING_STATION_TAG", station);
                    mHostActivity.startActivity(intent);
                }
            }
        });

        String popMsg = getPopupMessage(markerStation);


        LatLng ll = new LatLng(markerStation.getLocation()[0], markerStation.getLocation()[1]);
        // Passed as InfoWindow's y offset, positioning the window 36 pixels from the marker's
        // coordinate.
        int yOffset = -36;
        InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, yOffset);
        mBaiduMap.showInfoWindow(mInfoWindow);
        mPopupText.setText(markerStation.getName());
        mPopupSubText.setText(popMsg);
        return true;
    }

    /**
     * Replaces the previous batch rather than appending to it.
     */
    public void setData(Collection<GalbevioParkingStation> stations) {
        this.mStations.clear();
        this.mStations.addAll(stations);
    }


    /**
     * Intentionally empty; markers are drawn only through the collection overload.
     */
    @Override
    @Deprecated
    public void drawOverlays() {
    }


    /**
     * Mutates the argument: stations already on the map are removed from it. Out-of-range markers
     * are cleared first, so their keys no longer block the same stations from being added again.
     * Example: 5 stations, 3 already keyed and still in view, gives 2 new markers.
     */
    public void drawOverlays(Collection<GalbevioParkingStation> bikeStations) {
        setData(bikeStations);//mStations
        // Data is stored even when there is no map to draw on.
        if (mBaiduMap == null) {
            return;
        }
        // An empty batch removes every marker and resets the display type to CLEAN.
        if (bikeStations.isEmpty()) {
            clear();
            return;
        }
        clearOverlaysOutRange();
        //获取最新的状态
        DISPLAY_TYPE displayTypeNow = mHostActivity.getDisplayTypeNow();
        // Existing icons are rebuilt only when the type actually changed; the else branch stores
        // the same value.
        if (!getDisplayType().equals(displayTypeNow)) {
            setDisplayType(displayTypeNow);
            notifyDisplayTypeChange(displayTypeNow);
        } else {
            setDisplayType(displayTypeNow);
        }
        for (Iterator<GalbevioParkingStation> bikeItr = bikeStations.iterator(); bikeItr.hasNext(); ) {
            GalbevioParkingStation bikeStationData = bikeItr.next();
            if (mMarkerMap.containsKey(bikeStationData.getUniqueKey())) {
                //if it has been added to the map ,ignore this loop.
                //instead of removing the overlay and add it again
                bikeItr.remove();
            }
        }
        
        // Each new marker gets its icon for displayTypeNow, matching the icons just refreshed on
        // existing markers.
        HashMap<GalbevioParkingStation, OverlayOptions> overlayOptionsToAdd = getOverlayOptions(bikeStations, displayTypeNow);
        if (overlayOptionsToAdd != null) {
            mOverlayOptionList.addAll(overlayOptionsToAdd.values());
        }
        for (GalbevioParkingStation station : overlayOptionsToAdd.keySet()) {
            // Only Marker results are recorded. The put into mStationsMap replaces any entry that
            // updateRTCache stored under the same key.
            Overlay overlay = mBaiduMap.addOverlay(overlayOptionsToAdd.get(station));
            if (overlay instanceof Marker) {
                mOverlayList.add((Marker) overlay);
                mStationsMap.put(station.getUniqueKey(), station);
                mMarkerMap.put(station.getUniqueKey(), (Marker) overlay);
            }
        }
        // Emptied after use so these options are not carried into a later call.
        mOverlayOptionList.clear();
    }


    //abandoned
    @Override
    @Deprecated
    public BitmapDescriptor buildBitmapDescriptor() {
        // Returns null; icons come from the display-type overload.
        return null;
    }

    /**
     * Gives every Marker in mOverlayList the icon for the new type; for CLEAN that icon is null.
     */
    private void notifyDisplayTypeChange(DISPLAY_TYPE displayTypeNew) {
        if (mOverlayList == null || mOverlayList.isEmpty()) {
            return;
        }
        for (Iterator<Overlay> iterator = mOverlayList.iterator(); iterator.hasNext(); ) {
            Overlay overlay = iterator.next();
            if (overlay instanceof Marker) {
                GalbevioParkingStation station = (GalbevioParkingStation) (overlay.getExtraInfo().get("EXTRA_INFO_TAG"));
                Marker marker = ((Marker) overlay);
                marker.setIcon(buildBitmapDescriptor(displayTypeNew));
            }
        }

    }

    /**
     * Removes one key's marker from the map and from all three collections; an unknown key changes
     * nothing.
     */
    private void removeCache(String key) {
        Marker marker = mMarkerMap.get(key);
        if (marker != null) {
            mOverlayList.remove(marker);
            marker.remove();
        }
        mStationsMap.remove(key);
        mMarkerMap.remove(key);
    }

    /**
     * Removes markers whose position lies outside the current map bounds. Keys are collected first
     * because removeCache mutates mMarkerMap, and removing during the keySet iteration would throw
     * ConcurrentModificationException.
     */
    private void clearOverlaysOutRange() {
        if (mStationsMap.isEmpty()) return;
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (Iterator<String> iterator = mMarkerMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            Marker marker = mMarkerMap.get(key);
            final LatLng position = marker.getPosition();
            if (!mBaiduMap.getMapStatus().bound.contains(position)) {
                keysToRemove.add(key);
            }
        }
        for (String keyToRemove : keysToRemove) {
            removeCache(keyToRemove);
        }

    }

    // 方法已弃用
    @Override
    @Deprecated
    protected List<OverlayOptions> getOverlayOptions() {
        // Returns null; options are built by the two-argument overload.
        return null;
    }

    /**
     * Builds one option per station, keyed by the station object. The Bundle carries the station
     * under EXTRA_INFO_TAG so the click and display-change handlers can recover it from the
     * marker. Each station's icon is built separately.
     */
    protected HashMap<GalbevioParkingStation, OverlayOptions> getOverlayOptions(final Collection<GalbevioParkingStation> mBikeStations, final DISPLAY_TYPE displayType) {
        HashMap<GalbevioParkingStation, OverlayOptions> optionsHashMap = new HashMap<>();
        // 循环周围的站点， 生成标记点集合
        for (GalbevioParkingStation bikeStation : mBikeStations) {
            Bundle extra = new Bundle();
            extra.putSerializable("EXTRA_INFO_TAG", bikeStation);
            optionsHashMap.put(bikeStation, getOverlayOption(new LatLng(
                    bikeStation.getLocation()[0], bikeStation.getLocation()[1]), buildBitmapDescriptor(displayType), extra));
        }

        return optionsHashMap;

    }


    /**
     * DETAIL uses the depot drawable: the first call uses the decoded bitmap directly, and later
     * calls get an immutable copy of the cached bitmap. NEAT draws a blue circle with diameter
     * bike_neat_icon_width. Any other type returns null.
     */
    public BitmapDescriptor buildBitmapDescriptor(DISPLAY_TYPE displayType) {
        BitmapDescriptor descriptor = null;
        if (displayType.equals(DISPLAY_TYPE.DETAIL)) {
            Bitmap bitmap = null;
            if (busCache == null || busCache.get() == null) {
                bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_depot1);
                busCache = new WeakReference<Bitmap>(bitmap);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            } else {
                bitmap = busCache.get();
                Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            }
        } else if (displayType.equals(DISPLAY_TYPE.NEAT)) {
            int diameter = mHostActivity.getResources().getDimensionPixelOffset(R.dimen.bike_neat_icon_width);
            Bitmap bmp = ViewUtils.drawCircle(blueColor, diameter);
            return BitmapDescriptorFactory.fromBitmap(bmp);

        }
        return descriptor;
    }

    @Override
    public void clear() {
        // Resetting to CLEAN makes the next non-empty draw count as a display-type change.
        displayType = DISPLAY_TYPE.CLEAN;
        mStations.clear();
        mStationsMap.clear();
        mMarkerMap.clear();
        clearOverlays();
        hidePopWindow();

    }

    public DISPLAY_TYPE getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DISPLAY_TYPE displayType) {
        this.displayType = displayType;
    }


    /**
     * Skips input that GalbevioUtils.isEmpty reports as empty; otherwise it updates each station
     * in turn.
     */
    public void updateOverlays(Collection<GalbevioParkingStation> stations) {
        if (!GalbevioUtils.isEmpty(stations)) {
            for (GalbevioParkingStation station : stations) {
                updateOverlays(station);
            }
        }
    }


    /**
     * A station without real-time data is only logged, leaving the cache and marker as they were.
     * An open popup for it is still refreshed.
     */
    public void updateOverlays(GalbevioParkingStation station) {

        if (station == null) {
            return;
        }

        if (station.getRt_data() == null) {
            Timber.e(station.getName() + " has no real-time station");
        }
        //单点更新
        if (station.getRt_data() != null) {

            Marker overlay = mMarkerMap.get(station.getUniqueKey());
            // The cache is updated before the marker's bundled copy, so a later click merges the
            // newest data through getRTCache.
            updateRTCache(station);
            // The data is copied only when the Bundle holds a GalbevioBikeStation. Otherwise only
            // the cache is updated.
            if (overlay != null && overlay.getExtraInfo() != null && overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG") instanceof GalbevioBikeStation) {
                GalbevioParkingStation cachedStation = (GalbevioParkingStation) (overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG"));
                cachedStation.setRt_data(station.getRt_data());
            }
        }

        // The refresh happens only while the popup is visible and its tagged station equals the
        // incoming one.
        if (mPopupLayout != null && mPopupLayout.getVisibility() == View.VISIBLE) {
            if (station.equals(mPopupLayout.getTag())) {

                GalbevioParkingStation bikeStation = (GalbevioParkingStation) mPopupLayout.getTag();
                // Copies onto the tagged object, so a later tap on the popup checks the new counts
                // before opening the detail screen.
                bikeStation.setRt_data(station.getRt_data());
                bikeStation.setLoadingStatus(station.getLoadingStatus());
                mPopupText.setText(station.getName());
                mPopupSubText.setText(getPopupMessage(station));

            }
        }

    }

    /**
     * Picks the subtitle in three ways: LOAD_FAILED shows the no-data text; LOADED with real-time
     * data shows available and total counts; anything else shows the loading text. Example:
     * available 3 and total null gives "3" and "-".
     */
    private String getPopupMessage(GalbevioParkingStation station) {
        String popMsg;
        if (station.getLoadingStatus() == LoadingStatus.LOAD_FAILED) {
            popMsg = mHostActivity.getString(R.string.no_realtime_data);
        } else if (station.getLoadingStatus() == LoadingStatus.LOADED && station.getRt_data() != null) {


            Number available = station.getRt_data().getAvailable();
            String avaStr = available == null ? "-" : String.valueOf(available.intValue());
            Number total = station.getRt_data().getTotal();
            String totStr = total == null ? "-" : String.valueOf(total.intValue());
            popMsg = mHostActivity.getString(R.string.parking_overlay_popup_msg,

                    avaStr, totStr);
        } else {
            popMsg = mHostActivity.getString(R.string.loading___);
        }
        return popMsg;
    }


    /**
     * Looks up the cached entry by unique key; a null station or an unknown key gives null.
     */
    public GalbevioParkingStation getRTCache(GalbevioParkingStation station) {
        GalbevioParkingStation stationCache = null;
        if (station != null) {
            stationCache = mStationsMap.get(station.getUniqueKey());
        }
        return stationCache;
    }

    /**
     * 使用该方法直接更新缓存里的RT数据
     *
     * @param stationNew
     */
    public void updateRTCache(GalbevioParkingStation stationNew) {
        // A null argument is ignored. This is the write path that onParkingMarkerClick reads back
        // through getRTCache.
        if (stationNew != null) {

            GalbevioParkingStation cached = mStationsMap.get(stationNew.getUniqueKey());
            // 如果原来的缓存中没记录或者没有实时数据，则更新
            if (cached == null || cached.getRt_data() == null) {
                mStationsMap.put(stationNew.getUniqueKey(), stationNew);
            } else {
                // 如果新的数据没实时数据，而缓存里的却有， 则不更新
                if (stationNew.getRt_data() == null && cached.getRt_data() != null) {
                    return;
                }
                // 其他情况则用新的替换缓存
                mStationsMap.put(stationNew.getUniqueKey(), stationNew);
            }
        }
    }

}
