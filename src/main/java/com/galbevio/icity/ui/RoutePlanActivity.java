/*
 * Hosts the route planning screen and hands almost all the work to a RoutePlanManager built from
 * the launching Intent. onCreate gives the manager any start point, end point and context location
 * the caller supplied, then asks it for a plan. Saved instance state keeps the two points across
 * recreation, pick results come back through onActivityResult, and onDestroy releases the manager.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.RoutePlanManager;

public class RoutePlanActivity extends GalbevioActivity {
    /**
     * Intent extra keys read in onCreate. The value of LAST_LOCATION_TAG is the string
     * "LAST_CITY_TAG", so callers must use the constant rather than its name.
     */
    public static final String INIT_LOCATION_TAG = "INIT_LOCATION_TAG";
    public static final String START_LOCATION_TAG = "START_LOCATION_TAG";
    public static final String END_LOCATION_TAG = "END_LOCATION_TAG";
    public static final String UI_MODE_TAG = "UI_MODE_TAG";
    public static final String LAST_CITY_NAME_TAG = "LAST_CITY_NAME_TAG";
    public static final String LAST_LOCATION_TAG = "LAST_CITY_TAG";

    /**
     * Request codes for picking a start or a destination; onActivityResult forwards only these two
     * codes to the manager.
     */
    public static final int REQUEST_FOR_PICK_START_LOCATION = 1001;
    public static final int REQUEST_FOR_PICK_DEST_LOCATION = 1002;

    RoutePlanManager routePlanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.route_plan_layout);

        String lastCityName = getIntent().getStringExtra(LAST_CITY_NAME_TAG);
        BDLocation mMyLastLocation = getIntent().getParcelableExtra(LAST_LOCATION_TAG);
        // Built before the click listener and the extras below, because each of them calls into
        // it. Either extra may be absent, which passes a null city name or location.
        routePlanManager = new RoutePlanManager(this, lastCityName, HomePageActivity.UIMode.ROUTE_PLAN, mMyLastLocation);

        findViewById(R.id.route_plan_back_up_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitRoutePlan();
            }
        });

        if(getIntent().hasExtra(START_LOCATION_TAG)){
            GalbevioPOI startPoint = (GalbevioPOI) getIntent().getParcelableExtra(START_LOCATION_TAG);
            // apply the start location passed in by the caller
            routePlanManager.onLocationPicked(startPoint,true,false);
        }

        if(getIntent().hasExtra(END_LOCATION_TAG)){
            GalbevioPOI endPoint = (GalbevioPOI) getIntent().getParcelableExtra(END_LOCATION_TAG);
            // apply the end location passed in by the caller
            routePlanManager.onLocationPicked(endPoint,false,false);
        }

        if(getIntent().hasExtra(INIT_LOCATION_TAG)){
            LatLng pickPoint = (LatLng) getIntent().getParcelableExtra(INIT_LOCATION_TAG);
            routePlanManager.setContextLocation(pickPoint);
        }
        // Called last, so any start point, end point and context location from the Intent are
        // already in place.
        routePlanManager.requestRoutePlanIfAvailable(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so points saved before recreation replace any that
        // came from the Intent.
        if (savedInstanceState.containsKey("startPoint")) {
            GalbevioPOI poi = savedInstanceState.getParcelable("startPoint");
            if(routePlanManager !=null)routePlanManager.setStartPoint(poi);
        }
        if (savedInstanceState.containsKey("endPoint")) {
            GalbevioPOI poi = savedInstanceState.getParcelable("endPoint");
            if(routePlanManager !=null)routePlanManager.setEndPoint(poi);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "startPoint" and "endPoint" must match the ones read in onRestoreInstanceState.
        // A null point is not saved, so on restore the value from the Intent stays.
        if(routePlanManager !=null){
            if(routePlanManager.getStartPoint()!=null)outState.putParcelable("startPoint", routePlanManager.getStartPoint());
            if(routePlanManager.getEndPoint()!=null)outState.putParcelable("endPoint",routePlanManager.getEndPoint());
        }
    }

    private void onQuitRoutePlan(){
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every close that goes through finish, including
        // onQuitRoutePlan, uses a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes skip the manager, but super is still called for every
        // result.
        if(requestCode == REQUEST_FOR_PICK_START_LOCATION || requestCode ==REQUEST_FOR_PICK_DEST_LOCATION){
            routePlanManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(routePlanManager !=null)routePlanManager.onDestroy();
    }

}
