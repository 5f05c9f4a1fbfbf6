/*
 * Draws one bus line on a Baidu map, with each station as a tinted double-circle marker and the
 * route steps as a single polyline. Tapping a station shows a popup with its name and centres the
 * map on it. setData must supply the line info first, because getOverlayOptions, onBusStationClick
 * and the list helpers all read it. hidePopWindow closes the popup that a click opened.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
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

/**
 * @file BusLineOverlayManager.java
 * @brief 公交线路Overlay管理
 * @description 负责和绘制,管理该模式下的Overlay信息
 */
public class BusLineOverlayManager extends NinjaOverlayManager {

    /**
     * Null until setData runs, and getStationList and getRouteList dereference it without a check.
     */
    private BusLineInfo mBusLineInfo = null;
    private ConnectingLine currentLine = null;
    private WeakReference<Bitmap> busCache;

    public BusLineOverlayManager(MapView v, MapActivity hostActivity) {
        super(v, hostActivity);
    }

    /**
     * Returns null, because each station gets its own bitmap inside getOverlayOptions instead.
     */
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    public void setData(BusLineInfo result, ConnectingLine currentLine) {
        this.mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Stays null, rather than an empty list, when no line info or station list has been set.
        List<OverlayOptions> overlayOptionses = null;
        if (null != mBusLineInfo && null != mBusLineInfo.getStation_list()) {
            overlayOptionses = new ArrayList<OverlayOptions>();

            //创建BitmapDescriptor
            List<BusLineInfo.Station> stations = getStationList();
            int tintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_station_tint_color);
            for (BusLineInfo.Station station : stations) {
                // A new bitmap is drawn for each station, so five stations produce five bitmaps.
                final Bitmap bmp = ViewUtils.drawDoubleCircle(tintColor, true);
                OverlayOptions option = getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(bmp));

                // Station markers are added in station-list order, ahead of the polyline.
                overlayOptionses.add(option);
            }

            //创建线路option

            tintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_step_tint_color);
            OverlayOptions mPolyline;
            List<LatLng> points = new ArrayList<LatLng>();
            List<BusLineInfo.Step> routes = getRouteList();
            for (BusLineInfo.Step step : routes) {
                points.add(new LatLng(step.latitude, step.longitude));
            }

            // With no steps, no polyline is added and the result holds only the station markers.
            if (points.size() > 0) {
                // Width 10 uses the line-step tint, which is distinct from the station tint, and
                // zIndex 0 sets the polyline's drawing layer.
                mPolyline = new PolylineOptions().width(10).color(tintColor).zIndex(0).points(points);
                overlayOptionses.add(mPolyline);
            }
        }
        return overlayOptionses;
    }

    private List<BusLineInfo.Step> getRouteList() {
        return mBusLineInfo.getStep_list();
    }

    /**
     * The popup views are inflated on the first click and then reused for later clicks.
     */
    View mPopupLayout;
    TextView mPopupText;
    InfoWindow mInfoWindow;
    public boolean onBusStationClick(int index) {
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map,null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }
        // An index past the end of the list is only logged, and no popup is shown.
        if (getStationList() == null || index >= getStationList().size()) {
            Timber.e("error station click");
        } else {
            BusLineInfo.Station s = getStationList().get(index);

            // A null station is logged and the click is ignored.
            if (s == null) {
                Timber.e("error station clicked, index:" + index);
                return false;
            }

            //得到点击模块的坐标
            mPopupText.setText(s.stop_name);
            // The last argument is the popup's vertical pixel offset from the station's point.
            mInfoWindow = new InfoWindow(mPopupLayout, new LatLng(s.latitude, s.longitude), -13);
            mBaiduMap.showInfoWindow(mInfoWindow);

            // Animating the map status to this target centres the view on the tapped station.
            LatLng ll = new LatLng(s.latitude, s.longitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
        // Returns false on every path, including after a popup is shown.
        return false;
    }

    private List<BusLineInfo.Station> getStationList() {
        return mBusLineInfo.getStation_list();
    }

    @Override
    public void hidePopWindow() {
        // Clears the reference so a second call does nothing until another popup is shown.
        if (null != mInfoWindow) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }
}
