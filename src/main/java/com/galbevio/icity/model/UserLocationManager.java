/*
 * Tracks the latest location fix and, for each new fix, asks the server for event annotations in a
 * box around it. The fix arrives on the UI thread through onReceiveLocation. The network request
 * runs in a SafeAsyncTask's call method, and onSuccess stores the returned annotations and redraws
 * the map overlays. The BootstrapService used for the request is injected in the constructor.
 */
package com.galbevio.icity.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.maputil.NinjaOverlayManager;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.CoordUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Manage the user's current location and the real-time events nearby.
 */
public class UserLocationManager extends NinjaOverlayManager {

    @Inject
    protected BootstrapService bootstrapService;

    /**
     * Last fix received; null until the first non-null fix arrives.
     */
    BDLocation location;
    /**
     * Annotations from the latest response with a non-empty result; an empty response leaves the
     * previous ones in place.
     */
    private List<EventAnnotation> annotations;

    public UserLocationManager(@NonNull MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
        // Injection runs right after the superclass is set up, so bootstrapService is set before
        // any location can arrive.
        BootstrapApplication.component().inject(this);

    }

    @UiThread
    public void onReceiveLocation(BDLocation location) {
        // Null fixes are ignored and the previous location is kept.
        if (location != null) {
            BDLocation oldLocation = this.location;
            this.location = location;
            onLocationChanged(oldLocation, location);
        }
    }

    @UiThread
    private void onLocationChanged(@Nullable BDLocation oldLocation, @NonNull BDLocation newLocation) {

        // Each accepted fix starts its own request task.
        SafeAsyncTask<EventAnnotationResponse> task = new SafeAsyncTask<EventAnnotationResponse>() {

            @Override
            public EventAnnotationResponse call() throws Exception {
                double lat = newLocation.getLatitude();
                double lng = newLocation.getLongitude();
                // Turns the center and 500 into a latitude span (index 0) and a longitude span
                // (index 1) for the query box.
                double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, 500);
                double latD = deltas[0];
                double lngD = deltas[1];

                // Sends the current city id, the center, both spans and the device identification.
                EventAnnotationResponse response = bootstrapService.requestEventAnnotation(GalbevioSettings.getCurrentCityId(), lat, lng, latD, lngD, GalbevioUtils.getIdentification());
                Timber.e(new Gson().toJson(response));
                return response;
            }

            @Override
            protected void onSuccess(EventAnnotationResponse response) throws Exception {
                super.onSuccess(response);
                // A null response or an empty result leaves the stored annotations and the drawn
                // overlays unchanged.
                if (response != null && !GalbevioUtils.isEmpty(response.getResult())) {
                    List<EventAnnotation> annotations = response.getResult();
                    UserLocationManager.this.annotations = annotations;
                    drawOverlays();
                }
            }
        };
        task.execute();
    }


    private void drawAnnotations(List<EventAnnotation> annotations) {
        drawOverlays();
        for (EventAnnotation annotation : annotations) {
        }
    }

    private void removeAnnotations() {

    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        if (!GalbevioUtils.isEmpty(annotations)) {
            List<OverlayOptions> options = new ArrayList<>();
            for (EventAnnotation annotation : annotations) {
                List<Double> location = annotation.getLocation();
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(location.get(0), location.get(1))).zIndex(12).anchor(.5f, .5f)
                        .icon(buildBitmapDescriptor(annotation));
            }
        }

        return null;
    }

    private BitmapDescriptor buildBitmapDescriptor(EventAnnotation annotation) {
        return null;
    }

    private OverlayOptions buildFirstStationOverlayOption(EventAnnotation annotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_starting_point,
                options);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * .75), (int) (bitmap.getHeight() * .75), true);
        return null;
    }


    @Override
    public void drawOverlays() {
        super.drawOverlays();
    }
}
