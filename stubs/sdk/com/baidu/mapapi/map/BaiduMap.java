// Stand-in for the Baidu map SDK's BaiduMap (a renderer): keeps the overlays, the info window and the map status,
// fires the status callbacks synchronously when the status changes, and offers tests performMarkerClick/performMapClick.
package com.baidu.mapapi.map;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Projects with a flat approximation around the target, one pixel spanning 2^(18 - zoom) metres,
 * instead of the SDK's engine. Overlays sit in a list, the info window is added as a child view of
 * MapView, and every status change completes at once.
 */
public class BaiduMap {
    private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Declares no method, unlike the SDK's interface with onPolylineClick, so nothing here ever
     * reports a polyline click.
     */
    public interface OnPolylineClickListener {
    }

    final MapView view;
    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile LatLng target = new LatLng(31.2365, 121.4800);
    private volatile float zoom = 12;
    private InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerListener;
    private float lastX, lastY;
    private boolean dragging;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public MapStatus getMapStatus() {
        LatLng t = target;
        float z = zoom;
        double mpp = metresPerPixel(z);
        double halfLat = height() * mpp / 2 / METRES_PER_DEGREE;
        double halfLng = width() * mpp / 2 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)));
        LatLngBounds bound = new LatLngBounds.Builder().include(new LatLng(t.latitude + halfLat, t.longitude + halfLng))
                .include(new LatLng(t.latitude - halfLat, t.longitude - halfLng)).build();
        return new MapStatus(t, z, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * Jumps at once like setMapStatus, with no animation, and reports onMapStatusChange a single
     * time between start and finish.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    // test hooks: a renderer cannot be touched, so tests read the overlays and deliver taps here
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public boolean performMarkerClick(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    private void apply(MapStatusUpdate update) {
        if (update.bounds == null && update.status == null) {
            return;
        }
        LatLng t = target;
        float z = zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            t = b.getCenter();
            double latMetres = (b.northeast.latitude - b.southwest.latitude) * METRES_PER_DEGREE;
            double lngMetres = (b.northeast.longitude - b.southwest.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude));
            // Fits the bounds into 80% of the view with this stub's own formula, so the zoom may
            // differ from the SDK's. For example, 0.01° of latitude is about 1112 m; on a
            // 1000-pixel-tall view that gives about 1.39 m per pixel, so zoom is about 17.5 when
            // latitude dominates.
            double mpp = Math.max(latMetres / (height() * 0.8), lngMetres / (width() * 0.8));
            z = mpp > 0 ? (float) (18 - Math.log(mpp) / Math.log(2)) : 21;
        } else {
            MapStatus s = update.status;
            t = s.target != null ? s.target : t;
            z = Float.isNaN(s.zoom) ? z : s.zoom;
        }
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        target = t;
        zoom = Math.max(3, Math.min(21, z));
        changed();
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private void changed() {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
                view.invalidate();
            }
        });
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    // a drag pans the map (status callbacks), a tap goes to the marker under it or to onMapClick
    void onTouch(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouch(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - lastX, dy = e.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < 8) {
                    break;
                }
                if (!dragging && statusListener != null) {
                    statusListener.onMapStatusChangeStart(getMapStatus());
                }
                dragging = true;
                lastX = e.getX();
                lastY = e.getY();
                LatLng c = fromScreen(width() / 2f - dx, height() / 2f - dy);
                target = c;
                changed();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (statusListener != null) {
                        statusListener.onMapStatusChangeFinish(getMapStatus());
                    }
                } else {
                    tap(e.getX(), e.getY());
                }
                break;
            default:
                break;
        }
    }

    private void tap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker) {
                float[] r = iconRect((Marker) o);
                if (r != null && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
                    performMarkerClick((Marker) o);
                    return;
                }
            }
        }
        performMapClick(fromScreen(x, y));
    }

    // left, top, right, bottom of a marker's icon on screen; null without an icon
    float[] iconRect(Marker m) {
        android.graphics.Bitmap b = m.icon == null ? null : m.icon.getBitmap(view.getContext());
        if (b == null || m.getPosition() == null) {
            return null;
        }
        MarkerOptions mo = (MarkerOptions) m.options;
        float[] p = toScreen(m.getPosition());
        float left = p[0] - mo.anchorX * b.getWidth(), top = p[1] - mo.anchorY * b.getHeight();
        return new float[]{left, top, left + b.getWidth(), top + b.getHeight()};
    }

    float[] toScreen(LatLng p) {
        LatLng t = target;
        double mpp = metresPerPixel(zoom);
        double x = (p.longitude - t.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)) / mpp;
        double y = (p.latitude - t.latitude) * METRES_PER_DEGREE / mpp;
        return new float[]{(float) (width() / 2.0 + x), (float) (height() / 2.0 - y)};
    }

    LatLng fromScreen(float x, float y) {
        LatLng t = target;
        double mpp = metresPerPixel(zoom);
        double lat = t.latitude - (y - height() / 2.0) * mpp / METRES_PER_DEGREE;
        double lng = t.longitude + (x - width() / 2.0) * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)));
        return new LatLng(lat, lng);
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    private static double metresPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    // the view's size, or the screen's while the view has none yet
    private int width() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : Math.max(1, dm.widthPixels);
    }

    private int height() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : Math.max(1, dm.heightPixels);
    }
}
