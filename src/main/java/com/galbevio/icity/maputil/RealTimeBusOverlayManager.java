/*
 * Places one marker per real-time bus at its reported location, and all the markers share a tinted
 * circular icon. Tapping a bus shows its plate, stop distance and estimated minutes, and centres
 * the map on it. drawOverlays stores the buses, line info and current line, then asks the base
 * class to redraw. onRealTimeBusClick and getOverlayOptions read mBuses, so setData or
 * drawOverlays must run first. The icon is rendered once from a layout and held weakly, and a copy
 * is made for each marker while it survives.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RealTimeBusOverlayManager extends NinjaOverlayManager {

    private List<RealTimeBus> mBuses;
    private BusLineInfo mBusLineInfo;
    private ConnectingLine currentLine;

    private static final boolean SHOW_STATION_IN_STEP_LIST = false;
    private WeakReference<Bitmap> busCache;
    /**
     * Resolved once per instance, when the manager is constructed.
     */
    int tintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_real_time_bus_tint_color);

    public RealTimeBusOverlayManager(MapView v, MapActivity hostActivity) {
        super(v, hostActivity);
    }

    InfoWindow mInfoWindow;
    public boolean onRealTimeBusClick(int index) {
        // The inherited popup views are inflated on the first click and then reused.
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map,null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }
        // index must lie within mBuses, or get throws.
        RealTimeBus car = mBuses.get(index);

        if (car == null) {
            Timber.e("error station clicked, index:" + index);
        }

        //得到点击模块的坐标
        String popMsg = String.format("车牌[%s]\n距离[%s][%s]站,预计[%s]分钟",car.getPlate(),currentLine.getStation().getName(),
                car.getStopdis(),car.getDisplayTime());
        mPopupText.setText(popMsg);
        LatLng ll = car.getLocation().toLatLng();
        // The last argument is the popup's vertical pixel offset from the bus position.
        mInfoWindow = new InfoWindow(mPopupLayout, ll, -31);
        mBaiduMap.showInfoWindow(mInfoWindow);

        MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

        // Returns false on every path.
        return false;
    }


    public void setData(List<RealTimeBus> cars, BusLineInfo result, ConnectingLine currentLine) {
        this.mBuses = cars;
        this.mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    /**
     * Stores the new data before redrawing, so getOverlayOptions sees the current buses.
     */
    public void drawOverlays(List<RealTimeBus> cars, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        setData(cars, busLineInfo, currentLine);
        super.drawOverlays();
    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        BitmapDescriptor descriptor;
        // The weak reference can be cleared by garbage collection at any time, so a missing bitmap
        // is rebuilt from the layout.
        if (null == busCache || null == busCache.get()) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mHostActivity).inflate(R.layout.galbevio_realtime_bus_descriptor, mMapView, false);
            // MULTIPLY scales each colour channel of the image by the tint, so white areas take
            // the tint colour.
            ColorFilter cf = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            CircleImageView civ = (CircleImageView) view.getChildAt(0);
            civ.setColorFilter(cf);
            Bitmap bitmapNew = ViewUtils.loadBitmapFromView(view);
            // The freshly rendered bitmap goes straight into this descriptor and is also cached
            // for later calls.
            busCache = new WeakReference<Bitmap>(bitmapNew);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        } else {
            Bitmap bitmap = busCache.get();
            // Later calls hand each marker its own immutable copy instead of the cached bitmap.
            Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        }
        return descriptor;
    }
    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // Each bus produces one marker with its own descriptor, so three buses build three icon
        // bitmaps.
        for (RealTimeBus bus : mBuses) {
            options.add(getOverlayOption(bus.getLocation().toLatLng(),buildBitmapDescriptor()));
        }
        return options;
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
