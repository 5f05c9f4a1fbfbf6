/*
 * Shows a walking route on a map, with a list of the route's steps scrolling over it and a blank
 * list header that leaves the map visible and passes touches through to it. A route arrives either
 * ready-made in the intent or from a walking search built from the start and end points. Each
 * route is pushed into the list adapter, the navigation manager and the distance label. Location
 * fixes feed the manager, and can trigger a new search from the user's position, after which
 * navigation restarts automatically. The adapter and manager are created in onCreate before
 * anything that can deliver a route, because every route path writes into them.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.WalkingNavigationManager;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.Strings;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.List;

import timber.log.Timber;

public class WalkingRouteDetailActivity extends MapActivity {


    /**
     * Intent extra keys. Senders must use these constants, since the stored strings are what the
     * lookups match.
     */
    public static final String WALKING_ROUTE_START_NODE_TAG = "WALKING_ROUTE_START_NODE_TAG";
    public static final String WALKING_ROUTE_END_NODE_TAG = "WALKING_ROUTE_END_NODE_TAG";
    public static final String WALKING_ROUTE_RESULT_TAG = "ROUTE_RESULT_TAG";


    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mListView;
    @Bind(R.id.total_distance)
    TextView distanceText;
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.start_to_navi)
    public TextView startNaviText;
    @Bind(R.id.relocate_card)
    View relocateCard;
    @Bind(R.id.relocate_iv)
    ImageView relocateImage;
    @Bind(R.id.navigation_2d_iv)
    ImageView navigation2dImage;

    /**
     * Blank first row of the list that sits over the map; its height is adjusted after layout and
     * its touches are forwarded to the map view.
     */
    private View listHeader;
    RoutePlanSearch mRoutePlanSearchWalking;
    OnGetRoutePlanResultListener onGetRoutePlanResultListener;
    WalkingRouteDetailAdapter mAdapter;
    WalkingNavigationManager manager;
    /**
     * Tracks the map tilt mode that the navigation2dImage button toggles; it is true while the map
     * is flat.
     */
    private boolean is2D = true;
    /**
     * Latest location fix. It stays null until the first fix arrives, and while null, starting
     * navigation and rerouting are both refused.
     */
    private BDLocation mMyLastLocation;
    /**
     * Set by reNavigation and read when the next search result arrives, so that result starts
     * navigation on its own.
     */
    private boolean isReNavagation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.walk_detail_activity);
        ViewUtils.setGone(startNaviText, false);

        // bindMapView must run first, because setupBaiduMap uses mBaiduMap and the list's scroll
        // and touch handlers use mMapView, all of which it assigns.
        bindMapView();
        setupBaiduMap();
        initLocationClient(5000);
        setupListView();
        // An optional coordinate extra only recenters the camera; it does not affect the route.
        if ((getIntent() != null && getIntent().hasExtra("LAST_CITY_TAG"))) {
            LatLng lastLocation = getIntent().getParcelableExtra("LAST_CITY_TAG");
            centerLocation(lastLocation);
        }

        // The manager receives the adapter, map and list. It must exist before the start and end
        // points are set below and before any search result is delivered.
        mAdapter = new WalkingRouteDetailAdapter(this);
        mListView.setAdapter(mAdapter);
        manager = new WalkingNavigationManager(this, mAdapter, mMapView, mListView);
        setupBaiduSearPlan();

        if ((getIntent() != null && getIntent().hasExtra(WALKING_ROUTE_START_NODE_TAG))) {
            manager.setStartPoint(
                    ((GalbevioPOI) getIntent().getParcelableExtra(WALKING_ROUTE_START_NODE_TAG)));
        }

        if ((getIntent() != null && getIntent().hasExtra(WALKING_ROUTE_END_NODE_TAG))) {
            manager.setEndPoint(
                    ((GalbevioPOI) getIntent().getParcelableExtra(WALKING_ROUTE_END_NODE_TAG)));
        }
        // A route passed in the intent is drawn directly, with false so the camera centers on its
        // first step. Otherwise a search runs only when both endpoints were supplied, and the
        // screen stays empty of a route when they were not.
        if ((getIntent() != null && getIntent().hasExtra(WALKING_ROUTE_RESULT_TAG))) {
            WalkingRouteLine walkingRouteLine = getIntent().getParcelableExtra(
                    WALKING_ROUTE_RESULT_TAG);
            renderWalkRouteLine(walkingRouteLine, false);
        } else {
            if(manager.getStartPoint() != null && manager.getEndPoint() != null) {
                navigation(manager.getStartPoint(), manager.getEndPoint());
            }
        }

        navigation2dImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is2D) {
                    enter3dMode();
                } else {
                    enter2dMode();
                }
            }
        });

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
        // The same button both stops and starts navigation. Stopping flattens the map and swaps
        // which of the tilt toggle and relocate button is shown. Starting needs a location fix and
        // a start point near the user. When the user is too far from the start, a dialog offers to
        // plan again from the current position.
        startNaviText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager.isInNavigation()) {
                    enter2dMode();
                    manager.stopNavigation();
                    ViewUtils.setGone(navigation2dImage, true);
                    ViewUtils.setGone(relocateImage, false);
                } else {
                    if (mMyLastLocation == null) {
                        Toaster.showShort(WalkingRouteDetailActivity.this,
                                R.string.plz_wait_for_locating_finish);
                    } else if (manager.getStartPoint() != null && manager.startPointNearUserLocation(
                            manager.getStartPoint(), mMyLastLocation)) {
                        enter2dMode();
                        manager.startNavigation();
                        ViewUtils.setGone(navigation2dImage, false);
                        ViewUtils.setGone(relocateImage, true);
                    } else {
                        final AlertDialog dialog = new AlertDialog.Builder(
                                WalkingRouteDetailActivity.this)
                                .setMessage(R.string.too_far_away_from_start_sure_to_renavi)
                                .setPositiveButton(R.string.re_navigation,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                reNavigation();
                                            }
                                        }).setNegativeButton(R.string.exit_navigation,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // choose one of the two buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }

            }
        });
    }


    private void setupBaiduSearPlan() {
        // Only walking results are handled; the other route types have empty callbacks. Exceptions
        // while drawing a result are caught and printed, so they do not propagate into the search
        // callback.
        onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {//这是为了实现那个回调

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                try {
                    resolveOnGetWalkingRouteResult(walkingRouteResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            }

            @Override
            public void onGetMassTransitRouteResult(
                    MassTransitRouteResult massTransitRouteResult) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            }
        };

        // One search instance is created here and reused by every navigation call.
        mRoutePlanSearchWalking = RoutePlanSearch.newInstance();
        mRoutePlanSearchWalking.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
    }


    /**
     * When isReNavigation is false, the camera centers on the entrance of the first step; a
     * failure there, such as an empty step list, is printed and ignored. Search results always
     * pass true, so replanning never moves the camera. When replanning with a known fix, the
     * manager gets the user's position immediately instead of waiting for the next location
     * update.
     */
    private void renderWalkRouteLine(WalkingRouteLine walkingRouteLine, boolean isReNavigation) {
        if (!isReNavigation) {
            try {
                centerLocation(((WalkingRouteLine.WalkingStep) walkingRouteLine.getAllStep()
                        .get(0)).getEntrance().getLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setListView(walkingRouteLine);

        if (manager == null) {

        }
        manager.setData(walkingRouteLine);
        // The formatted distance is inserted into the total_distance format string.
        distanceText.setText(String.format(getString(R.string.total_distance),
                Strings.formatDistance(walkingRouteLine.getDistance())));
        if (isReNavigation && mMyLastLocation != null) {
            manager.updateUserLocation(mMyLastLocation);
        }

    }

    /**
     * The header consumes every touch by returning true and hands the event to the map, so the map
     * can be panned through the transparent top of the list.
     */
    private void setupListView() {

        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header,
                mListView, false);
        mListView.addHeaderView(listHeader, null, true);

        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                event.getX();
                mMapView.onTouchEvent(event);

                return true;
            }
        });

        // Posting defers the work until after layout, when the map and header positions used for
        // alignment are known.
        mListView.post(new Runnable() {
            @Override
            public void run() {

                fixListHeaderYToAlignWithMapView();

                // Parallax effect. While the header is the first visible row, the map moves by
                // half the header's top offset, and the relocate card and favourite image move by
                // the full offset. For example, a top of -200 puts the map at -100 and the card at
                // -200. Once the header has scrolled off, all three are pinned at the fully
                // scrolled positions. A header height of 0 means it has not been measured yet, and
                // the update is skipped.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private float fys = 0;
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                        if (firstVisibleItem == 0) {
                            View temp = view.getChildAt(0);
                            if (temp != null) {
                                float ys = temp.getTop();

                                mMapView.setTranslationY((float) ys / 2);
                                relocateCard.setTranslationY(ys);
                                if (favouriteImage != null) {
                                    favouriteImage.setTranslationY(ys);
                                }
                            }
                        } else {

                            int headerHeight = listHeader.getHeight();
                            if (headerHeight != 0) {
                                mMapView.setTranslationY((float) (-headerHeight / 2));
                                relocateCard.setTranslationY((float) -headerHeight);
                                if (favouriteImage != null) {
                                    favouriteImage.setTranslationY((float) -headerHeight);
                                }
                            }
                        }


                    }
                });
            }
        });
    }


    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();

        // When a pan or zoom ends, the manager's lastUserMoveTime is set from elapsedRealtime, a
        // clock that does not jump when the wall clock changes.
        mBaiduMap.setOnMapStatusChangeListener(
                new BaiduMap.OnMapStatusChangeListener() {

                    /**
                     * 地图状态改变开始
                     * @param mapStatus 地图状态改变开始时的地图状态
                     */
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    /**
                     * 地图状态变化中
                     * @param mapStatus 当前地图状态
                     */
                    public void onMapStatusChange(MapStatus mapStatus) {

                    }

                    /**
                     * 地图状态改变结束
                     */
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if(manager != null) {
                            manager.lastUserMoveTime = SystemClock.elapsedRealtime();
                        }
                    }
                });


    }



    /**
     * Rebuilds the current map status with tilt 0, which keeps the center and zoom, and animates
     * to it. The button icon is updated to match the mode.
     */
    private void enter2dMode() {
        is2D = true;
        MapStatus mapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
                .overlook(0).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        navigation2dImage.setImageResource(R.drawable.icon_2d);
    }

    /**
     * Same as enter2dMode, but tilts the map by -45 for the 3D view.
     */
    private void enter3dMode() {
        is2D = false;
        MapStatus mapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
                .overlook(-45).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        navigation2dImage.setImageResource(R.drawable.icon_3d);
    }

    /**
     * Gives the route's steps to the adapter and refreshes the list.
     */
    private void setListView(WalkingRouteLine walkingRouteLine) {

        if (mAdapter == null) {
            mAdapter.setDate(walkingRouteLine);
        } else {
            mAdapter.setDate(walkingRouteLine);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a fix, a stopped location client is restarted with a notice. A client that is still
     * running is left alone and the tap does nothing. With a fix, the map centers on it.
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
     * Looks up the map views inside the map container by hand. relocateImage is reassigned here to
     * the instance inside that container.
     */
    private void bindMapView() {
        View mapContainer = findViewById(R.id.baidumap_bundle);
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMarkPin = (ImageView) mapContainer.findViewById(R.id.marker_pin);
        relocateImage = (ImageView) mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) mapContainer.findViewById(R.id.favourite_iv);
    }


    @Override
    protected void onSchedulerFired() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends navigation, which also shuts the manager's timer thread down.
        if (manager.isInNavigation()) {
            manager.stopNavigation();
        }
    }

    /**
     * The fix is stored before the manager sees it, because reNavigation reads mMyLastLocation.
     * Each fix either triggers a new plan or updates the manager, never both.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);

        Timber.e("onReceiveLocation %s %s", String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));
        mMyLastLocation = location;
        if (manager != null) {
            if (manager.shouldReNavigation(location)) {
                reNavigation();
            }  else {
                manager.updateUserLocation(location);
            }
        }
    }


    /**
     * Builds a start point from the latest fix's city, address and coordinates. It marks the
     * replan so the result restarts navigation, then searches to the existing end point. Nothing
     * happens without a fix or an end point.
     */
    private void reNavigation() {
        if (mMyLastLocation != null && manager.getEndPoint() != null) {
            Toaster.showShort(WalkingRouteDetailActivity.this,
                    R.string.renavigationing);
            Timber.e(getString(R.string.renavigationing) + "lat: %s, lng: %s",
                    String.valueOf(mMyLastLocation.getLatitude()),
                    String.valueOf(mMyLastLocation.getLongitude()));
            GalbevioPOI startPOI = new GalbevioPOI();
            startPOI.setCityName(mMyLastLocation.getCity());
            startPOI.setPointName(mMyLastLocation.getAddrStr());
            startPOI.setLocation(
                    new Location(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude()));
            isReNavagation = true;
            navigation(startPOI, manager.getEndPoint());
        }
    }


    /**
     * Returns silently if either endpoint or its location is missing. The manager's existing
     * points are updated in place through syncFrom instead of being replaced. The route arrives
     * later and asynchronously, through the listener set up in setupBaiduSearPlan.
     */
    private void navigation(GalbevioPOI startPOI, GalbevioPOI endPOI) {
        if (startPOI == null || startPOI.getLocation() == null || endPOI == null || endPOI.getLocation() == null) {
            return;
        }
        LatLng latLngStart = new LatLng(startPOI.getLocation().getLatitude(), startPOI.getLocation().getLongitude());
        PlanNode stNode = PlanNode.withLocation(latLngStart);

        LatLng latLngEnd = new LatLng(endPOI.getLocation().getLatitude(), endPOI.getLocation().getLongitude());
        PlanNode enNode = PlanNode.withLocation(latLngEnd);
        GalbevioPOI temp = manager.getStartPoint();
        if(temp == null){
            manager.setStartPoint(startPOI);
        }else{
            manager.getStartPoint().syncFrom(startPOI);
        }
        temp = manager.getEndPoint();
        if(temp == null){
            manager.setEndPoint(endPOI);
        }else{
            manager.getEndPoint().syncFrom(endPOI);
        }


        mRoutePlanSearchWalking.walkingSearch((new WalkingRoutePlanOption())
                .from(stNode).to(enNode));

    }

    /**
     * Only the first returned route line is drawn. The replan flag is cleared only when it starts
     * navigation, so it stays set if navigation was already running. Errors log the enum name of
     * the error code when a result exists.
     */
    private void resolveOnGetWalkingRouteResult(WalkingRouteResult result) {

        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

            List<WalkingRouteLine> routeLines = result.getRouteLines();
            if (!GalbevioUtils.isEmpty(routeLines)) {
                WalkingRouteLine walkingRouteLine = routeLines.get(0);
                renderWalkRouteLine(walkingRouteLine, true);
                if(isReNavagation && !manager.isInNavigation()){
                    manager.startNavigation();
                    isReNavagation = false;
                }

            }

        } else {
            Timber.e("Baidu route result got error");
            if(result != null) {
                Timber.e(result.error.name());
            }
        }
    }

    /**
     * Grows the header by the gap between the map's bottom and the header's bottom on screen, so
     * the two line up. For example, a map bottom of 900 and a header bottom of 600 add 300 to the
     * header height.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect originFrame = new Rect();
        Rect mapFrame = new Rect();
        Rect listFrame = new Rect();
        mMapView.getGlobalVisibleRect(originFrame);
        listHeader.getGlobalVisibleRect(mapFrame);
        mListView.getDrawingRect(listFrame);


        int mapHeaderHeightDiff = originFrame.bottom - mapFrame.bottom;
        listHeader.getLayoutParams().height += mapHeaderHeightDiff;
        listHeader.invalidate();
    }

    /**
     * During navigation, leaving asks for confirmation first; the confirm button calls
     * super.finish directly so this check does not run again. Otherwise the screen closes at once.
     */
    @Override
    public void finish() {
        if(manager != null && manager.isInNavigation()){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.navigation_not_end_sure_to_exit)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WalkingRouteDetailActivity.super.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            super.finish();
        }
    }
}
