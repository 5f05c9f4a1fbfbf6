/*
 * Runs the route-planning panel. Two text fields choose the start and end points, keyword searches
 * fill a suggestion list, and once both points are set walking, mass-transit and driving searches
 * fill three result cards. Each field's TextWatcher drops that field's point and, after DELAY,
 * calls onClickSearchPOI, which lists stations from the app's own service ahead of Baidu city
 * results in mPoiResultListDataWrapper. Suggestion clicks, the map picker, the current location
 * and the pick made on blur all end in onLocationPicked. That method stores startPoint or
 * endPoint, rewrites the fields through setText and, unless told not to, calls
 * requestRoutePlanIfAvailable.
 */
package com.galbevio.icity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.GalbevioPOIMyLocation;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LocationPickerActivity;
import com.galbevio.icity.ui.POIListAdapter;
import com.galbevio.icity.ui.TransitRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;
import com.galbevio.icity.ui.GalbevioActivity;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Strings;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class RoutePlanManager {

    /**
     * Screen mode given by the host. Baidu POI results refresh the list, and picker results are
     * applied, only while this is ROUTE_PLAN.
     */
    public final HomePageActivity.UIMode uiMode;

    /**
     * Line-name suffix used by isMetroName: a name counts as a metro line only when its last two
     * characters equal this.
     */
    private static final String HAO_XIAN = "号线";

    /**
     * METRO and MY_LOCATION are read from application resources when the class loads.
     * BootstrapApplication.getInstance() must already return the running application by then.
     */
    private final static String METRO = BootstrapApplication.getInstance().getString(R.string.METRO);
    /**
     * Label a field shows for the current position. A search for exactly this text clears the
     * suggestions instead of querying.
     */
    public static final String MY_LOCATION = BootstrapApplication.getInstance().getString(R.string.my_location);
    /**
     * Suggestion list. Its adapter is replaced rather than notified whenever the results change
     * (see notifyPOIAdapter).
     */
    @Bind(R.id.route_plan_poi_search_result_list)
    ListView mPoiSearchResultList;
    private GalbevioActivity hostActivity;
    private POIListAdapter mPoiAdapter;
    @Bind(R.id.route_plan_layout)
    ViewGroup routePlanLayout;

    LayoutInflater layoutInflater;
    @Bind(R.id.pick_current_location)
    ViewGroup pickCurrentLayout;
    @Bind(R.id.pick_location_with_map)
    ViewGroup pickLocationWithMap;

    /**
     * Baidu POI search started after each app search succeeds. Its callback appends matching city
     * points to the shared result list.
     */
    public PoiSearch mPoiSearch;

    @Bind(R.id.route_start_text)
    EditText startText;
    @Bind(R.id.route_end_text)
    EditText endText;
    @Bind(R.id.start_text_clear)
    View startTextClear;
    @Bind(R.id.end_text_clear)
    View endTextClear;

    /**
     * Holds the three result cards. Its visibility serves as the "route shown" flag that the focus
     * and touch listeners check.
     */
    @Bind(R.id.route_plan_result_layout)
    ViewGroup routePlanResultLayout;
    @Bind(R.id.route_plan_transits_layout)
    ViewGroup routePlanTransitsLayout;
    @Bind(R.id.route_plan_transits_results)
    ViewGroup routePlanTransitsResults;
    @Bind(R.id.route_plan_transits_results_no_data)
    View routePlanTransitsResultsNoData;
    @Bind(R.id.route_plan_wangyueche_layout)
    ViewGroup routePlanWangyuecheLayout;
    @Bind(R.id.route_plan_wangyueche_results)
    ViewGroup routePlanWangyuecheResults;
    @Bind(R.id.route_plan_walk_layout)
    ViewGroup routePlanWalkLayout;
    @Bind(R.id.route_plan_walk_results)
    ViewGroup routePlanWalkResults;
    @Bind(R.id.route_plan_walk_time_text)
    TextView timeText;
    @Bind(R.id.route_plan_walk_distance_text)
    TextView distanceText;

    /**
     * Each mode has its own RoutePlanSearch, and all four share the result listener set in init.
     * requestRoutePlanIfAvailable starts the walking, transit and driving ones.
     */
    private RoutePlanSearch mRoutePlanSearchWalking;
    private RoutePlanSearch mRoutePlanSearchTransit;
    private RoutePlanSearch mRoutePlanSearchBike;
    private RoutePlanSearch mRoutePlanSearchDiving;

    /**
     * Attached to each transit route row. It reads the MassTransitRouteLine stored as that row's
     * tag.
     */
    public View.OnClickListener routeLineClickListener;
    /**
     * The picked endpoints. Null means the field has no confirmed point, even if it shows text.
     * Typing in a field nulls its point, and a route search needs both points.
     */
    GalbevioPOI startPoint = null;
    GalbevioPOI endPoint = null;
    /**
     * Shared by the adapter, the Baidu POI callback and searchPOITask. poiResults is the list the
     * adapter shows, with app stations ahead of Baidu points.
     */
    POISearchManager.POIListDataWrapper mPoiResultListDataWrapper = new POISearchManager.POIListDataWrapper();

    /**
     * Limits Baidu results to this city (null accepts every city) and names the city for the Baidu
     * search.
     */
    private final String lastCityName;
    public View.OnClickListener mPoiResultListener = null;

    /**
     * Fixed at construction. The current-location button always uses this value, never a newer
     * fix.
     */
    private final BDLocation mMyLastLocation;


    public RoutePlanManager(GalbevioActivity hostActivity, String lastCityName, HomePageActivity.UIMode uiMode, BDLocation mMyLastLocation) {
        this.hostActivity = hostActivity;
        this.layoutInflater = LayoutInflater.from(hostActivity);
        this.lastCityName = lastCityName;
        this.uiMode = uiMode;
        this.mMyLastLocation = mMyLastLocation;

        init(hostActivity);
    }

    private void init(final GalbevioActivity hostActivity) {
        // Must come first, because every step below uses the bound views. The ids are looked up in
        // the host activity's view hierarchy.
        ButterKnife.bind(this, hostActivity);

        routePlanLayout.setClickable(true);// 阻止底下被点击

        mPoiResultListener = getPoiResultListener();
        // The adapter is given the live poiResults list, so later changes to that list appear once
        // the adapter is rebuilt.
        mPoiAdapter = new POIListAdapter(this.hostActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);
        mPoiSearchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any scroll state change, including the start of a drag, hides the keyboard so it
                // does not cover the list.
                hostActivity.hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });


        mRoutePlanSearchWalking = RoutePlanSearch.newInstance();
        mRoutePlanSearchTransit = RoutePlanSearch.newInstance();
        mRoutePlanSearchBike = RoutePlanSearch.newInstance();
        mRoutePlanSearchDiving = RoutePlanSearch.newInstance();

        routeLineClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only transit rows carry a MassTransitRouteLine tag. A click on any other view
                // using this listener does nothing.
                if (view.getTag() instanceof MassTransitRouteLine) {
                    MassTransitRouteLine routeLine = (MassTransitRouteLine) view.getTag();
                    Intent i = new Intent(hostActivity, TransitRouteDetailActivity.class);
                    i.putExtra("ROUTE_RESULT_TAG", routeLine);
                    // The detail screen gets both the route line and a copy of its steps converted
                    // by changeBiaduStepToMyStep, in the same list-of-lists shape.
                    List<List<MassTransitRouteLine.TransitStep>> newSteps = routeLine.getNewSteps();

                    ArrayList<ArrayList<NinjaTransitStep>> mysteps = changeBiaduStepToMyStep(newSteps);

                    i.putExtra("ROUTE_STEPS_TAG", mysteps);
                    hostActivity.startActivity(i);
                }
            }
        };

        // One listener serves all four searches. Each resolver runs in a try block, so an
        // exception while rendering one mode hides only that mode's card and leaves the others as
        // they are.
        OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                try {
                    resolveOnGetWalkingRouteResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtils.setGone(routePlanWalkLayout, true);
                }

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {


            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
                try {
                    resolveOnGetMassTransitRouteResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtils.setGone(routePlanTransitsLayout, true);
                }
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                try {
                    resolveOnGetDrivingRouteResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtils.setGone(routePlanWangyuecheLayout, true);
                }

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };
        mRoutePlanSearchWalking.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearchTransit.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearchBike.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearchDiving.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);

        mPoiSearch = PoiSearch.newInstance();

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                Timber.e("baidu api onGetPoiResult");
                // A null or failed result leaves the current suggestions as they are.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Timber.e("baidu api onGetPoiResult returns no station");
                } else {
                    // Only baiduPOIList is cleared here. poiResults keeps the stations
                    // searchPOITask put in front, and the Baidu points are appended after them.
                    // For example, two app stations followed by three matching points give a
                    // five-row list with the stations first.
                    mPoiResultListDataWrapper.baiduPOIList.clear();
                    List<PoiInfo> allPoi = result.getAllPoi();
                    for (PoiInfo poi : allPoi) {
                        // Only plain points are kept, and only those in lastCityName when that is
                        // set.
                        if (poi.type == PoiInfo.POITYPE.POINT) {
                            if ((null == lastCityName || lastCityName.equals(poi.city))) {
                                mPoiResultListDataWrapper.baiduPOIList.add(poi);

                                // poiResultTOGalbevioPOi checks the section name given here before
                                // it reads the PoiInfo back out.
                                POIResult e = new POIResult(R.drawable.icon_search_place, poi.name, poi.address, "地点", poi);
                                mPoiResultListDataWrapper.poiResults.add(e);
                            }
                        }
                    }
                    if (uiMode.equals(HomePageActivity.UIMode.ROUTE_PLAN)) {
                        notifyPOIAdapter();
                    }

                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

        });


        pickLocationWithMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(hostActivity, LocationPickerActivity.class);
                int requestCode = 0;
                LocationPickerActivity.REQUEST_LOCATION_TYPE requestLocationType;

                // The focused field decides which point the map picker fills: 1001 means start and
                // 1002 means end. onActivityResult maps 1001 back to start and any other code to
                // end. With neither field focused, getIsStartTextFocused reports start.
                if (getIsStartTextFocused()) {
                    requestCode = 1001;
                    requestLocationType = LocationPickerActivity.REQUEST_LOCATION_TYPE.REQUEST_START_LOCATION;
                } else {
                    requestCode = 1002;
                    requestLocationType = LocationPickerActivity.REQUEST_LOCATION_TYPE.REQUEST_END_LOCATION;
                }

                i.putExtra("REQUEST_LOCATION_TYPE_TAG", requestLocationType);
                // contextLocation stays null until setContextLocation is called.
                i.putExtra("REQUEST_INIT_LOCATION_TAG", contextLocation);
                hostActivity.startActivityForResult(i, requestCode);
            }

        });

        pickCurrentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BDLocation bdLocation = getMyLastLocation();

                if (bdLocation == null) {
                    String noLocationFix = RoutePlanManager.this.hostActivity.getResources().getString(R.string.please_wait_the_locating_finish);
                } else {
                    // If one field already shows MY_LOCATION, its point is cleared first, so the
                    // current location moves to the focused field instead of sitting in both. When
                    // both fields show it, only the start is cleared.
                    if (MY_LOCATION.equals(startText.getText().toString())) {
                        startPoint = null;
                    } else if (MY_LOCATION.equals(endText.getText().toString())) {
                        endPoint = null;
                    }

                    // syncDataWithUI blanks the field whose point was just cleared, without waking
                    // its watcher.
                    syncDataWithUI();

                    GalbevioPOIMyLocation point = new GalbevioPOIMyLocation();
                    point.setCityName(bdLocation.getCity());
                    point.setLocation(new Location(bdLocation.getLatitude(), bdLocation.getLongitude()));

                    onLocationPicked(point);
                }
            }

        });

        // Watcher for the start field. endTextWatcher below is the same, but with isStartText
        // false and the end clear button. setText detaches these watchers, so only user edits
        // reach them.
        startTextWatcher = new TextWatcher() {

            private Timer timer = new Timer();
            boolean isStartText = true;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the result cards and suggestions and drops this field's point,
                // since the text no longer names it.
                quiteRoutePlan();
                if (isStartText) {
                    startPoint = null;
                } else {
                    endPoint = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling the pending timer on every change debounces the search. Typing "ab"
                // and then "c" within DELAY ms cancels the "ab" search, and only "abc" runs, DELAY
                // ms after the last key. A cancelled Timer cannot schedule again, which is why a
                // new one is made below.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() == 0) {
                    if (isStartText) {
                        startPoint = null;
                    } else {
                        endPoint = null;
                    }
                }

                if (s.toString().indexOf(MY_LOCATION) == 0) {
                    s.delete(0, 4);
                }

                // The clear button shows only while this field has focus and text.
                if (s.length() == 0) {
                    ViewUtils.setGone(startTextClear, true);
                } else if (startText.hasFocus()) {
                    ViewUtils.setGone(startTextClear, false);
                }


                // Searches start at two characters. Shorter text schedules nothing, and the
                // earlier timer is already cancelled, so deleting down to one character stops any
                // pending search.
                if (s.length() >= 2) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task reads the Editable when it fires, so it sees the text as it
                            // is then, not as it was when scheduled.
                            String keyword = s.toString().trim();
                            if (!GalbevioUtils.isEmpty(keyword.trim())) {
                                // The keyword search uses the city id from settings, not
                                // lastCityName.
                                long lastCityId = GalbevioSettings.getCurrentCityId();
                                onClickSearchPOI(keyword, lastCityId);
                            }
                        }
                    }, DELAY);
                }
            }
        };

        endTextWatcher = new TextWatcher() {
            private Timer timer = new Timer();
            boolean isStartText = false;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                quiteRoutePlan();
                if (isStartText) {
                    startPoint = null;
                } else {
                    endPoint = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

                if (s.length() == 0) {
                    if (isStartText) {
                        startPoint = null;
                    } else {
                        endPoint = null;
                    }
                }

                if (s.toString().indexOf(MY_LOCATION) == 0) {
                    s.delete(0, 4);
                }

                if (s.length() == 0) {
                    ViewUtils.setGone(endTextClear, true);
                } else if (endText.hasFocus()) {
                    ViewUtils.setGone(endTextClear, false);
                }


                if (s.length() >= 2) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            String keyword = s.toString().trim();
                            if (!GalbevioUtils.isEmpty(keyword.trim())) {
                                long lastCityId = GalbevioSettings.getCurrentCityId();
                                onClickSearchPOI(keyword, lastCityId);
                            }
                        }
                    }, DELAY);
                }
            }
        };


        // Every editor action, whatever its actionId, is handled the same way and reported as
        // consumed.
        final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return onEditTextActionClicks(true);
            }
        };

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Any view other than endText is treated as the start field.
                boolean isStartText = false;

                if (v == endText) {
                    isStartText = false;
                } else {
                    isStartText = true;
                }

                if (isStartText) {
                    if (hasFocus && startText.getText().length() > 0) {
                        ViewUtils.setGone(startTextClear, false);
                    } else {
                        ViewUtils.setGone(startTextClear, true);
                    }
                } else {
                    if (hasFocus && endText.getText().length() > 0) {
                        ViewUtils.setGone(endTextClear, false);
                    } else {
                        ViewUtils.setGone(endTextClear, true);
                    }
                }

                // 失去焦点时，如果没有查看路线，需要设置路线
                if (!hasFocus
                        && routePlanResultLayout.getVisibility() == View.GONE
                        && !mPoiResultListDataWrapper.poiResults.isEmpty()) {

                    // Leaving a field whose point is unset, while suggestions are listed and no
                    // route is shown, picks the first suggestion without starting a route search.
                    // This runs before clearPOIResult below, which would empty the list it reads.
                    if (isStartText && startPoint == null) {

                        GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(mPoiResultListDataWrapper.poiResults.get(0));

                        onLocationPicked(galbevioPOI, true, false);

                    } else if (!isStartText && endPoint == null) {

                        final GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(mPoiResultListDataWrapper.poiResults.get(0));
                        onLocationPicked(galbevioPOI, false, false);
                    }
                }

                // Gaining focus while no route is shown reruns the search for the text already in
                // the field, so the suggestions match the field now being edited.
                if (hasFocus && (routePlanResultLayout.getVisibility() == View.GONE)) {
                    String keyword = ((TextView) v).getText().toString().trim();
                    if (!GalbevioUtils.isEmpty(keyword)) {
                        long lastCityId = GalbevioSettings.getCurrentCityId();
                        onClickSearchPOI(keyword, lastCityId);
                    }

                }

                if (!hasFocus) {
                    clearPOIResult();
                }
            }
        };

        startText.setOnFocusChangeListener(focusChangeListener);
        endText.setOnFocusChangeListener(focusChangeListener);
        startText.addTextChangedListener(startTextWatcher);
        endText.addTextChangedListener(endTextWatcher);

        //------------------- clear button listener-----------------------------
        final View.OnClickListener textOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                quiteRoutePlan();
            }
        };

        // A clear button drops its field's point. syncDataWithUI then empties that field through
        // setText without waking the watcher, and the button hides itself.
        final View.OnClickListener startTextOnClearListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startPoint = null;
                syncDataWithUI();
                quiteRoutePlan();
                ViewUtils.setGone(v, true);
            }
        };

        final View.OnClickListener endTextOnClearListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                endPoint = null;
                syncDataWithUI();
                quiteRoutePlan();
                ViewUtils.setGone(v, true);
            }
        };

        startTextClear.setOnClickListener(startTextOnClearListener);
        endTextClear.setOnClickListener(endTextOnClearListener);

        //----------------------- listeners -------------------------------------
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Touching either field hides the result cards. Returning false lets the field
                // still handle the touch for focus, cursor and click.
                if (routePlanResultLayout.getVisibility() != View.GONE) {
                    ViewUtils.setGone(routePlanResultLayout, true);
                }
                return false;
            }
        };
        startText.setOnClickListener(textOnClickListener);
        startText.setOnEditorActionListener(onEditorActionListener);
        startText.setOnTouchListener(onTouchListener);

        endText.setOnClickListener(textOnClickListener);
        endText.setOnEditorActionListener(onEditorActionListener);
        endText.setOnTouchListener(onTouchListener);

        routePlanWalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The walk card's tag holds the last successful WalkingRouteResult, set in
                // resolveOnGetWalkingRouteResult. With no tag, the click does nothing.
                if (v.getTag() instanceof WalkingRouteResult) {
                    WalkingRouteResult walkingRouteResult = (WalkingRouteResult) v.getTag();
                    Intent intent = new Intent(hostActivity, WalkingRouteDetailActivity.class);

                    // Only the first walking line goes to the detail screen. It is the same line
                    // whose time and distance the card shows.
                    intent.putExtra("ROUTE_RESULT_TAG",
                            walkingRouteResult.getRouteLines().get(0));

                    // Endpoints are passed only when they have coordinates.
                    if (startPoint != null && startPoint.getLocation() != null) {
                        intent.putExtra("WALKING_ROUTE_START_NODE_TAG", startPoint);
                    }
                    if (endPoint != null && endPoint.getLocation() != null) {
                        intent.putExtra("WALKING_ROUTE_END_NODE_TAG", endPoint);
                    }
                    hostActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the walk card only for an error-free result with at least one route line, and fills it
     * from that first line.
     */
    private void resolveOnGetWalkingRouteResult(WalkingRouteResult result) {
        // A failed or empty search must not leave the previous route on the card.
        routePlanWalkLayout.setTag(null);
        ViewUtils.setGone(routePlanWalkLayout, true);
        if (result == null || result.error != com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR) {
            Timber.e("Baidu route result got error");
            if (result != null) {
                Timber.e(result.error.name());
            }
        } else {
            // 取第一条步行路线写入到控件中
            List<WalkingRouteLine> routeLines = result.getRouteLines();
            String timeCostStr = "";
            String distanceStr = "";
            int times = 0;
            int distances = 0;

            if (routeLines != null && !GalbevioUtils.isEmpty(routeLines)) {
                WalkingRouteLine route = routeLines.get(0);

                // The totals start at zero and only the first line is added, so they equal that
                // line's duration and distance.
                times += route.getDuration();
                distances += route.getDistance();

                timeCostStr = Strings.formatTime(times);
                distanceStr = Strings.formatDistance(distances);
                timeText.setText(timeCostStr);
                distanceText.setText(distanceStr);

                routePlanWalkLayout.setTag(result);
                ViewUtils.setGone(routePlanWalkLayout, false);
            }
        }
    }

    /**
     * Shows the transit card for any non-null result, then shows either the no-data view or one
     * row per remaining route line.
     */
    private void resolveOnGetMassTransitRouteResult(final MassTransitRouteResult result) {
        if (result == null) {
            Timber.e("Baidu route result got error");
            if (result != null) {
                Timber.e(result.error.name());
            }
        } else {
            Timber.e("onGetMassTransitRouteResult:" + result.toString());
            ViewUtils.setGone(routePlanTransitsLayout, false);
            routePlanTransitsResults.removeAllViews();

            // Filtering runs before the emptiness check, so a result whose lines are all removed
            // shows the no-data view.
            filterRouteLines(result);

            // A result that has lines but an error other than RESULT_NOT_FOUND or NO_ERROR matches
            // neither branch, and the card stays visible and empty.
            if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
                    || GalbevioUtils.isEmpty(result.getRouteLines())) {

                routePlanTransitsResults.removeAllViews();
                ViewUtils.crossfade(routePlanTransitsResults, routePlanTransitsResultsNoData);
                ViewUtils.setGone(routePlanTransitsResultsNoData, false);

            } else if (result.error == com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR
                    && !GalbevioUtils.isEmpty(result.getRouteLines())) {

                ViewUtils.crossfade(routePlanTransitsResultsNoData, routePlanTransitsResults);
                //执行位置：主线程 即UI线程
                routePlanTransitsResults.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MassTransitRouteLine routeLine : result.getRouteLines()) {
                            View routeLineLayout = renderRoutLineLayout(routeLine, layoutInflater);
                            if (routeLineLayout != null) {
                                routeLineLayout.setTag(routeLine);
                                routePlanTransitsResults.addView(routeLineLayout);
                                routeLineLayout.setOnClickListener(routeLineClickListener);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes in place, through the list iterator, every route line that has a step whose vehicle
     * type is null or is neither bus nor walk. For example, a line of walk, bus, walk is kept, and
     * a line with one train step is dropped.
     */
    private void filterRouteLines(MassTransitRouteResult result) {

        if (result != null && !GalbevioUtils.isEmpty(result.getRouteLines())) {
            Iterator<MassTransitRouteLine> lineItr = result.getRouteLines().iterator();
            while (lineItr.hasNext()) {
                MassTransitRouteLine line = lineItr.next();
                if (!GalbevioUtils.isEmpty(line.getNewSteps())) {
                    List<List<MassTransitRouteLine.TransitStep>> newSteps = line.getNewSteps();
                    // goOutFlag stops the outer loop once the line is removed. Calling
                    // lineItr.remove a second time for the same line would throw
                    // IllegalStateException.
                    boolean goOutFlag = false;
                    for (List<MassTransitRouteLine.TransitStep> steps : newSteps) {
                        if (goOutFlag) {
                            break;
                        }
                        if (!GalbevioUtils.isEmpty(steps)) {
                            Iterator<MassTransitRouteLine.TransitStep> itr = steps.iterator();
                            while (itr.hasNext()) {
                                MassTransitRouteLine.TransitStep step = itr.next();
                                if (step.getVehileType() == null
                                        || (step.getVehileType() != MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS &&
                                        step.getVehileType() != MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK)) {
                                    Timber.e("gocha a invalid step, remove it. [%s] [%s], hash:[%s]",
                                            step.getVehileType(),
                                            step.getInstructions(),
                                            String.valueOf(line.hashCode())
                                    );
                                    lineItr.remove();
                                    goOutFlag = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first driving line is read, and its duration and distance fill both brand cards
     * identically.
     */
    private void resolveOnGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR) {
            Timber.e("Baidu route result got error");
            routePlanWangyuecheResults.removeAllViews();
            ViewUtils.setGone(routePlanWangyuecheLayout, true);
            if (result != null) {
                Timber.e(result.error.name());
            }
        } else {
            ViewGroup container = routePlanWangyuecheResults;
            if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
                    || GalbevioUtils.isEmpty(result.getRouteLines())) {

                container.removeAllViews();
                ViewUtils.setGone(routePlanWangyuecheLayout, true);

            } else if (result.error == com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR
                    && !GalbevioUtils.isEmpty(result.getRouteLines())) {

                DrivingRouteLine route = result.getRouteLines().get(0);

                int duration = route.getDuration();
                int distance = route.getDistance();

                // Old cards are removed first, so repeated searches do not stack cards.
                container.removeAllViews();

                View didiView = createDiDiView(container, duration, distance);
                View shenzhouView = createShenzhouView(container, duration, distance);

                container.addView(didiView);
                container.addView(shenzhouView);

                ViewUtils.setGone(routePlanWangyuecheLayout, false);
            } else {
                ViewUtils.setGone(routePlanWangyuecheLayout, true);
            }
        }
    }

    /**
     * Inflates one card without attaching it, leaving the caller to add it. A new holder bound to
     * the card gives access to its five views.
     */
    private View createShenzhouView(ViewGroup container, int duration, int distance) {
        View view = hostActivity.getLayoutInflater().inflate(R.layout.route_plan_wangyueche_result_layout, container, false);
        WangyuecheViewHolder holder = new WangyuecheViewHolder();
        ButterKnife.bind(holder, view);

        holder.wangyuecheBrandIcon.setImageResource(R.drawable.icon_scheme_list_shenzhou_logo);
        holder.wangyuecheBrandText.setText(R.string.shenzhou_zhuanche);
        holder.wazngyuecheBrandBackground.setBackgroundResource(R.color.shenzhou_theme_color);

        String timeCostStr = Strings.formatTime(duration);
        String distanceStr = Strings.formatDistance(distance);

        holder.durationText.setText(timeCostStr);
        holder.distanceText.setText(distanceStr);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view's context is handed to WangYueCheManager; no route data is passed.
                WangYueCheManager.getInstance().requestSHENZHOU(v.getContext());
            }
        });

        return view;
    }

    /**
     * Builds the same card layout with a different icon, text and colour. Unlike the other card,
     * its click passes the route endpoints.
     */
    private View createDiDiView(ViewGroup container, int duration, int distance) {
        View view = hostActivity.getLayoutInflater().inflate(R.layout.route_plan_wangyueche_result_layout, container, false);
        WangyuecheViewHolder holder = new WangyuecheViewHolder();
        ButterKnife.bind(holder, view);

        holder.wangyuecheBrandIcon.setImageResource(R.drawable.icon_scheme_list_didi_logo);
        holder.wangyuecheBrandText.setText(R.string.didi_yixia);
        holder.wazngyuecheBrandBackground.setBackgroundResource(R.color.didi_theme_color);

        String timeCostStr = Strings.formatTime(duration);
        String distanceStr = Strings.formatDistance(distance);

        holder.durationText.setText(timeCostStr);
        holder.distanceText.setText(distanceStr);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is built when the card is clicked, from the points current at that
                // moment. Keys for an endpoint without coordinates are left out.
                HashMap<String, String> map = new HashMap<>();

                Context context = v.getContext();

                if (startPoint != null && startPoint.getLocation() != null) {
                    double latitude = startPoint.getLocation().getLatitude();
                    double longitude = startPoint.getLocation().getLongitude();
                    map.put("fromlat", String.valueOf(latitude));
                    map.put("fromlng", String.valueOf(longitude));
                    map.put("fromname", startPoint.getPointName());
                }
                if (endPoint != null && endPoint.getLocation() != null) {
                    double latitude = endPoint.getLocation().getLatitude();
                    double longitude = endPoint.getLocation().getLongitude();
                    map.put("tolat", String.valueOf(latitude));
                    map.put("tolng", String.valueOf(longitude));
                    map.put("toname", endPoint.getPointName());
                }
                map.put("biz", "1");
                map.put("maptype", "baidu");
                WangYueCheManager.getInstance().requestDIDI(context, map);
            }
        });

        return view;
    }

    /**
     * Hides the result cards and empties the suggestions. Edits, clears and out-of-city plans call
     * it, so no route or suggestion from the old input stays on screen.
     */
    private void quiteRoutePlan() {
        //退出时收起查看路线控件
        if (routePlanResultLayout.getVisibility() != View.GONE) {
            routePlanResultLayout.setVisibility(View.GONE);
        }

        //清除搜索结果
        if (!mPoiResultListDataWrapper.poiResults.isEmpty()) {
            clearPOIResult();
        }
    }

    private BDLocation getMyLastLocation() {
        return mMyLastLocation;
    }

    /**
     * If both points are set, plans at once. Otherwise it fills the focused field's missing point
     * from the first suggestion and plans, or else focuses the first field still lacking a point
     * and searches its text. Always returns true.
     */
    private boolean onEditTextActionClicks(boolean needFocus) {
        ViewUtils.setGone(routePlanResultLayout, true);

        syncDataWithUI();

        if (startPoint != null && endPoint != null) {
            requestRoutePlanIfAvailable(false);
        } else {
            if (startPoint == null && getIsStartTextFocused() && !mPoiResultListDataWrapper.poiResults.isEmpty()) {

                POIResult poiResult = mPoiResultListDataWrapper.poiResults.get(0);
                GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(poiResult);

                if (galbevioPOI != null) {
                    startPoint = galbevioPOI;
                    syncDataWithUI();
                    quiteRoutePlan();
                    requestRoutePlanIfAvailable(false);
                    return true;
                }
            }

            if (endPoint == null && !getIsStartTextFocused() && !mPoiResultListDataWrapper.poiResults.isEmpty()) {
                POIResult poiResult = mPoiResultListDataWrapper.poiResults.get(0);
                GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(poiResult);

                if (galbevioPOI != null) {
                    endPoint = galbevioPOI;
                    syncDataWithUI();
                    quiteRoutePlan();
                    requestRoutePlanIfAvailable(false);
                    return true;
                }
            }


            // Start is checked before end, so when both points are missing the start field gets
            // focus and its text is searched.
            EditText missPOITextView = null;
            if (startPoint == null) {
                missPOITextView = startText;
            } else if (endPoint == null) {
                missPOITextView = endText;
            }

            if (missPOITextView != null) {
                if (needFocus && !missPOITextView.hasFocus()) {
                    requestFocus(missPOITextView);
                }

                String keyword = missPOITextView.getText().toString().trim();
                if (!GalbevioUtils.isEmpty(keyword)) {
                    long lastCityId = GalbevioSettings.getCurrentCityId();
                    onClickSearchPOI(keyword, lastCityId);
                }
            }
        }

        return true;
    }

    /**
     * Writes the point names into the fields; a null point or an empty name gives an empty field.
     * Going through setText keeps the watchers from firing, so the points are not cleared by their
     * own text.
     */
    private void syncDataWithUI() {
        if (startPoint == null || GalbevioUtils.isEmpty(startPoint.getPointName())) {
            setText(startText, "");
        } else {
            setText(startText, startPoint.getPointName());
        }

        if (endPoint == null || GalbevioUtils.isEmpty(endPoint.getPointName())) {
            setText(endText, "");
        } else {
            setText(endText, endPoint.getPointName());
        }
    }

    /**
     * Builds a new adapter on each call rather than notifying the existing one.
     */
    private void notifyPOIAdapter() {
        mPoiAdapter = new POIListAdapter(hostActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);
    }

    /**
     * Converts each step with NinjaTransitStep.from and keeps the nesting: two segments of one and
     * three steps give two lists, of sizes one and three. A null input gives an empty list.
     */
    private ArrayList<ArrayList<NinjaTransitStep>> changeBiaduStepToMyStep(List<List<MassTransitRouteLine.TransitStep>> newStepss) {
        ArrayList<ArrayList<NinjaTransitStep>> stepss = new ArrayList<>();
        if (newStepss != null) {
            for (List<MassTransitRouteLine.TransitStep> newSteps : newStepss) {
                ArrayList<NinjaTransitStep> steps = new ArrayList<>();
                if (steps != null) {
                    for (MassTransitRouteLine.TransitStep newstep : newSteps) {
                        NinjaTransitStep step = NinjaTransitStep.from(newstep);
                        steps.add(step);
                    }
                }
                stepss.add(steps);
            }
        }
        return stepss;
    }

    /**
     * Builds one row, with the inflated layout's child 0 as the total-time label and child 1 as
     * the step strip. Each segment is drawn from its first step only. Returns null when the line
     * has no segments or its first segment is empty.
     */
    private View renderRoutLineLayout(MassTransitRouteLine routeLine, LayoutInflater layoutInflater) {
        routeLine.getDistance();
        int totalDuration = routeLine.getDuration();
        routeLine.getPrice();
        View Item = null;

        ViewGroup group = null;
        String stepText = "";
        int color;

        List<List<MassTransitRouteLine.TransitStep>> newSteps = routeLine.getNewSteps();

        if (!GalbevioUtils.isEmpty(newSteps)
                && !GalbevioUtils.isEmpty(newSteps.get(0))) {

            group = (ViewGroup) layoutInflater.inflate(R.layout.route_plan_transit_result_layout, routePlanTransitsResults, false);
            TextView timeCostText = (TextView) group.getChildAt(0);
            ViewGroup stepsContainer = (ViewGroup) group.getChildAt(1);

            timeCostText.setText(Strings.formatTime(totalDuration));
            View dividerView = null;
            for (List<MassTransitRouteLine.TransitStep> transitSteps : newSteps) {
                if (!GalbevioUtils.isEmpty(transitSteps)) {
                    MassTransitRouteLine.TransitStep step = transitSteps.get(0);
                    final int duration = step.getDuration();
                    // A walk step gets a plain walk chip. A bus step gets a coloured chip named by
                    // formatMetroName, and a train step the same kind of chip from its train info.
                    // Any other step gets a grey "??" chip.
                    if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                        Item = layoutInflater.inflate(R.layout.route_plan_transit_item_walk_layout, stepsContainer, false);
                    } else if (step.getBusInfo() != null) {
                        Item = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        TextView transitStepView = (TextView) ((ViewGroup) Item).getChildAt(0);

                        String busName = step.getBusInfo().getName();
                        String busType = isMetroName(busName) ? CarManager.MERTRO : CarManager.BUS;

                        stepText = formatMetroName(busName);
                        transitStepView.setText(stepText);

                        // The chip colour comes from the line's name and from whether isMetroName
                        // sees it as a metro line.
                        color = GalbevioSettings.getLineThemeColor(null, busName, busType);

                        transitStepView.setBackgroundColor(color);
                    } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_TRAIN
                            && step.getTrainInfo() != null) {
                        Item = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        TextView transitStepView = (TextView) Item.findViewById(R.id.route_plan_transit_item_text);

                        String busName = step.getTrainInfo().getName();
                        String trainType = isMetroName(busName) ? CarManager.MERTRO : CarManager.BUS;

                        stepText = formatMetroName(busName);
                        transitStepView.setText(stepText);

                        color = GalbevioSettings.getLineThemeColor(null, busName, trainType);

                        transitStepView.setBackgroundColor(color);
                    } else {
                        Item = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        TextView transitStepView = (TextView) Item.findViewById(R.id.route_plan_transit_item_text);
                        transitStepView.setText("??");
                        transitStepView.setBackgroundResource(R.color.light_grey);
                        Timber.e("unknown step " + step.toString());
                    }

                    if (Item != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) Item.getLayoutParams();
                        // The weight is the segment's first-step duration, so chips share spare
                        // width in proportion to time. A step of 300 next to one of 900 gives the
                        // second chip three times the first chip's share.
                        layoutParams.weight = duration;
                        // A divider is inflated after each chip but added only before the next
                        // one, so dividers sit between chips and never at the ends.
                        if (dividerView != null) {
                            stepsContainer.addView(dividerView);
                        }

                        stepsContainer.addView(Item);
                        dividerView = layoutInflater.inflate(R.layout.route_plan_transit_item_divider, stepsContainer, false);
                    }
                }
            }
        }
        return group;
    }

    /**
     * Removes the first two characters of a metro line name five or more characters long. For
     * example, a seven-character name that starts with METRO and ends with HAO_XIAN comes back
     * with five characters. Null, short or non-metro names are returned unchanged.
     */
    public static String formatMetroName(String busName) {
        if (busName != null && busName.length() >= 5 && isMetroName(busName)) {
            busName = busName.substring(2);
        }
        return busName;
    }

    /**
     * True when the first two characters equal METRO and the last two equal HAO_XIAN. The name
     * must be non-null and at least two characters long, or the substring calls throw.
     */
    public static boolean isMetroName(String busName) {
        return METRO.equals(busName.substring(0, 2))
                && HAO_XIAN.equals(busName.substring(busName.length() - 2, busName.length()));
    }

    /**
     * Writes text without triggering the field's watcher: it removes the watcher, sets the text,
     * moves the cursor to the end and adds the watcher back. Without this, writing a point name
     * would null the point it names and start a search. Equal text returns early and leaves the
     * cursor where it is.
     */
    private void setText(EditText textView, @NonNull final CharSequence text) {
        if (textView.getText().toString().equals(text.toString())) {
            return;
        }
        TextWatcher textWatcher = null;

        if (textView.equals(startText)) {
            textWatcher = startTextWatcher;
        } else if (textView.equals(endText)) {
            textWatcher = endTextWatcher;
        }
        if (textWatcher != null) {
            textView.removeTextChangedListener(textWatcher);
        }
        textView.setText(text);

        if (textView.getText().length() != 0) {
            textView.setSelection(text.length());
        }
        if (textWatcher != null) {
            textView.addTextChangedListener(textWatcher);
        }
    }

    /**
     * The search in flight, if any. A new search cancels it first.
     */
    private SafeAsyncTask searchPOITask;

    /**
     * Runs the app's own station search in the background. On success it rebuilds the suggestions
     * and starts the Baidu city search for the same keyword.
     */
    public void onClickSearchPOI(final String keyword, final long lastCityId) {
        if (searchPOITask != null && searchPOITask.isRunning()) {
            searchPOITask.cancel(true);
        }
        if (MY_LOCATION.equals(keyword)) {
            clearPOIResult();
        } else {
            searchPOITask = new SafeAsyncTask() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // Starting a search hides the result cards.
                    ViewUtils.setGone(routePlanResultLayout, true);
                }

                @Override
                public Object call() throws Exception {
                    // Runs off the main thread and trims the keyword again before sending it.
                    return hostActivity.getBootstrapService().poiSearch(lastCityId, keyword.trim());
                }

                @Override
                protected void onSuccess(Object o) throws Exception {
                    super.onSuccess(o);
                    // The lists the adapter and the Baidu callback share are changed on the main
                    // thread only.
                    PoiSearchResult poiSearchResult = (PoiSearchResult) o;
                    // A null result skips the clearing, so the old app results stay, but the Baidu
                    // search below still runs.
                    if (poiSearchResult != null) {
                        mPoiResultListDataWrapper.metroLines.clear();
                        mPoiResultListDataWrapper.busLines.clear();
                        mPoiResultListDataWrapper.metroStations.clear();
                        mPoiResultListDataWrapper.busStations.clear();
                        mPoiResultListDataWrapper.baiduPOIList.clear();
                        mPoiResultListDataWrapper.poiResults.clear();

                        List<POIResult> tmpPOIList = new ArrayList<>();

                        final List<GalbevioBusStation> stations = poiSearchResult.getStations();

                        if (stations != null) {
                            // Stations are split by type through CarManager; unknown types are
                            // logged and dropped.
                            for (final GalbevioBusStation station : stations) {
                                String type = station.getStation_type();
                                if (CarManager.getInstance().isMetro(type)) {
                                    mPoiResultListDataWrapper.metroStations.add(station);
                                } else if (CarManager.getInstance().isBus(type)) {
                                    mPoiResultListDataWrapper.busStations.add(station);
                                } else {
                                    Timber.e("Invalid station_type " + type);
                                }
                            }

                            for (GalbevioBusStation station : mPoiResultListDataWrapper.metroStations) {
                                String sectionName = "轨交站点";
                                tmpPOIList.add(new POIResult(R.drawable.icon_search_subway, station.getName(), station.getDisplayString(), sectionName, station));
                            }
                            for (GalbevioBusStation station : mPoiResultListDataWrapper.busStations) {
                                String sectionName = "公交站点";
                                tmpPOIList.add(new POIResult(R.drawable.icon_search_bus, station.getName(), station.getDisplayString(), sectionName, station));
                            }

                            // Metro stations go ahead of bus stations, and both are inserted at
                            // index 0, ahead of anything else in poiResults.
                            mPoiResultListDataWrapper.poiResults.addAll(0, tmpPOIList);
                        }
                    }

                    String formattedCityName = GalbevioSettings.formatCityName(lastCityName);
                    // The Baidu callback later appends its points after these stations. The
                    // adapter is rebuilt now with the stations, and again when the Baidu points
                    // arrive in ROUTE_PLAN mode.
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city(formattedCityName).keyword(keyword));
                    notifyPOIAdapter();
                }
            };

            searchPOITask.execute();
        }
    }

    private View.OnClickListener getPoiResultListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    Object tag = view.getTag();
                    int position = -1;
                    // The clicked row is searched for among the visible children only, so position
                    // counts from the first visible row, not from the top of the data. A row that
                    // is not found gives -1, which is logged and still passed on.
                    for (int i = 0; i < mPoiSearchResultList.getChildCount(); i++) {
                        View childView = mPoiSearchResultList.getChildAt(i);
                        if (view.equals(childView)) {
                            position = i;
                            break;
                        }
                    }
                    if (position == -1) {
                        Timber.e("mPoiResultListener get a invalid position " + position);
                    }
                    // Only rows whose tag is the adapter's ViewHolder are handled.
                    if (tag instanceof POIListAdapter.ViewHolder) {
                        POIListAdapter.ViewHolder holder = (POIListAdapter.ViewHolder) tag;
                        onPoiResultClick(view, holder, hostActivity, position);
                    }
                }
            }
        };
    }

    /**
     * Converts the row's POIResult, empties the suggestions, then gives the point to the focused
     * field. A result that converts to null still clears the list but picks nothing, because
     * onLocationPicked(GalbevioPOI) ignores null.
     */
    public void onPoiResultClick(View view, final POIListAdapter.ViewHolder holder, final GalbevioActivity homePageActivity, int position) {
        if (holder.poiResult != null) {
            GalbevioPOI selectedPoint = poiResultTOGalbevioPOi(holder.poiResult);

            clearPOIResult();
            onLocationPicked(selectedPoint);
        }
    }

    /**
     * Baidu points, recognised by the section name set in onGetPoiResult, take the PoiInfo's city,
     * coordinates and name. Stations take lastCityName, their own name and the coordinates of the
     * stop on their first connecting line, with location[0] as latitude and location[1] as
     * longitude. Returns null for null input, for a station without connecting lines or
     * coordinates, and for any other data.
     */
    private GalbevioPOI poiResultTOGalbevioPOi(POIResult poiResult) {
        GalbevioPOI galbevioPOI = null;
        if (poiResult != null) {
            if ("地点".equals(poiResult.getSectionName())) {
                if (poiResult.getOriginData() instanceof PoiInfo) {
                    PoiInfo poi = (PoiInfo) poiResult.getOriginData();
                    galbevioPOI = new GalbevioPOI();
                    galbevioPOI.setCityName(poi.city);
                    galbevioPOI.setLocation(new Location(poi.location.latitude, poi.location.longitude));
                    galbevioPOI.setPointName(poi.name);
                }
            }
            if (poiResult.getOriginData() instanceof GalbevioBusStation) {
                GalbevioBusStation station = (GalbevioBusStation) poiResult.getOriginData();
                if (!GalbevioUtils.isEmpty(station.getConnecting_lines())) {
                    long stop_id = ((ConnectingLine) station.getConnecting_lines().get(0)).getStop_id();
                    double[] location = GalbevioBusStation.getAltLocationByStopId(station, stop_id).getLocation();
                    if (location != null) {
                        galbevioPOI = new GalbevioPOI();
                        galbevioPOI.setCityName(lastCityName);
                        galbevioPOI.setLocation(new Location(location[0], location[1]));
                        galbevioPOI.setPointName(station.getName());
                    } else {
                        // A stop without coordinates shows a short toast naming the station and
                        // stop id, and null is returned.
                        Toaster.showShort(hostActivity, station + "has no location with stop id " + stop_id);
                    }
                }
            }
        }
        return galbevioPOI;
    }

    /**
     * Empties every list in the wrapper and rebuilds the adapter, so the suggestion list shows
     * nothing.
     */
    private void clearPOIResult() {
        mPoiResultListDataWrapper.clear();
        notifyPOIAdapter();
    }

    /**
     * Ignores null. Otherwise it fills whichever field getIsStartTextFocused names and requests a
     * route.
     */
    public void onLocationPicked(GalbevioPOI pickedPoint) {
        if (pickedPoint != null) {
            boolean startFocus = getIsStartTextFocused();
            onLocationPicked(pickedPoint, startFocus);
        }
    }

    /**
     * Reports start when neither field has focus.
     */
    private boolean getIsStartTextFocused() {
        boolean startFocused = true;
        if (startText.hasFocus()) {
            startFocused = true;
        } else if (endText.hasFocus()) {
            startFocused = false;
        }
        return startFocused;
    }

    public void onLocationPicked(GalbevioPOI pickedPoint, boolean isStartPoint) {
        onLocationPicked(pickedPoint, isStartPoint, true);
    }

    /**
     * Shows the clear button of the filled field and hides the other one. With needRoutePlan
     * false, the point is only stored and shown, as the pick on blur does.
     */
    public void onLocationPicked(GalbevioPOI pickedPoint, boolean isStartPoint, boolean needRoutePlan) {
        if (isStartPoint) {
            startPoint = pickedPoint;
            ViewUtils.setGone(startTextClear, false);
            ViewUtils.setGone(endTextClear, true);
        } else {
            endPoint = pickedPoint;
            ViewUtils.setGone(startTextClear, true);
            ViewUtils.setGone(endTextClear, false);
        }


        this.syncDataWithUI();

        if (needRoutePlan) {
            requestRoutePlanIfAvailable(true);
        }
    }

    /**
     * Returns true only when the three searches were started. With a point missing it returns
     * false and, if asked, focuses the first empty field, start before end.
     */
    public boolean requestRoutePlanIfAvailable(boolean needFocus) {
        boolean requested = false;
        if (startPoint == null) {
            if (needFocus) {
                requestFocus(startText);
            }
        } else if (endPoint == null) {
            if (needFocus) {
                requestFocus(endText);
            }
        } else {
            // A point whose city name is null passes this check; only a non-null name that differs
            // from the current city blocks the search. For example, a start city of null with an
            // end city equal to the current one still searches.
            String curCityName = GalbevioCityManager.getCurrentCity().getName();
            // 出圈不查询
            if ((endPoint.getCityName() != null && !endPoint.getCityName().equals(curCityName))
                    || (startPoint.getCityName() != null && !startPoint.getCityName().equals(curCityName))) {
                Toaster.showShort(hostActivity, R.string.route_plan_outside_city_is_not_support_yet);
                quiteRoutePlan();
            } else {
                hostActivity.hideSoftKeyboard();

                // 需要同时进行 公交 步行 网约车查询
                LatLng startLocation = new LatLng(startPoint.getLocation().getLatitude(), startPoint.getLocation().getLongitude());
                PlanNode startNode = PlanNode.withLocation(startLocation);

                // The result layout is shown before the searches, and each card then appears or
                // hides as its own callback arrives.
                ViewUtils.setGone(routePlanResultLayout, false);

                LatLng endLocation = new LatLng(endPoint.getLocation().getLatitude(), endPoint.getLocation().getLongitude());
                PlanNode endNode = PlanNode.withLocation(endLocation);

                mRoutePlanSearchWalking.walkingSearch((new WalkingRoutePlanOption())
                        .from(startNode).to(endNode));

                mRoutePlanSearchTransit.masstransitSearch(
                        new MassTransitRoutePlanOption()
                                .from(startNode).to(endNode));

                mRoutePlanSearchDiving.drivingSearch((new DrivingRoutePlanOption())
                        .from(startNode).to(endNode));

                requested = true;
            }
        }
        return requested;
    }

    private void requestFocus(EditText textView) {
        requestFocus(textView, true);
    }

    /**
     * Opens the keyboard on the field if asked, focuses it when it is not already focused, and
     * moves the cursor to the end of any text.
     */
    private void requestFocus(EditText textView, boolean showKeyboard) {
        if (showKeyboard) {
            hostActivity.showSoftKeyboard(textView);
        }
        if (!textView.hasFocus()) {
            textView.requestFocus();
        }
        if (textView.getText().length() != 0) {
            textView.setSelection(textView.getText().length());
        }
    }

    public void expandRoutePlanView() {
    }

    public void collapseRoutePlanView(Handler.Callback listener) {
    }

    /**
     * Kept in a field so switchStartAndEndPoint can detach it and attach it again.
     */
    View.OnFocusChangeListener focusChangeListener;
    /**
     * Kept so setText can detach the watchers while it writes text.
     */
    private TextWatcher startTextWatcher;
    private TextWatcher endTextWatcher;

    @OnClick(R.id.exchange_start_dest_layout)
    public void switchStartAndEndPoint(View view) {
        GalbevioPOI tmp = startPoint;
        startPoint = endPoint;
        endPoint = tmp;

        Editable tmpText = startText.getText();
        setText(startText, endText.getText());
        setText(endText, tmpText);

        requestRoutePlanIfAvailable(false);

        // 选择等待焦点的一方
        if (focusChangeListener != null) {
            // The focus listener is detached while focus moves, so the move does not pick a
            // suggestion, search again or clear the list. Focus goes to the other field without
            // opening the keyboard.
            startText.setOnFocusChangeListener(null);
            endText.setOnFocusChangeListener(null);
        }
        if (startText.hasFocus()) {
            requestFocus(endText, false);
        } else {
            requestFocus(startText, false);
        }
        if (focusChangeListener != null) {
            startText.setOnFocusChangeListener(focusChangeListener);
            endText.setOnFocusChangeListener(focusChangeListener);
        }
    }


    /**
     * Empties the suggestions and transit rows and both points, then blanks both fields. The walk
     * and driving cards are left as they are.
     */
    public void clearData() {
        clearPOIResult();
        routePlanTransitsResults.removeAllViews();

        startPoint = null;
        endPoint = null;

        syncDataWithUI();
    }

    /**
     * Ignores results that are not RESULT_OK, results without data, and results that arrive
     * outside ROUTE_PLAN mode. A picked location fills a field and requests a route.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("RESULT_LOCATION_TAG")) {
                    GalbevioPOI galbevioPOI = (GalbevioPOI) data.getParcelableExtra("RESULT_LOCATION_TAG");
                    if (uiMode == HomePageActivity.UIMode.ROUTE_PLAN && galbevioPOI != null) {
                        // the request code names the field the picked location fills
                        onLocationPicked(galbevioPOI, requestCode == 1001);
                    }
                }
            }
        }
    }

    /**
     * Pause in milliseconds after the last keystroke before a watcher searches.
     */
    public static final long DELAY = 300;
    public static final long MIN_KEY_COUNT = 2;
    /**
     * Starting location handed to the map picker; null until setContextLocation is called.
     */
    private LatLng contextLocation;

    public void setContextLocation(LatLng contextLocation) {
        this.contextLocation = contextLocation;
    }

    /**
     * Views of one brand card, filled by ButterKnife.bind(holder, view) in the two card-building
     * methods.
     */
    public class WangyuecheViewHolder {
        @Bind(R.id.route_plan_brand_image)
        ImageView wangyuecheBrandIcon;

        @Bind(R.id.route_plan_brand_text)
        TextView wangyuecheBrandText;

        @Bind(R.id.route_plan_brand_backgroung)
        View wazngyuecheBrandBackground;

        @Bind(R.id.route_plan_time_text)
        TextView durationText;

        @Bind(R.id.route_plan_distance_text)
        TextView distanceText;
    }

    /**
     * Drops the host reference and destroys the adapter. Methods that use hostActivity must not
     * run after this.
     */
    public void onDestroy() {
        hostActivity = null;
        if (mPoiAdapter != null) {
            mPoiAdapter.onDestroy();
        }
        mPoiAdapter = null;
    }

    public GalbevioPOI getStartPoint() {
        return startPoint;
    }

    /**
     * Sets the field only: the text field is not updated and no route is requested.
     */
    public void setStartPoint(GalbevioPOI startPoint) {
        this.startPoint = startPoint;
    }

    public GalbevioPOI getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(GalbevioPOI endPoint) {
        this.endPoint = endPoint;
    }

}
