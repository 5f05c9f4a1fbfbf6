/*
 * Draws bike-station markers on a Baidu map for a HomePageActivity and keeps one marker per
 * station unique key. drawOverlays first removes markers outside the visible bounds and re-icons
 * the remaining ones if the host's display type changed. It then adds markers only for stations
 * that have none yet. mStationsMap holds the newest real-time copy of each station and is fed by
 * drawing and by updateOverlays. In DETAIL mode, a marker click merges that cached data into the
 * marker's station and shows a popup. The popup opens a dialog that leads either to station
 * details or to route planning.
 */
package com.galbevio.icity.maputil;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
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
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.ui.BikeDetailActivity;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.ui.RoutePlanActivity;
import com.galbevio.icity.util.Toaster;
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

public class BikeStationOverlayManager extends NinjaOverlayManager{

    /**
     * Last collection passed to setData, replaced wholesale each time; the no-argument
     * drawOverlays redraws from it.
     */
    private ArrayList<GalbevioBikeStation> mStations = new ArrayList<>();

    /**
     * Real-time cache keyed by getUniqueKey, filled by updateRTCache. It can hold stations without
     * a marker, because updateOverlays caches any station that has real-time data. Entries leave
     * only through removeCache or clear.
     */
    private
    HashMap<String,GalbevioBikeStation>
    mStationsMap = new LinkedHashMap<>();

    /**
     * Unique key to the marker drawn for that station. A key present here means the station counts
     * as drawn, and drawOverlays will not add it again.
     */
    private HashMap<String, Marker> mMarkerMap = new LinkedHashMap<>();

    /**
     * Display type the current markers were drawn with. It starts as CLEAN and clear() resets it
     * to CLEAN, so drawOverlays compares it with the host's current type to decide whether
     * existing icons need rebuilding.
     */
    private
    MapActivity.DISPLAY_TYPE displayType
            = MapActivity.DISPLAY_TYPE.CLEAN;

    /**
     * Resolved once, when the manager is constructed; used as the fill of the NEAT circle icons.
     */
    int orangeColor = BootstrapApplication.getInstance().getResources()
            .getColor(R.color.hezai_orange);
    /**
     * Weak reference to the decoded DETAIL icon, so later calls can reuse it while it has not been
     * collected.
     */
    private WeakReference<Bitmap> busCache;

    /**
     * The host activity supplies resources, dialogs, the last location, the city name and the
     * current display type.
     */
    public BikeStationOverlayManager(MapView startMapView, HomePageActivity context) {
        super(startMapView,context);
        mHostActivity = context;
    }

    final HomePageActivity mHostActivity;

