/*
 * Lets the user pick a point by dragging the map under a fixed pin, and reverse-geocodes each
 * resting centre into an address shown in a popup and the toolbar title. onCreate wires the
 * geocoder, map views, location client and map listener in that order, optionally centres on a
 * LatLng extra, and geocodes the centre once after a short delay. Any map movement clears the
 * cached address and city, and only a completed reverse geocode fills them again. So a popup tap
 * returns a POI only for a position whose address has arrived. The relocate button centres on the
 * latest fix from the location client.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;

/**
 * Screen that lets the user pick a point by moving the map under a fixed centre pin; it returns a
 * GalbevioPOI under RESULT_LOCATION_TAG with RESULT_OK, or RESULT_CANCELED on back or home.
 */
public class LocationPickerActivity extends MapActivity {
    /**
     * Intent extra holding a LatLng; when present it overrides the default centre set in
     * setupBaiduMap.
     */
    public static final String REQUEST_INIT_LOCATION_TAG = "REQUEST_INIT_LOCATION_TAG";
    /**
     * Intent extra holding a REQUEST_LOCATION_TYPE that chooses the popup's look; absent or of
     * another type leaves mLocationType null.
     */
    public static final String REQUEST_LOCATION_TYPE_TAG = "REQUEST_LOCATION_TYPE_TAG";
    public static final String RESULT_LOCATION_TAG = "RESULT_LOCATION_TAG";
    @Bind(R.id.center_popup_layout)
    public View centerPopupLayout;
    @Bind(R.id.center_popup_image)
    public ImageView centerPopupImage;
    @Bind(R.id.center_popup_text)
    public TextView centerPopupText;
    /**
     * Null when the caller sent no type, which gives the text-only popup in setupUI.
     */
    REQUEST_LOCATION_TYPE mLocationType;
    @Bind(R.id.navigation_title)
    public TextView addressText;
    /**
     * Address of the current centre; set by the reverse-geocode callback and nulled on every map
     * change.
     */
    String mLastAddress;
    /**
     * Latest non-null fix from the location client, used by handleMoveToCurrentLocation.
     */
    private BDLocation mMyLastLocation;
    /**
     * Last centre passed to afterScrollMap, returned as the picked point.
     */
    private LatLng lastLocation;
    private String mLastCityName;
    private GeoCoder mGeoCoder;

