/*
 * Builds the Baidu map overlays for one bus line: a marker for each station and a polyline through
 * the line's route steps, all in mTintColor. setData stores the line and the connecting line; the
 * base class drawOverlays then calls getOverlayOptions, which turns that data into marker and
 * polyline options. When a line has more than two stations, its first and last stations get start
 * and end icons. The station whose idx matches the connecting line's station index gets an
 * inflated highlight view. onBusStationClick reads the same station list to show a stop-name popup
 * and move the map to that stop, and hidePopWindow closes the popup.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LineDetailLineOverlayManager extends NinjaOverlayManager {


    /**
     * Set by onBusStationClick and reset to null by hidePopWindow, so it is non-null only while
     * this manager's popup is showing.
     */
    InfoWindow mInfoWindow;
    /**
     * These package-private fields hide the protected mPopupLayout and mPopupText declared in
     * NinjaOverlayManager, so code in this class reads and writes its own copies.
     */
    View mPopupLayout;
    TextView mPopupText;
    /**
     * Colours the plain station circles, the highlighted station's icon filter and the route
     * polyline.
     */
    int mTintColor;
    private WeakReference<Bitmap> busCache;

    {
        // Instance initializers run before the constructor body, so this resource colour is only a
        // default that the public constructor replaces with its tintColor argument.
        mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_station_tint_color);
    }

    private LineDetailLineOverlayManager(MapView mapView, MapActivity pluginView) {
        super(mapView, pluginView);
    }

    public LineDetailLineOverlayManager(MapView mapView, MapActivity pluginView, int tintColor) {
        super(mapView, pluginView);
        this.mTintColor = tintColor;
    }


    /**
     * Returns null because getOverlayOptions builds a separate icon for each station instead of
     * sharing one descriptor.
     */
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    private BusLineInfo mBusLineInfo = null;
    private ConnectingLine currentLine = null;

    /**
     * Nothing is redrawn here; the new data appears only when drawOverlays runs again.
     */
    public void setData(BusLineInfo result, ConnectingLine currentLine) {

        mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {

        List<OverlayOptions> overlayOptions = null;

        //noinspection ConstantConditions
        if (mBusLineInfo == null || mBusLineInfo.getStation_list() == null) {
            // A null result tells NinjaOverlayManager.drawOverlays that there is nothing to add.
            return overlayOptions;
        }

        overlayOptions = new ArrayList<>();
        List<BusLineInfo.Station> stations = getStationList();

        if (stations == null || stations.size() == 0) {
            // With no stations, an empty list is returned before the route step, so no polyline is
            // drawn even if steps exist.
            return overlayOptions;
        }

        //create station marker
        int i = 0;
        for (BusLineInfo.Station station : stations) {

            // The start, end and highlight icons apply only above two stations. With five
            // stations, i=0 gets the start icon, i=4 gets the end icon, and only i=1..3 are
            // compared with the connecting line's index. With one or two stations, every station
            // gets the plain circle.
            if (stations.size() > 2) {
                if (i == 0) {
                    overlayOptions.add(buildFirstStationOverlayOption(new LatLng(station.getLatitude(), station.getLongitude())));
                    i++;
                    continue;
                } else if (i == stations.size() - 1) {
                    overlayOptions.add(buildLastStationOverlayOption(new LatLng(station.getLatitude(), station.getLongitude())));
                    i++;
                    continue;
                } else if (station.idx == currentLine.getStation_index()) {
                    overlayOptions.add(buildCurrentStationOverlayOption(new LatLng(station.getLatitude(), station.getLongitude())));
                    i++;
                    continue;
                }
            }

            // Draws a new double-circle bitmap for every plain station.
            Bitmap tintBmp = ViewUtils.getInstance().drawDoubleCircle(mTintColor, true);
            // The shared helper places a marker centred on the station at zIndex 12.
            overlayOptions.add(getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(tintBmp)));
            i++;
        }

        //build route lines
        {
            // Points keep the order of the step list, so the polyline follows the route in that
            // order.
            List<LatLng> points = new ArrayList<>();
            List<BusLineInfo.Step> routes = getRouteList();
            for (BusLineInfo.Step step : routes) {
                points.add(new LatLng(step.latitude, step.longitude));
            }
            // The polyline sits at zIndex 0, below the markers at 12, and is added only when there
            // is at least one step.
            if (points.size() > 0)
                overlayOptions.add(new PolylineOptions().width(10).color(mTintColor).zIndex(0).points(points));
        }
        return overlayOptions;
    }

    /**
     * Decodes the start icon at full size (inSampleSize 1) and scales it to 75 percent. For
     * example, a 40×60 bitmap becomes 30×45 after the int casts.
     */
    private OverlayOptions buildFirstStationOverlayOption(LatLng stationLocation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(),
                R.drawable.icon_starting_point, options);

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), true);

        BusLineInfo.Station firstStation = mBusLineInfo.getStation_list().get(0);
        BusLineInfo.Station lastStation = mBusLineInfo.getStation_list().get(mBusLineInfo.getStation_list().size() - 1);

        OverlayOptions option = new MarkerOptions()
                .position(stationLocation)
                .zIndex(12)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        return option;
    }

    /**
     * Builds the end icon the same way: decoded at full size, then scaled to 75 percent.
     */
    private OverlayOptions buildLastStationOverlayOption(LatLng stationLocation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(),
                R.drawable.icon_end_point, options);

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), true);

        OverlayOptions option = new MarkerOptions()
                .position(stationLocation)
                .zIndex(12)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        return option;
    }

    /**
     * Inflates the highlight layout with attachToRoot false, so mMapView only supplies layout
     * parameters. It then tints the foreground ImageView, and fromView renders the whole view into
     * the marker icon.
     */
    private OverlayOptions buildCurrentStationOverlayOption(LatLng stationLocation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        View view = LayoutInflater.from(mHostActivity).inflate(R.layout.line_detail_recent_icon_in_map, mMapView, false);
        ImageView iv = (ImageView) view.findViewById(R.id.recent_icon_fore);
        iv.setColorFilter(mTintColor);

        OverlayOptions option = new MarkerOptions()
                .position(stationLocation)
                .zIndex(12)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(view));

        return option;
    }

    private List<BusLineInfo.Step> getRouteList() {
        return mBusLineInfo.getStep_list();
    }

    /**
     * pos indexes the station list directly. The popup view is inflated once and reused by later
     * clicks.
     */
    public boolean onBusStationClick(int pos) {

        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }

        // A pos at or past the list size is logged and rejected before get() is called.
        if (getStationList() == null || pos >= getStationList().size()) {
            Timber.e("error station click");
            return false;
        }

        BusLineInfo.Station target = getStationList().get(pos);
        if (target == null) {
            Timber.e("error station clicked, index:" + pos);
            return false;
        }

        mPopupText.setText(target.stop_name);

        // The one reused popup view is moved to the clicked station by each new InfoWindow.
        mInfoWindow = new InfoWindow(mPopupLayout, new LatLng(target.latitude, target.longitude), -13);
        mBaiduMap.showInfoWindow(mInfoWindow);


        LatLng ll = new LatLng(target.latitude, target.longitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // An exception from the animation is caught and printed, so the info window stays shown
        // even if the map does not move.
        try {
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including success.
        return false;
    }

    private List<BusLineInfo.Station> getStationList() {
        return mBusLineInfo.getStation_list();
    }

    /**
     * Hides only when this manager opened a window. The base version calls hideInfoWindow
     * unconditionally.
     */
    @Override
    public void hidePopWindow() {
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    /**
     * Only overlays built after this call use the new colour. Existing markers keep the old colour
     * until drawOverlays runs again.
     */
    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
    }
}
