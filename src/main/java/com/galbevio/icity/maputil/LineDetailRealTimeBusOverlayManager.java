/*
 * Places one marker for each real-time bus that has a location and shows a popup with bus details
 * when a marker is clicked. drawOverlays stores the buses, line and connecting line, then calls
 * the base drawOverlays, which asks getOverlayOptions for markers. Each marker icon comes from
 * buildBitmapDescriptor, which renders a tinted layout once and afterwards copies the bitmap
 * cached behind a weak reference. Click positions count only buses with a location, in the same
 * order getOverlayOptions adds markers.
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

public class LineDetailRealTimeBusOverlayManager extends NinjaOverlayManager {
    /**
     * Set by onRealTimeBusClick and reset to null by hidePopWindow.
     */
    InfoWindow mInfoWindow;
    int mTintColor;
    /**
     * Both getOverlayOptions and onRealTimeBusClick iterate this list directly, so setData or
     * drawOverlays must run first.
     */
    private List<RealTimeBus> mBuses;
    private BusLineInfo mBusLineInfo;
    private ConnectingLine currentLine;
    /**
     * Held weakly so the garbage collector may reclaim the rendered icon. When it is gone,
     * buildBitmapDescriptor renders the layout again.
     */
    private WeakReference<Bitmap> busCache;

    {
        // Default tint only; the public constructor chains to the private one and then overrides
        // it with its argument.
        mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_real_time_bus_tint_color);
    }

    private LineDetailRealTimeBusOverlayManager(MapView mapView, MapActivity pluginView) {
        super(mapView, pluginView);
    }

    public LineDetailRealTimeBusOverlayManager(MapView mapView, MapActivity pluginView, int tintColor) {
        this(mapView, pluginView);
        this.mTintColor = tintColor;
    }

    private static final boolean SHOW_STATION_IN_STEP_LIST = false;

    /**
     * pos is the index of the clicked marker; markers are drawn only for buses with a location.
     */
    public boolean onRealTimeBusClick(int pos) {
        // These are the protected popup fields inherited from NinjaOverlayManager. They are
        // inflated lazily on the first click.
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }

        RealTimeBus target = null;
        for (RealTimeBus bus : mBuses) {
            // pos drops by one for each located bus, and buses without a location are skipped
            // before any decrement. For [A located, B none, C located] and pos 1, A brings pos to
            // 0, B is skipped, and C matches.
            if (bus.getLocation() != null && pos-- == 0) {
                target = bus;
                break;
            }
        }
        if (target == null) {
            // pos is logged after the decrements. For example, pos 5 with two located buses logs
            // 3.
            Timber.e("error station clicked, index:" + pos);
            return false;
        }

        // Fills the placeholders in order: plate, the connecting line's station name, stop
        // distance and display time.
        String popMsg = String.format("车牌[%s]\n距离[%s][%s]站,预计[%s]分钟",
                target.getPlate(), currentLine.getStation().getName(), target.getStopdis(), target.getDisplayTime());
        mPopupText.setText(popMsg);

        LatLng ll = target.getLocation().toLatLng();
        mInfoWindow = new InfoWindow(mPopupLayout, ll, -31);
        mBaiduMap.showInfoWindow(mInfoWindow);

        MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

        // Returns false whenever it finishes, including when it shows the popup.
        return false;
    }

    /**
     * Only stores the references; drawOverlays is what redraws.
     */
    public void setData(List<RealTimeBus> cars, BusLineInfo result, ConnectingLine currentLine) {
        mBuses = cars;
        mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    public void drawOverlays(List<RealTimeBus> buses, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        setData(buses, busLineInfo, currentLine);
        super.drawOverlays();
    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {

        BitmapDescriptor descriptor;

        if (busCache != null && busCache.get() != null) {
            Bitmap bitmap = busCache.get();
            // Each marker gets its own immutable copy, so the cached original is never handed to
            // the map SDK.
            Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        } else {
            // The layout's first child must be a CircleImageView, or the cast below throws
            // ClassCastException. The MULTIPLY filter blends mTintColor into that image.
            ViewGroup view = (ViewGroup) LayoutInflater.from(mHostActivity).inflate(R.layout.galbevio_realtime_bus_descriptor, mMapView, false);
            ColorFilter cf = new PorterDuffColorFilter(mTintColor, PorterDuff.Mode.MULTIPLY);
            CircleImageView civ = (CircleImageView) view.getChildAt(0);
            civ.setColorFilter(cf);
            Bitmap bitmapNew = ViewUtils.loadBitmapFromView(view);
            busCache = new WeakReference<>(bitmapNew);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        }

        return descriptor;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        for (RealTimeBus bus : mBuses) {
            if (bus.getLocation() != null) {
                options.add(getOverlayOption(bus.getLocation().toLatLng(), buildBitmapDescriptor()));
            }
        }
        return options;
    }

    @Override
    public void hidePopWindow() {
        // Hides the map's info window only when this manager's popup is recorded as open.
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    /**
     * Takes effect only when buildBitmapDescriptor renders again. While busCache still holds a
     * bitmap, copies keep the old colour.
     */
    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
    }
}