    @Override
    protected void onSchedulerFired() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker_activity);
        if (getIntent() != null && getIntent().hasExtra(REQUEST_LOCATION_TYPE_TAG)
            && getIntent().getSerializableExtra(REQUEST_LOCATION_TYPE_TAG) instanceof REQUEST_LOCATION_TYPE) {
            mLocationType = (REQUEST_LOCATION_TYPE) getIntent().getSerializableExtra(REQUEST_LOCATION_TYPE_TAG);
        }
        // The geocoder must exist before setupBaiduMap installs the listener whose finish callback
        // geocodes through it.
        mGeoCoder = setupGeoCoder();
        // Fills mMapView, mBaiduMap and relocateImage, which the calls below use.
        bindMapView();
        initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);//设置定位间隔，默认五秒一次定位
        setupBaiduMap();
        // Centres on the caller's point after setupBaiduMap, so it replaces the resource default.
        setupUI(mLocationType);

        if (getIntent() != null && getIntent().hasExtra(REQUEST_INIT_LOCATION_TAG)
            && getIntent().getParcelableExtra(REQUEST_INIT_LOCATION_TAG) instanceof LatLng) {
            LatLng ll = getIntent().getParcelableExtra(REQUEST_INIT_LOCATION_TAG);
            centerLocation(ll);
        }

        {
            // Geocodes the centre once after 300 ms, so the popup gets an address even if the user
            // never drags the map.
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterScrollMap(getCenterPointOfMap());
                }
            }, 300);

        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_fallback_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Popup image and text share this handler. It needs all three cached values, so a tap
        // mid-drag or before the geocode answers shows the network message instead of returning a
        // result.
        View.OnClickListener centerPopupClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (lastLocation != null && mLastCityName != null && mLastAddress != null) {
                    Location location = Location.from(lastLocation);
                    onLocationPicked(location, mLastAddress, mLastCityName);
                } else {
                    Toaster.showShort(LocationPickerActivity.this, R.string.your_network_is_not_available);
                }
            }
        };
        centerPopupImage.setOnClickListener(centerPopupClickListener);
        centerPopupText.setOnClickListener(centerPopupClickListener);
        // relocateImage is bound in bindMapView before this listener is set.
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                handleMoveToCurrentLocation(v);
            }
        });


    }

    /**
     * 绑定View
     */
    private void bindMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMarkPin = (ImageView) findViewById(R.id.marker_pin);
        pinWrapper = (ViewGroup) findViewById(R.id.pin_wrapper);
        relocateImage = (ImageView) findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) findViewById(R.id.favourite_iv);
        // Passing false to setGone here, as with the popup when an address arrives, keeps the pin
        // wrapper in view.
        ViewUtils.setGone(pinWrapper, false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
    }


    /**
     * With no fix yet, the method restarts the location client only when it has stopped and shows
     * a toast; if the client is still running, it just waits. With a fix, it centres the map
     * there, which in turn triggers a reverse geocode when the move finishes.
     */
    public void handleMoveToCurrentLocation(View view) {
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                Toaster.showShort(this, R.string.last_relocate_fail_then_restart);
                mLocClient.start();
            }


        } else {
            LatLng ll = new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
            centerLocation(ll);
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        // A fix is kept only while the map view exists.
        if (location != null && mMapView != null) {
            mMyLastLocation = location;
        }
    }

    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();
        ViewUtils.setGone(relocateImage, false);
        // The resource array holds latitude then longitude as strings, for example {"39.9",
        // "116.4"}. Any missing entry or unparsable number is ignored, and the map stays where
        // super left it.
        try {
            String[] defaultLocationStr = getResources().getStringArray(R.array.default_center_location_in_home_page);
            LatLng defaultLocation = new LatLng(Double.valueOf(defaultLocationStr[0]), Double.valueOf(defaultLocationStr[1]));
            centerLocation(defaultLocation);
        } catch (Exception ignored) {

        }
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The popup is hidden as soon as a drag starts and reappears only when a reverse
                // geocode result arrives.
                ViewUtils.setGone(centerPopupLayout, true);
            }

            @Override public void onMapStatusChange(MapStatus mapStatus) {
                // Clearing on every change keeps a stale address from being returned for a new
                // position.
                mLastAddress = null;
                mLastCityName = null;
            }

            /**
             * 停留到某一地点时通知
             *
             * @param mapStatus 地图状态改变结束时的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Geocodes the centre of the visible bounds once the map comes to rest.
                LatLngBounds bound = mBaiduMap.getMapStatus().bound;

                LatLng center = bound.getCenter();
                afterScrollMap(center);
            }
        });

    }


    /**
     * Start and end requests show only the image, with a different icon each. Any other value,
     * including null, shows only the text.
     */
    private void setupUI(REQUEST_LOCATION_TYPE locationType) {

        if (locationType == REQUEST_LOCATION_TYPE.REQUEST_START_LOCATION) {
            ViewUtils.setGone(centerPopupImage, false);
            ViewUtils.setGone(centerPopupText, true);
            Picasso.with(this).load(R.drawable.icon_go_here).into(centerPopupImage);
        } else if (locationType == REQUEST_LOCATION_TYPE.REQUEST_END_LOCATION) {
            Picasso.with(this).load(R.drawable.icon_to_here).into(centerPopupImage);
            ViewUtils.setGone(centerPopupImage, false);
            ViewUtils.setGone(centerPopupText, true);
        } else {
            ViewUtils.setGone(centerPopupImage, true);
            ViewUtils.setGone(centerPopupText, false);
        }


    }

    private void afterScrollMap(LatLng center) {
        // Skips centres where both coordinates are below 1, for example (0.0, 0.0). In that case
        // lastLocation keeps its previous value and no geocode is sent. A centre such as (39.9,
        // 116.4) passes the check.
        if (((center.latitude < 1 && center.longitude < 1))) {
            return;
        }
        lastLocation = center;
        if (mGeoCoder != null) {
            // Asynchronous; the answer arrives in the listener from setupGeoCoder.
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
        }
    }


    /**
     * Wraps the point, address and city in a GalbevioPOI, returns it with RESULT_OK and closes the
     * screen.
     */
    public void onLocationPicked(Location location, String address, String cityName) {
        final Intent resultIntent = new Intent();
        GalbevioPOI galbevioPOI = new GalbevioPOI(location, address, cityName);
        resultIntent.putExtra(RESULT_LOCATION_TAG, galbevioPOI);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Creates the GeoCoder and its listener; the forward geocode callback is left empty because
     * only reverse lookups are requested.
     */
    public GeoCoder setupGeoCoder() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On a usable result, shows the popup again and caches the city and address. The
                // address is district, street and street number joined with no separator, so
                // "Haidian", "Main St" and "5" give "HaidianMain St5".
                if (result != null && result.getAddressDetail() != null) {
                    ViewUtils.setGone(centerPopupLayout, false);
                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
                    mLastCityName = addressComponent.city;
                    mLastAddress = addressComponent.district + addressComponent.street + addressComponent.streetNumber;
                    addressText.setText(mLastAddress);
                }
            }
        });
        return geoCoder;
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives Android's default RESULT_CANCELED.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar home item cancels explicitly; every other item goes to the superclass.
            case android.R.id.home:

                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGeoCoder != null) {
            // Releases the geocoder after the superclass teardown; mGeoCoder is null only if
            // onCreate failed before setupGeoCoder.
            mGeoCoder.destroy();
        }
    }

    /**
     * Carried as a Serializable extra under REQUEST_LOCATION_TYPE_TAG.
     */
    public enum REQUEST_LOCATION_TYPE {
        REQUEST_START_LOCATION, REQUEST_END_LOCATION
    }
}