    /**
     * Returns true only after showing a popup. That needs all of the following: display type
     * DETAIL, a non-empty cache, a marker tracked in mMarkerMap, and a station in the marker's
     * extras that equals some cached station. Every other case returns false so the caller can
     * handle the click itself.
     */
    public boolean onBikeMarkerClick(Marker marker) {
        if (getDisplayType() != MapActivity.DISPLAY_TYPE.DETAIL) {
            return false;
        }

        if (!mStationsMap.isEmpty()) {
            if (marker.getExtraInfo() != null) {
                if (mMarkerMap.containsValue(marker)) {
                    // containsValue scans every cached station using equals, so the marker's
                    // station matches even when it is a different instance from the cached one.
                    if (mStationsMap.containsValue(
                            marker.getExtraInfo().getSerializable("EXTRA_INFO_TAG"))) {
                        final GalbevioBikeStation station = (GalbevioBikeStation) marker.getExtraInfo()
                                .getSerializable("EXTRA_INFO_TAG");
                        // The marker's bundled station may be older than the cache. updateOverlays
                        // copies only real-time data into it, never loading status, so both are
                        // merged here before the message is built.
                        GalbevioBikeStation rtCache = getRTCache(station);
                        if (rtCache != null) {
                            station.setLoadingStatus(rtCache.getLoadingStatus());
                            station.setRt_data(rtCache.getRt_data());
                        }
                        // A new layout is inflated on every click. mPopupLayout and its two text
                        // views are shared with updateOverlays, which rewrites them while the
                        // popup is visible.
                        mPopupLayout =
                                LayoutInflater.from(mHostActivity)
                                        .inflate(R.layout.popup_window_in_map_subtitle, null);
                        mPopupText = (TextView) mPopupLayout.findViewById(R.id.title_text);
                        mPopupSubText = (TextView) mPopupLayout.findViewById(R.id.subtitle_text);

                        // The tag carries the station so that the click listener and
                        // updateOverlays can tell which station the popup shows.
                        mPopupLayout.setTag(station);

                        mPopupLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag() instanceof GalbevioBikeStation) {
                                    GalbevioBikeStation st = (GalbevioBikeStation) view.getTag();
                                    AlertDialog dialog = buildBikeDialog(st);
                                    dialog.show();
                                }
                            }
                        });

                        String popMsg = getPopupMessage(station);

                        LatLng ll = new LatLng(station.getLocation()[0], station.getLocation()[1]);
                        // Passed to InfoWindow as the vertical offset of the popup from the
                        // station position.
                        int deltaY = -36;
                        InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
                        mBaiduMap.showInfoWindow(mInfoWindow);

                        // The texts are set after the window is shown, on the same view instances
                        // it displays.
                        mPopupText.setText(station.getName());
                        mPopupSubText.setText(popMsg);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a two-item dialog. Item 0 opens BikeDetailActivity with the station. Item 1 builds a
     * route from the user's last location to the station. Any exception in the click handler is
     * printed rather than thrown.
     */
    private
    AlertDialog buildBikeDialog(final GalbevioBikeStation station) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity);
        String[] details = {mHostActivity.getString(R.string.view_detail),
                            mHostActivity.getString(R.string.go_to_there)};
        builder.setItems(details, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (which == 0) {
                        new GalbevioBikeStation.GalbevioBikeRealTimeData();
                        Intent intent = new Intent(mHostActivity,BikeDetailActivity.class);
                        intent.putExtra("BIKE_STATION_TAG",station);
                        mHostActivity.startActivity(intent);
                    }else {
                            // Without a known location there is no route start, so the user is
                            // asked to wait and nothing is launched.
                            BDLocation myLastLocation = mHostActivity.getMyLastLocation();
                            if (myLastLocation == null) {
                                Toaster.showShort(mHostActivity, R.string.plz_wait_for_locating_finish);
                            }else {
                                // The start point is the user's last location under the "my
                                // location" label, and the end point is the station. Both use the
                                // host's lastCityName.
                                GalbevioPOI startPOI = new GalbevioPOI();
                                GalbevioPOI endPOI = new GalbevioPOI();

                                String cityName = mHostActivity.lastCityName;
                                startPOI.setCityName(cityName);
                                endPOI.setCityName(cityName);
                                startPOI.setPointName(mHostActivity.getResources()
                                        .getString(R.string.my_location));
                                endPOI.setPointName(station.getName());
                                startPOI.setLocation(new
                                        com.galbevio.icity.core.Location(myLastLocation
                                                .getLatitude(),myLastLocation.getLongitude()));

                                endPOI.setLocation(new
                                        com.galbevio.icity.core.Location(station.getLocation()[0]
                                        , station.getLocation()[1]));
                                Intent i = new Intent(mHostActivity,RoutePlanActivity.class);

                                // The route screen receives the city name, last location, UI mode,
                                // both points, and the map centre when there is one.
                                i.putExtra("LAST_CITY_NAME_TAG"

                                        , cityName);

                                i.putExtra("LAST_CITY_TAG",
                                        mHostActivity.getMyLastLocation());
                                i.putExtra("UI_MODE_TAG",
                                        mHostActivity.uiMode);
                                if (startPOI != null) {
                                    i.putExtra("START_LOCATION_TAG", startPOI);
                                }
                                if (endPOI != null) {
                                    i.putExtra("END_LOCATION_TAG", endPOI);
                                }

                                LatLng initLocation = mHostActivity.getCenterPointOfMap();
                                if (initLocation != null) {
                                    i.putExtra("INIT_LOCATION_TAG",initLocation);
                                }
                                // The request code 1009 lets the host's onActivityResult recognise
                                // the reply from the route screen.
                                mHostActivity.startActivityForResult(i,1009);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Chooses among three messages. LOAD_FAILED gives the no-data text. LOADED with real-time data
     * formats the bike and dock counts, using "-" for either count that is null; for example,
     * bikes "5" and docks null format as "5" and "-". Any other state, including LOADED without
     * data, gives the loading text.
     */
    private String getPopupMessage(GalbevioBikeStation station) {
        String popMsg;
        if (station.getLoadingStatus() == LoadingStatus.LOAD_FAILED) {
            popMsg = mHostActivity.getString(R.string.no_realtime_data);
        } else if (station.getLoadingStatus() == LoadingStatus.LOADED
                && station.getRt_data() != null) {
            String bikesNum = station.getRt_data().getBikes();
            if (bikesNum == null) bikesNum = "-";
            String docksNum = station.getRt_data().getDocks();
            if (docksNum == null) docksNum = "-";
            popMsg = mHostActivity.getString(R.string.bike_realtime_info, bikesNum, docksNum);
        } else {
            popMsg = mHostActivity.getString(R.string.loading___);
        }
        return popMsg;
    }

    /**
     * Superseded by the overload that takes stations and a display type; this one returns null.
     */
    @Deprecated
    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        return null;
    }

    /**
     * Copies the elements, so drawOverlays can later remove items from the caller's collection
     * without changing mStations.
     */
    public
    void setData(Collection<GalbevioBikeStation> stations) {
        mStations.clear();
        mStations.addAll(stations);
    }

    /**
     * A copy is passed because drawOverlays(Collection) calls setData, which clears mStations.
     * Passing mStations itself would empty it before addAll, and drawing would then remove items
     * from it.
     */
    @Deprecated
    @Override
    public void drawOverlays() {
        drawOverlays(new ArrayList<>(mStations));
    }

    /**
     * Mutates the argument: its iterator must support remove, because already-drawn stations are
     * taken out of it. An empty collection clears every marker and both caches. Without a map only
     * the data is stored. Out-of-range markers are removed before the already-drawn filter, so
     * stations whose markers were just dropped get new markers in this pass.
     */
    public
    void drawOverlays(Collection<GalbevioBikeStation> bikeStations) {
        setData(bikeStations);
        if (mBaiduMap != null) {
            if (bikeStations.isEmpty()) {
                clear();
            } else {
                clearOverlaysOutRange();
                MapActivity.DISPLAY_TYPE displayTypeNow =
                        mHostActivity.getDisplayTypeNow();
                // On a type change, existing markers get new icons; new markers get the new type's
                // icon through getOverlayOptions either way.
                if (!getDisplayType().equals(displayTypeNow)) {
                    setDisplayType(displayTypeNow);
                    notifyDisplayTypeChange(displayTypeNow);
                }else {
                    setDisplayType(displayTypeNow);
                }
                Iterator<GalbevioBikeStation> bikeItr = bikeStations.iterator();
                while (bikeItr.hasNext()) {
                    GalbevioBikeStation bikeStationData = bikeItr.next();
                    // Removal goes through the caller's own collection, so stations that already
                    // have a marker in mMarkerMap are dropped from it; only stations not yet drawn
                    // get a new marker. mStations is unaffected because setData copied the elements first.
                    if (mMarkerMap.containsKey(bikeStationData.getUniqueKey())) {
                        bikeItr.remove();
                    }
                }

                HashMap<GalbevioBikeStation, OverlayOptions>
                overlayOptionsToAdd = getOverlayOptions(bikeStations, displayTypeNow);

                if (overlayOptionsToAdd != null) {
                    // mOverlayOptionList holds only this batch and is emptied once the batch has
                    // been drawn.
                    mOverlayOptionList.addAll(overlayOptionsToAdd.values());
                }

                for (GalbevioBikeStation station : overlayOptionsToAdd.keySet()) {
                    Overlay overlay = mBaiduMap.addOverlay(overlayOptionsToAdd.get(station));
                    // Only Marker overlays are recorded. Any other overlay stays on the map but is
                    // not tracked by key.
                    if (overlay instanceof Marker) {
                        mOverlayList.add((Marker) overlay);
                        // Recording the station and its marker here marks it as drawn for the next
                        // call and lets a marker click find it.
                        updateRTCache(station);
                        mMarkerMap.put(station.getUniqueKey(), (Marker) overlay);
                    }
                }
                mOverlayOptionList.clear();
            }
        }
    }

    /**
     * old API , plz call {@link #buildBitmapDescriptor(MapActivity.DISPLAY_TYPE)} instead
     */
    @Deprecated
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    /**
     * Builds one option per station, with the station stored under EXTRA_INFO_TAG, which
     * onBikeMarkerClick and updateOverlays read back. Because the result is a HashMap keyed by
     * station, stations that are equal collapse into one entry, and the iteration order is not the
     * input order.
     */
    protected HashMap<GalbevioBikeStation, OverlayOptions>
    getOverlayOptions(Collection<GalbevioBikeStation> mBikeStations,
                      MapActivity.DISPLAY_TYPE displayType) {
        HashMap<GalbevioBikeStation,OverlayOptions>
                optionsHashMap = new HashMap<>();

        for (GalbevioBikeStation bikeStation : mBikeStations) {
            Bundle extra = new Bundle();
            extra.putSerializable("EXTRA_INFO_TAG", bikeStation);
            optionsHashMap.put(bikeStation,
                    getOverlayOption(
                            new LatLng(bikeStation.getLocation()[0], bikeStation.getLocation()[1]),
                            buildBitmapDescriptor(displayType), extra));
        }
        return optionsHashMap;
    }

    /**
     * DETAIL decodes the bike drawable once and keeps it weakly. Later calls, while it is still
     * reachable, hand out an immutable copy for each marker. NEAT draws an orange circle whose
     * size comes from bike_neat_icon_width. Any other type, such as CLEAN, yields null.
     */
    public
    BitmapDescriptor buildBitmapDescriptor(MapActivity.DISPLAY_TYPE displayType) {
        BitmapDescriptor descriptor = null;
        if (displayType.equals(MapActivity.DISPLAY_TYPE.DETAIL)) {
            Bitmap bitmapNew;
            Bitmap bitmap;
            if (busCache != null && busCache.get() != null) {
                bitmap = busCache.get();
                bitmapNew = bitmap.copy(bitmap.getConfig(), false);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            } else {
                bitmapNew = BitmapFactory.decodeResource(
                        mHostActivity.getResources(), R.drawable.icon_map_bike1);
                busCache = new WeakReference<Bitmap>(bitmapNew);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            }
        } else if (displayType.equals(MapActivity.DISPLAY_TYPE.NEAT)){
            int dimensionPixelOffset = mHostActivity.getResources()
                    .getDimensionPixelOffset(R.dimen.bike_neat_icon_width);
            Bitmap bmp = ViewUtils.drawCircle(orangeColor, dimensionPixelOffset);
            descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        return descriptor;
    }

    /**
     * Resets the type to CLEAN and empties the station list, both caches, the drawn overlays and
     * the popup. The next drawOverlays therefore starts from nothing.
     */
    @Override
    public void clear() {
        displayType = MapActivity.DISPLAY_TYPE.CLEAN;
        mStations.clear();
        mStationsMap.clear();
        mMarkerMap.clear();
        clearOverlays();
        hidePopWindow();
    }

    public
    MapActivity.DISPLAY_TYPE getDisplayType() {
        return displayType;
    }

    public
    void setDisplayType(MapActivity.DISPLAY_TYPE displayType) {
        this.displayType = displayType;
    }

    /**
     * Drops off-screen markers, then gives each remaining marker a freshly built icon for the new
     * type, one descriptor per marker.
     */
    private void notifyDisplayTypeChange(MapActivity.DISPLAY_TYPE displayTypeNew) {
        clearOverlaysOutRange();
        Iterator<String> iterator = mMarkerMap.keySet().iterator();
        String key;
        Marker overlay;
        while (iterator.hasNext()) {
            key = iterator.next();
            overlay = mMarkerMap.get(key);
            overlay.setIcon(buildBitmapDescriptor(displayTypeNew));
        }
    }

    /**
     * Keys are collected first and removed after the loop. Removing from mMarkerMap while
     * iterating its keySet would throw ConcurrentModificationException.
     */
    private void clearOverlaysOutRange() {
        if (!mMarkerMap.isEmpty()) {
            Iterator<String> iterator = mMarkerMap.keySet().iterator();
            String key;
            Marker marker;
            ArrayList<String> keysToRemove = new ArrayList<>();
            while (iterator.hasNext()) {
                key = iterator.next();
                marker = mMarkerMap.get(key);
                LatLng position = marker.getPosition();
                // Uses the current map status bounds, so whether a marker counts as in range
                // depends on the camera at the time of the call.
                if (!mBaiduMap.getMapStatus().bound.contains(position)) {
                    keysToRemove.add(key);
                }
            }
            for (String k : keysToRemove) {
                removeCache(k);
            }
        }
    }

    /**
     * Takes the marker off the map and out of mOverlayList, and drops both cache entries for the
     * key. An unknown key does nothing.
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
     * Applies the single-station update to each station, unless GalbevioUtils.isEmpty reports the
     * collection empty.
     */
    public void updateOverlays(Collection<GalbevioBikeStation> stations) {
        if (!GalbevioUtils.isEmpty(stations)) {
            for (GalbevioBikeStation station : stations) {
                updateOverlays(station);
            }
        }
    }

    /**
     * A station with real-time data refreshes the cache and the station bundled in its marker, so
     * a later click shows the data. Separately, if the visible popup shows an equal station, that
     * popup copies the incoming data and status, even when both are null or failed, and its texts
     * are rebuilt.
     */
    public void updateOverlays(GalbevioBikeStation station) {
        if (station != null) {
            if (station.getRt_data() == null) {
                // Only logged; the popup refresh below still runs, so a failed load can switch the
                // popup to the no-data message.
                Timber.e(station.getName() + " has no real-time station");
            }
            if (station.getRt_data() != null) {
                Marker overlay = mMarkerMap.get(station.getUniqueKey());
                updateRTCache(station);

                if (overlay != null && overlay.getExtraInfo() != null) {
                    String tag = "EXTRA_INFO_TAG";
                    if (overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG")
                            instanceof GalbevioBikeStation) {
                        GalbevioBikeStation extra = ((GalbevioBikeStation) overlay.getExtraInfo()
                                .getSerializable(tag));
                        extra.setRt_data(station.getRt_data());
                    }
                }
            }
            if (mPopupLayout != null) {
                if (mPopupLayout.getVisibility() == View.VISIBLE) {
                    // Matching relies on GalbevioBikeStation.equals, since the popup tag and the
                    // incoming station can be different instances.
                    if (station.equals(mPopupLayout.getTag())) {
                        GalbevioBikeStation bikeStation = (GalbevioBikeStation) mPopupLayout.getTag();
                        bikeStation.setRt_data(station.getRt_data());
                        bikeStation.setLoadingStatus(station.getLoadingStatus());
                        mPopupText.setText(station.getName());
                        mPopupSubText.setText(getPopupMessage(station));
                    }
                }
            }
        }
    }

    /**
     * Returns the cached copy with the same unique key, or null for a null station or an unknown
     * key.
     */
    public GalbevioBikeStation getRTCache(GalbevioBikeStation station) {
        GalbevioBikeStation stationCache = null;
        if (station != null) {
            stationCache = mStationsMap.get(station.getUniqueKey());
        }
        return stationCache;
    }

    /**
     * The cached entry is replaced unless the new station lacks real-time data while the cached
     * one has it. Example: cached data {bikes 5} plus new data null keeps the cached entry. Cached
     * data null, or any new data, stores the new station. A null argument is ignored.
     */
    public void updateRTCache(GalbevioBikeStation stationNew) {
        if (stationNew == null) {
            return;
        }
        GalbevioBikeStation cached = mStationsMap.get(stationNew.getUniqueKey());
        if (cached == null || cached.getRt_data() == null) {
            mStationsMap.put(stationNew.getUniqueKey(), stationNew);
        } else {
            // The cached data is already known to be non-null here, so this reduces to whether the
            // new station has no real-time data.
            if (stationNew.getRt_data() == null && cached.getRt_data() != null) {
                // keep the cached real-time data
            } else {
                mStationsMap.put(stationNew.getUniqueKey(), stationNew);
            }
        }
    }

    /**
     * The station must not be null, since its key is read directly. Returns true only when the
     * cache holds an entry for that key and that entry has real-time data.
     */
    public boolean hasRealTimeInfo(GalbevioBikeStation station) {
        GalbevioBikeStation bikeStation = mStationsMap.get(station.getUniqueKey());
        return bikeStation != null && bikeStation.getRt_data() != null;
    }

}
