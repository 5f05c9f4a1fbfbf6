/*
 * Shows a transit route on a map, with a scrolling list of the route's steps laid over the map.
 * onCreate binds the map views and may center on a passed location. If the intent carries a route
 * line, it reads the steps as a list of legs: every leg goes to the overlay manager to be drawn,
 * while the first step of each leg goes into mSteps for the list. The list starts with a blank
 * header that is stretched after layout so the step rows begin where the map ends. Touches on the
 * header go to the map, and scrolling the list shifts the map up by half as much. Tapping a row
 * centers the map on that step.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.maputil.TransitRouteOverlayManager;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.Strings;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * mMapView, mBaiduMap, mMarkPin, relocateImage, favouriteImage and mLocClient are inherited
 * fields; the view fields among them are filled by bindMapView.
 */
public class TransitRouteDetailActivity extends MapActivity {
    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mListView;
    @Bind(R.id.total_distance)
    TextView distanceText;
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.start_to_navi)
    TextView startToNavi;

    /**
     * Blank first row of the list whose height is grown to match the map, so the list shows the
     * map through it.
     */
    private View listHeader;
    private View mPopupLayout;
    private TextView mPopupText;
    /**
     * Latest fix from onReceiveLocation; null until the first fix, in which case the relocate
     * button restarts the location client instead of moving the map.
     */
    private BDLocation mMyLastLocation;
    private InfoWindow mInfoWindow;
    public static final String ROUTE_STEPS_TAG = "ROUTE_STEPS_TAG";
    public static final String ROUTE_RESULT_TAG = "ROUTE_RESULT_TAG";
    TransitRouteDetailAdapter mAdapter;
    TransitRouteOverlayManager routeOverlayManager;
    /**
     * One entry per leg, holding the first step of each non-empty leg in leg order; both the
     * adapter and the row click handler index it.
     */
    List<NinjaTransitStep> mSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transit_detail_activity);
        // Runs right after setContentView because it looks up the map views in the inflated
        // layout, and the rest of onCreate uses mMapView and relocateImage.
        bindMapView();
        setupBaiduMap();
        if (getIntent() != null && getIntent().hasExtra("LAST_CITY_TAG"))
        {
            LatLng lastLocation = getIntent().getParcelableExtra("LAST_CITY_TAG");
            // A route start found further down re-centers the map, so this location only sticks
            // when no route is passed.
            centerLocation(lastLocation);
        }
        if (getIntent() != null && getIntent().hasExtra(ROUTE_RESULT_TAG))
        {
            MassTransitRouteLine result = getIntent().getParcelableExtra(ROUTE_RESULT_TAG);
            routeOverlayManager = new TransitRouteOverlayManager(mMapView, this);
            @SuppressWarnings("unchecked")
            List<List<NinjaTransitStep>> newSteps = (List<List<NinjaTransitStep>>)
                    getIntent().getSerializableExtra(ROUTE_STEPS_TAG);
            // mSteps must be set before setListView, which hands it to the adapter.
            mSteps = plainAllSteps(newSteps);
            // The overlay gets the unflattened legs, so the map draws every step, while the list
            // shows only one step per leg.
            routeOverlayManager.setData(newSteps);
            routeOverlayManager.drawOverlays();
            try {
                // Throws if the outer list or the first leg is null or empty; the catch just
                // leaves the map where it was.
                LatLng startLocation = newSteps.get(0).get(0).getStartLocation();
                centerLocation(startLocation);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            setListView(result);
            // The route's total distance is formatted by Strings.formatDistance and placed into
            // the all_trip string.
            distanceText.setText(getString(R.string.all_trip, Strings.formatDistance(result.getDistance())));
        }
        initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoveToCurrentLocation(v);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Flattens legs to the first step of each non-null, non-empty leg. Example: legs
     * [[a,b],[],[c,d]] give [a,c]. A null outer list also gives an empty list.
     */
    private List<NinjaTransitStep> plainAllSteps(List<List<NinjaTransitStep>> newSteps)
    {
        List<NinjaTransitStep> allSteps = new ArrayList<>();
        // Returns an empty list when the first leg is empty, even if later legs have steps; an
        // empty outer list also returns an empty list.
        if (newSteps == null || newSteps.isEmpty() || GalbevioUtils.isEmpty(newSteps.get(0)))
            return allSteps;
        for (List<NinjaTransitStep> transitSteps: newSteps)
        {
            if (!GalbevioUtils.isEmpty(transitSteps))
                allSteps.add(transitSteps.get(0));
        }
        return allSteps;
    }

    /**
     * Builds the step list over mSteps with a blank header row ahead of it, forwards header
     * touches to the map, and after the first layout sizes the header and starts the scroll
     * parallax.
     */
    private void setListView(final MassTransitRouteLine transitRouteLine) {
        mAdapter = new TransitRouteDetailAdapter(this, mSteps);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts header rows, so with the one blank header the first step row
                // arrives as position 1 and becomes stepIndex 0.
                int stepIndex = position - mListView.getHeaderViewsCount();
                LatLng targetLocation = null;
                String instructions = null;
                // Clears any earlier popup, so after each tap at most the new step's popup is
                // shown.
                dismissPopWindow();
                // Index 0 centers on the route start and any index at or past getCount()-1 centers
                // on the end of the last step, neither with a popup. Only the rows in between show
                // their step's instructions. For example, with 4 rows, index 3 goes to the end
                // point and index 2 shows step 2's start and text.
                if (stepIndex == 0 )
                {
                    targetLocation = mSteps.get(0).getStartLocation();
                } else
                if (stepIndex >= mAdapter.getCount() - 1)
                {
                    targetLocation = mSteps.get(mSteps.size() - 1).getEndLocation();
                } else {
                    Object obj = mAdapter.getItem(stepIndex);
                    // If the item is not a step, targetLocation stays null and the tap does
                    // nothing beyond closing the popup.
                    if (obj instanceof NinjaTransitStep) {
                        NinjaTransitStep step = (NinjaTransitStep) obj;
                        instructions = step.getInstructions();
                        targetLocation = step.getStartLocation();
                    }
                }

                if (targetLocation != null)
                {
                    centerLocation(targetLocation);
                    if (instructions != null)
                        showPopWindow(instructions, targetLocation);
                }
            }
        });
        // Inflating with the list as parent but not attached gives the header list layout params,
        // which the header-height fix later edits.
        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header, mListView, false);
        // Added before setAdapter below, which older platform versions require for ListView
        // headers.
        mListView.addHeaderView(listHeader, null, true);
        // Touches on the blank header are forwarded to the map underneath
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Timber.e("listHeader onTouch");
                float hitX = event.getX();
                // Every header event goes to the map, and returning true makes the header consume
                // it.
                mMapView.onTouchEvent(event);
                return true;
            }
        });
        mListView.setAdapter(mAdapter);
        // Posted so it runs after the list has been laid out, when the global rects used for
        // alignment are valid; the scroll listener is only attached after the header has been
        // sized.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    float fys = 0.f;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        View firstChild = mListView.getChildAt(0);
                        // Only acts while the header row is the first visible child, the only case
                        // where its top shows how far the list has scrolled.
                        if (firstVisibleItem == 0 && firstChild != null) {
                            // The int top is halved with integer division, for example -101
                            // becomes -50. Only negative values shift the map and relocate button,
                            // which moves them at half the list's speed.
                            float ty = firstChild.getTop() / 2;
                            if (ty < 0.f)
                            {
                                mMapView.setTranslationY(ty);
                                relocateImage.setTranslationY(ty);
                            }
                        }
                    }

                });
            }
        });


    }

    /**
     * The popup layout is inflated once and reused, and only its text changes between calls; a new
     * InfoWindow wraps it at the given location each time.
     */
    private void showPopWindow(@NonNull String popText, @NonNull LatLng location) {
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(this).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }
        mPopupText.setText(popText);
        mInfoWindow = new InfoWindow(mPopupLayout, location, -13);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    private void dismissPopWindow()
    {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * With no fix yet, the client is restarted and the user told only if it had stopped; if it is
     * still running the tap does nothing. With a fix, the map centers on it.
     */
    private void handleMoveToCurrentLocation(View v) {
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

    /**
     * Finds all map-related views inside the baidumap_bundle container and takes the map object
     * from the MapView.
     */
    private void bindMapView() {
        View mapContainer = findViewById(R.id.baidumap_bundle);
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMarkPin = (ImageView) mapContainer.findViewById(R.id.marker_pin);
        relocateImage = (ImageView) mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) mapContainer.findViewById(R.id.favourite_iv);
    }

    /**
     * Left empty: this screen does no work when the superclass's scheduler fires.
     */
    @Override
    protected void onSchedulerFired() {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        // Stored after the superclass has handled the fix, for later use by the relocate button.
        mMyLastLocation = location;
    }

    /**
     * 根据屏幕实际高度调整Header, 以便列表和地图能很好地吻合
     */

    private void fixListHeaderYToAlignWithMapView()
    {
        Rect mapRect = new Rect();
        Rect headerRect = new Rect();
        Rect listRect = new Rect();
        mMapView.getGlobalVisibleRect(mapRect);
        listHeader.getGlobalVisibleRect(headerRect);
        mListView.getDrawingRect(listRect);
        // Distance from the header's visible bottom to the map's visible bottom. For example, a
        // map bottom of 900 and a header bottom of 700 grow the header by 200 px; a negative value
        // shrinks it.
        int delta = mapRect.bottom - headerRect.bottom;
        // Adds to the current height rather than setting it, so once aligned a repeat call gets a
        // delta of 0.
        listHeader.getLayoutParams().height += delta;
        listHeader.invalidate();
    }
}
