/*
 * Builds the overlay options for a transit route from newSteps, a list of step groups set by
 * setData, and the inherited drawOverlays draws them. Every step with waypoints becomes a
 * polyline. Walking steps are grey and dotted, and bus steps take their line's theme color, a name
 * label and coloured stop markers. Any other vehicle type gets a default polyline. All waypoints
 * are also collected in order, so one start marker and one end marker can mark the whole route.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.RoutePlanManager;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 用于显示一个TransitResultOverlay的Overlay
 */
public class TransitRouteOverlayManager extends NinjaOverlayManager {
    /**
     * Outer list of step groups; a null outer list or a null group contributes nothing.
     */
    List<List<NinjaTransitStep>> newSteps;

    public TransitRouteOverlayManager(MapView mapView, MapActivity hostActivity) {

        super(mapView, hostActivity);
    }

    /**
     * Returns null; each option carries its own icon.
     */
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> overlayOptionses = new ArrayList<OverlayOptions>();
        // Every waypoint of every drawn step, in order, used afterwards for the route's start and
        // end markers.
        List<LatLng> allWayPoints = new ArrayList<>();
        if (newSteps != null) {
            int greyColor = mHostActivity.getResources().getColor(R.color.d9grey);
            int fontSize = (int) mHostActivity.getResources().getDimensionPixelSize(R.dimen.text_size);
            for (List<NinjaTransitStep> steps : newSteps) {
                if (steps != null) {
                    for (NinjaTransitStep step : steps) {
                        if (step.getWayPoints() != null && !step.getWayPoints().isEmpty()) {//do not do anything when there is no wayPoints attached
                            allWayPoints.addAll(Location.toLatLngs(step.getWayPoints()));
                            // A walking polyline needs at least two points; a one-point walking
                            // step only adds to allWayPoints.
                            if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                                if (step.getWayPoints().size() >= 2) {
                                    overlayOptionses.add(new PolylineOptions().width(10)
                                            .zIndex(0).points(Location.toLatLngs(step.getWayPoints())).color(greyColor).dottedLine(true));
                                }
                            } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS) {
                                PolylineOptions options = new PolylineOptions().width(10)
                                        .zIndex(0).points(Location.toLatLngs(step.getWayPoints()));

                                if (step.getBusInfo() != null) {
                                    String busName = step.getBusInfo().getName();
                                    String busType;
                                    // Metro versus bus is decided from the line name, and that
                                    // type selects the theme color.
                                    if (RoutePlanManager.isMetroName(busName)) {
                                        busType = CarManager.MERTRO;
                                    } else {
                                        busType = CarManager.BUS;
                                    }
                                    // This one color tints the polyline, the label text and both
                                    // stop icons.
                                    Integer tintColor = GalbevioSettings.getLineThemeColor(null, busName, busType);
                                    options.color(tintColor);
                                    overlayOptionses.add(options);
                                    LatLng textLocation;
                                    // The label sits at the middle waypoint: with 7 points the
                                    // index is 7 / 2 = 3. With one or two points it uses the first
                                    // point.
                                    if (step.getWayPoints().size() >= 3) {
                                        textLocation = step.getWayPoints().get(step.getWayPoints().size() / 2).toLatLng();
                                    } else {
                                        textLocation = step.getWayPoints().get(0).toLatLng();

                                    }
                                    int textsize = BootstrapApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.text_size_tiny);
                                    // The later fontSize(textsize) call replaces the earlier
                                    // fontSize value on this builder.
                                    overlayOptionses.add(new TextOptions().fontColor(tintColor)
                                            .fontSize(fontSize).text(" " + busName + " ").fontSize(textsize)
                                            .position(textLocation).bgColor(Color.WHITE));

                                    // Stop markers at the first and last waypoint need more than
                                    // two points. A fresh view is inflated and tinted for each
                                    // marker.
                                    if (step.getWayPoints().size() > 2) {
                                        LayoutInflater inflater = LayoutInflater.from(mHostActivity);
                                        View view = inflater.inflate(R.layout.transit_detail_site_in_map, mMapView, false);
                                        ImageView iv = (ImageView) view.findViewById(R.id.recent_icon_fore);
                                        iv.setColorFilter(tintColor);

                                        MarkerOptions mo = new MarkerOptions()
                                                .position(step.getWayPoints().get(0).toLatLng())
                                                .zIndex(12).anchor(0.5F, 0.5F)
                                                .icon(BitmapDescriptorFactory.fromView(view));
                                        overlayOptionses.add(mo);

                                        view = inflater.inflate(R.layout.transit_detail_site_in_map, mMapView, false);
                                        iv = (ImageView) view.findViewById(R.id.recent_icon_fore);
                                        iv.setColorFilter(tintColor);

                                        mo = new MarkerOptions()
                                                .position(step.getWayPoints().get(step.getWayPoints().size() - 1).toLatLng())
                                                .zIndex(12).anchor(0.5F, 0.5F)
                                                .icon(BitmapDescriptorFactory.fromView(view));
                                        overlayOptionses.add(mo);
                                    }
                                } else {
                                    // Without bus info the polyline keeps the default color and
                                    // gets no label or stop markers.
                                    overlayOptionses.add(options);
                                }


                            } else {
                                // Unknown vehicle types are logged and still drawn as a default
                                // polyline.
                                Timber.e("unexpected VehicleInfoType" + step.getVehileType());
                                overlayOptionses.add(new PolylineOptions().width(10)
                                        .zIndex(0).points(Location.toLatLngs(step.getWayPoints())));
                            }
                        }

                    }
                }

            }
        }
        // Start and end markers need more than two collected waypoints; with exactly two, the
        // route is drawn without them.
        if (allWayPoints.size() > 0) {
            if (allWayPoints.size() > 2) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_starting_point, options);
                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1, bitmap.getHeight() * 1, true);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(allWayPoints.get(0))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                overlayOptionses.add(markerOptions);

                // Reuses the same decode options for the end icon.
                bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_end_point, options);
                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1, bitmap.getHeight() * 1, true);
                int lastIndex = allWayPoints.size() - 1;
                markerOptions = new MarkerOptions()
                        .position(allWayPoints.get(lastIndex))
                        .zIndex(12).anchor(0.5F, 0.5F)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                overlayOptionses.add(markerOptions);
            }

        }

        return overlayOptionses;
    }

    @Override
    public void drawOverlays() {
        super.drawOverlays();
    }


    /**
     * Stores the reference only; nothing is drawn until drawOverlays runs.
     */
    public void setData(List<List<NinjaTransitStep>> newSteps) {
        this.newSteps = newSteps;
    }

}
