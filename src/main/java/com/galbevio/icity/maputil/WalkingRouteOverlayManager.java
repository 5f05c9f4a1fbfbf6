/*
 * Builds the overlays for one walking route. setData stores the route, and getOverlayOptions, run
 * through the inherited drawing, merges the waypoints of all steps into one list. From that list
 * it builds start and end markers and a parking_blue polyline beneath them.
 */
package com.galbevio.icity.maputil;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 用于显示一条步行线路的Overlay
 */
public class WalkingRouteOverlayManager extends NinjaOverlayManager {
    /**
     * Null means no overlays are produced.
     */
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        int mTintColor = mHostActivity.getResources().getColor(R.color.parking_blue);
        List<OverlayOptions> overlayOptionses = new ArrayList<>();

        // Waypoints of all steps merged in step order; steps with null waypoints are skipped.
        List<LatLng> points = new ArrayList<LatLng>();
        if (routeLine != null) {
            List<WalkingRouteLine.WalkingStep> allStep = routeLine.getAllStep();
            if (allStep != null) {
                for (WalkingRouteLine.WalkingStep step : allStep) {
                    List<LatLng> wayPoints = step.getWayPoints();
                    if (wayPoints != null) {
                        points.addAll(wayPoints);
                    }
                }
            }
        }

        if (points.size() > 0) {
            Timber.e("points size is " + points.size());
            // With one point, only the start marker is added to the result; the end marker is
            // built but not added, and no polyline is drawn.
            if (points.size() == 1) {
                Timber.e("single point is " + points.get(0).toString());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(points.get(0))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_starting_point));
                overlayOptionses.add(markerOptions);

                int lastIndex = points.size() - 1;
                markerOptions = new MarkerOptions()
                        .position(points.get(lastIndex))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end_point));
            }
            // Example: steps with 4, 5 and 3 waypoints give 12 points, so the start marker goes at
            // index 0 and the end marker at index 11.
            if (points.size() >= 2) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(points.get(0))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_starting_point));
                overlayOptionses.add(markerOptions);

                int lastIndex = points.size() - 1;
                markerOptions = new MarkerOptions()
                        .position(points.get(lastIndex))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end_point));
                overlayOptionses.add(markerOptions);
            }
        }
        // A polyline is added only when there are at least two points.
        if (points.size() >= 2) {
            // zIndex 0 keeps the line below the markers at zIndex 12.
            overlayOptionses.add(new PolylineOptions().width(10).color(mTintColor)
                    .zIndex(0).points(points));
        }
        return overlayOptionses;
    }

    /**
     * Stores the route only; it is drawn on the next drawOverlays.
     */
    public void setData(WalkingRouteLine routeResult) {
        this.routeLine=routeResult;

    }
}
