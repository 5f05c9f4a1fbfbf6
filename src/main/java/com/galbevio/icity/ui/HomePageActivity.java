/*
 * Runs the home screen: a Baidu map with a fixed centre pin, a list of nearby transit lines laid
 * over its lower part, and a drawer of sidebar settings. Each finished map move calls
 * afterScrollMap, which stores the centre and starts a reverse geocode. The geocode result can
 * switch the city, then sets the address hint and fetches nearby line stations and event cells,
 * while the move handler fetches or clears the bike, parking and event overlays. Real-time
 * arrivals refresh when the scheduler broadcast fires, for the lines the adapter reports as in
 * scope. Sidebar toggles save to GalbevioSettings and send broadcasts that a receiver handles, but
 * only between onResume and onPause. The adapter and the background tasks share
 * mLineListDataWrapper, lastCityId and the static lastLocation.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garvidor.didi.openapi.DIOpenSDK;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.CityListResponse;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.LoadingStatus;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.GalbevioPOIMyLocation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.maputil.BikeStationOverlayManager;
import com.galbevio.icity.maputil.CampaignOverlayManager;
import com.galbevio.icity.maputil.FavouritePOIOverlayManager;
import com.galbevio.icity.maputil.ParkingStationOverlayManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.POISearchManager;
import com.galbevio.icity.model.RoutePlanManager;
import com.galbevio.icity.model.TransportationCardManager;
import com.galbevio.icity.model.UserLocationManager;
import com.galbevio.icity.model.WangYueCheManager;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.model.GalbevioImageLoader;
import com.galbevio.icity.ui.view.BlurAndDimView;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListMap;

import timber.log.Timber;

/**
 * Fields used here but declared nowhere in this class, such as mMapView, mBaiduMap, mMarkPin,
 * pinWrapper, relocateImage, favouriteImage, mLocClient, mReceiver and bootstrapService, come from
 * MapActivity or its ancestors, as do the scheduler, centerLocation and getCenterPointOfMap.
 */
public class HomePageActivity extends MapActivity{

    /**
     * updateSideBar compares lastCityName against this name. The transportation card row is shown,
     * and its balance queried, only when the two are equal.
     */
    private static final String SHANG_HAI_SHI = "上海市";
    /**
     * Undefined city name for first time locating
     */
    public static final String DEFAULT_CITY_NAME = "";
    /**
     * Boolean extra read in onNewIntent: true opens the drawer and false closes it, each only if
     * the drawer is not already in that state. An intent without the extra leaves the drawer
     * alone.
     */
    public static final String OPEN_SIDEBAR_TAG = "OPEN_SIDEBAR_TAG";
    /**
     * Resolved once, when the class is initialised, through BootstrapApplication.getInstance(), so
     * the application instance must exist by then. It fills the sidebar city text in onCreate, and
     * the delayed runnable there compares the text against it to see whether a real city name has
     * arrived.
     */
    private static final String DING_WEI_ZHONG = BootstrapApplication.getInstance().getString(R.string.locating);

    /**
     * This same view is cast to EditText as poiSearchText in onCreate. Its hint holds the current
     * centre address, and during POI search its tag holds that address so collapseSearchText can
     * put it back.
     */
    @Bind(R.id.my_location_text)
    TextView myLocationText;
    @Bind(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @Bind(R.id.left_drawer)
    public View mLeftDrawer;

    /**
     * Its first header is a blank view sized so only a strip of rows shows under the map.
     * Scrolling the list moves the map views through setTranslationYToMapViews.
     */
    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mLineListView;
    /**
     * Shifted up by half the visible list height in scrollListViewIfTooNarrow, which keeps the
     * map's centre pin over the part of the map still uncovered.
     */
    @Bind(R.id.baidumap_bundle)
    View mapContainer;
    @Bind(R.id.request_route_image)
    View requestRouteImage;
    @Bind(R.id.navigation_icon)
    View navigationIcon;
    @Bind(R.id.poi_text_clear)
    ImageView poiTextClear;
    @Bind(R.id.poi_search_result_layout)
    ViewGroup mPoiSearchResultLayout;
    @Bind(R.id.poi_search_result_list)
    ListView mPoiSearchResultList;
    /**
     * hereWrapper and thereWrapper make the map centre the start or the end of a route plan. Both
     * sit inside hereAndThereWrapper, which setupPopupWindow shows only in HERE_AND_THERE mode.
     */
    @Bind(R.id.here_wrapper)
    public View hereWrapper;
    @Bind(R.id.there_wrapper)
    public View thereWrapper;
    /**
     * The single button used in ROUTE popup mode. It plans a route from the device fix to the map
     * centre.
     */
    @Bind(R.id.route_image)
    public View routeImage;
    @Bind(R.id.here_and_there_wrapper)
    public View hereAndThereWrapper;
    @Bind(R.id.here_and_there_divider)
    public View hereAndThereDivider;
    /**
     * Passed to BlurActionBarDrawerToggle in setupNavDrawer, which uses it while the drawer
     * slides.
     */
    @Bind(R.id.blurrer)
    BlurAndDimView blurrer;

    @Bind(R.id.sidebar_user_portrait_icon)
    CircleImageView sidebarUserPortraitIcon;
    @Bind(R.id.sidebar_user_name_text)
    TextView sidebarUserNameText;
    @Bind(R.id.sidebar_event_layout)
    ViewGroup sidebarEventLayout;
    @Bind(R.id.sidebar_realtime_layout)
    ViewGroup sidebarRealTimeLayout;
    @Bind(R.id.sidebar_realtime_text)
    TextView sidebarRealtimeText;
    @Bind(R.id.sidebar_realtime_icon)
    ImageView sidebarRealtimeIcon;
    @Bind(R.id.sidebar_transp_card_layout)
    ViewGroup sidebarTranspCardLayout;
    @Bind(R.id.sidebar_transp_card_text)
    TextView sidebarTranspCardText;
    @Bind(R.id.sidebar_transp_card_balance_text)
    TextView sidebarCardBalanceText;
    @Bind(R.id.sidebar_user_layout)
    ViewGroup sidebarUserInfoLayout;
    @Bind(R.id.sidebar_current_city_layout)
    ViewGroup sidebarCurrentCityLayout;
    @Bind(R.id.sidebar_collect_layout)
    ViewGroup sidebarCollectLayout;
    @Bind(R.id.sidebar_bus_layout)
    ViewGroup busLayout;
    @Bind(R.id.sidebar_metro_layout)
    ViewGroup sidebarMetroLayout;
    @Bind(R.id.sidebar_taxi_layout)
    ViewGroup sidebarTaxiLayout;
    @Bind(R.id.sidebar_bike_layout)
    ViewGroup sidebarBikeLayout;
    @Bind(R.id.sidebar_parking_layout)
    ViewGroup sidebarParkingLayout;

    @Bind(R.id.sidebar_current_city_text)
    TextView sidebarCurrentCityText;
    @Bind(R.id.sidebar_current_city_icon)
    ImageView sidebarCurrentCityIcon;
    @Bind(R.id.sidebar_collect_text)
    TextView sidebarCollectText;
    @Bind(R.id.sidebar_collect_icon)
    ImageView sidebarCollectIcon;
    @Bind(R.id.sidebar_event_text)
    TextView sidebarEventText;
    @Bind(R.id.sidebar_event_icon)
    ImageView sidebarEventIcon;
    @Bind(R.id.sidebar_bus_text)
    TextView sidebarBusText;
    @Bind(R.id.sidebar_metro_text)
    TextView sidebarMetroText;
    @Bind(R.id.sidebar_taxi_text)
    TextView sidebarTaxiText;
    @Bind(R.id.sidebar_bike_text)
    TextView sidebarBikeText;
    @Bind(R.id.sidebar_park_text)
    TextView sidebarParkText;

    @Bind(R.id.sidebar_metro_icon)
    ImageView sidebarMetroIcon;
    @Bind(R.id.sidebar_bus_icon)
    ImageView sidebarBusIcon;
    @Bind(R.id.sidebar_taxi_icon)
    ImageView sidebarTaxiIcon;
    @Bind(R.id.sidebar_bike_icon)
    ImageView sidebarBikeIcon;
    @Bind(R.id.sidebar_park_icon)
    ImageView sidebarParkIcon;
    @Bind(R.id.sidebar_bus_radius_text)
    TextView sidebarBusRadiusText;
    @Bind(R.id.sidebar_bus_radius_icon)
    ImageView sidebarBusRadiusIcon;

    /**
     * The sidebar checkboxes are bound to onCheckChange. Setting one programmatically to a new
     * state, as initSideBarFromSetting does, also fires that handler, which saves the value and
     * sends the matching broadcast.
     */
    @Bind(R.id.sidebar_bus_chk)
    CheckBox busCheck;
    @Bind(R.id.sidebar_metro_chk)
    CheckBox sidebarMetroCheck;
    @Bind(R.id.sidebar_taxi_chk)
    CheckBox sidebarTaxiCheck;
    @Bind(R.id.sidebar_bike_chk)
    CheckBox sidebarBikeCheck;
    @Bind(R.id.sidebar_parking_chk)
    CheckBox sidebarParkingCheck;
    @Bind(R.id.sidebar_realtime_chk)
    CheckBox sidebarRealTimeCheck;

    /**
     * Hidden in onMapStatusChangeStart and shown again only when a reverse geocode succeeds, so
     * the popup never shows an address for a position the map has already left.
     */
    @Bind(R.id.center_popup_layout)
    public View centerPopup;

    /**
     * The mode last applied by scrollListViewIfTooNarrow, which rebuilds the layout only when the
     * newly computed mode differs. It starts null, so the first call always applies a mode.
     */
    MapHeightMode mMapHeightMode;
    /**
     * Bottom of the map view's parent, read lazily the first time it is needed and then cached.
     * Null means it has not been measured yet; the header height is always derived from this value
     * minus the visible list height.
     */
    Integer mapViewFullScreenHeight;
    /**
     * First set from a measured, freshly inflated row layout in fixListHeaderYToAlignWithMapView,
     * then replaced by the height of the first real row once one has been laid out.
     */
    int lineItemHeight;
    private View listHeader;
    private View listHeaderDivider;
    /**
     * True until the first fix with usable coordinates arrives. Only that fix re-centres the map,
     * and the failure toast for a null location shows only while this is still true.
     */
    private boolean firstReceiveLocation = true;

    /**
     * The four overlay managers are created in onCreate after setupBaiduMap has registered the map
     * listeners, which is why those listeners null-check them.
     */
    private ParkingStationOverlayManager mParkingStationOverlayManager ;
    private BikeStationOverlayManager mBikeStationOverlayManager ;
    private FavouritePOIOverlayManager mFavouritePOIOverlayManager;
    private CampaignOverlayManager mCampaignOverlayManager ;
    private RoutePlanManager routePlanManager;

    POISearchManager poiSearchManager;

    EditText poiSearchText;

    private BlurActionBarDrawerToggle mDrawerToggle;
    /**
     * Latest usable device fix. The relocate button, the ROUTE popup start point and
     * requestDIDICar read it; while it is null they fall back to restarting the location client or
     * showing a toast.
     */
    private BDLocation mMyLastLocation;

    HomePageLineListAdapter mAdapter;
    // Data shown in the homepage line list
    LineListDataWrapper mLineListDataWrapper = new LineListDataWrapper();
    /**
     * -1 means no city yet. showAddFavouriteDialog refuses to save while it is -1; onCityChanged
     * sets it, and most fetches refresh it from GalbevioSettings.getCurrentCityId().
     */
    private long lastCityId = -1L;
    /**
     * Changed only in onCityChanged. The geocode listener compares it with the geocoded city name
     * to decide whether the city changed, and treats the empty default as the first locate.
     */
    public String lastCityName = DEFAULT_CITY_NAME;

    /**
     * Indicate popup window type in homepage;
     * If popup windows contain one button, this type is {@link PopUpWindowType#ROUTE}
     * otherwise, it's {@link PopUpWindowType#HERE_AND_THERE}
     */
    public PopUpWindowType popUpWindowType = PopUpWindowType.HERE_AND_THERE;
    public UIMode uiMode = UIMode.HOMEPAGE;

    /**
     * A GeoCoder mGeoCoder allow us to search location and covert between address & latlng
     */
    GeoCoder mGeoCoder;
    /**
     * Last map centre accepted by afterScrollMap. Static, so it outlives this instance; the popup
     * buttons, the favourite dialog and the favourites screen all read it.
     */
    public static LatLng lastLocation;
    /**
     * District, street and street number joined from the latest reverse geocode; the favourite
     * dialog saves it as the place's address.
     */
    public static  String lastLocationAddress;
    /**
     * True from the moment afterScrollMap sends a reverse geocode until its result arrives. The
     * popup buttons refuse to start a route plan meanwhile, since the hint would still name the
     * previous position.
     */
    private boolean isReversingGeoCode = false;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and any other
     * code goes to super.onActivityResult.
     */
    private static final int REQUEST_FOR_USERINFO = 1008;
    private static final int REQUEST_FOR_LOGIN = 1007;
    private static final int REQUEST_FOR_TRANSPORTATION_CARD = 1006;
    public static final int REQUEST_FOR_PICK_START_LOCATION = 1001;
    public static final int REQUEST_FOR_PICK_DEST_LOCATION = 1002;
    public static final int REQUEST_FOR_PICK_CITY = 1000;
    public static final int REQUEST_FOR_ROUTEPLAN = 1009;
    public static final int REQUEST_FOR_LINE_DETAIL = 1003;
    private static final int REQUEST_FOR_EVENT_CENTER = 1005;
    private static final int REQUEST_FOR_FAVOURITE_CENTER = 1004;

    /**
     * Extra key holding a serialized ConnectingLine in the fetch_one_line broadcast; the receiver
     * passes that line, possibly null, to fetchLineRealTimeDate.
     */
    public static final String FETCH_ONE_LINE_TAG = "FETCH_ONE_LINE_TAG";

    private static final float DISABLE_ALPHA = 0.2f;
    private static final float ENABLE_ALPHA = 1f;

    @Override
    public BootstrapService getBootstrapService() {
        // The field is filled by the Dagger injection in onCreate, so this returns null if called
        // before onCreate.
        return bootstrapService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any other setup, because fetchCityList and the other fetches read
        // the injected bootstrapService.
        BootstrapApplication.component().inject(this);
        setContentView(R.layout.main_activity_galbevio);
        // common init
        poiSearchText = (EditText) myLocationText;

        setupPopupWindow();
        mGeoCoder = setupGeoCoder();
        // Header views are added in setupListView before setAdapter, an order the platform
        // ListView needs on older Android versions.
        setupListView();
        mAdapter = new HomePageLineListAdapter(this, mLineListDataWrapper);
        mLineListView.setAdapter(mAdapter);
        // bindMapView assigns mBaiduMap and the pin and button views that setupBaiduMap and
        // setupPOISearch use next, so it must come first.
        bindMapView();
        setupBaiduMap();
        setupNavDrawer();
        initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);

        updateSideBar();

        // Placeholder until a city is known. The runnable below fires after one location scan span
        // and replaces the text only if it still equals the placeholder, so a city name set in the
        // meantime is kept.
        sidebarCurrentCityText.setText(DING_WEI_ZHONG);
        // clear '定位中' if lastest city name is empty
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (DING_WEI_ZHONG.equals(sidebarCurrentCityText.getText().toString())) {
                    if (GalbevioUtils.isEmpty(lastCityName)) {
                        sidebarCurrentCityText.setText(R.string.locating_failed);
                    } else {
                        sidebarCurrentCityText.setText(lastCityName);
                    }
                }
            }
        }, GalbevioSettings.DEFAULT_SCAN_SPAN);

        // The overlay managers need mMapView, which bindMapView set above.
        mBikeStationOverlayManager = new BikeStationOverlayManager(mMapView, this);
        mFavouritePOIOverlayManager = new FavouritePOIOverlayManager(mMapView, this);
        mParkingStationOverlayManager = new ParkingStationOverlayManager(mMapView,this);

        mCampaignOverlayManager = new CampaignOverlayManager(mMapView,this);
        setupPOISearch();
        setupRoutePlan();
        setupListeners();
        setupDIDI();

        // Runs in the background and refreshes only GalbevioCityManager's stored list; nothing on
        // screen waits for it.
        fetchCityList();

        // Created last, so location callbacks that arrive earlier skip it; onReceiveLocation
        // null-checks it for that case.
        userLocationManager =new UserLocationManager(mMapView, this);
        
    }
    UserLocationManager userLocationManager;

    /**
     * The background call asks the service for the city list and stores it in GalbevioCityManager
     * only when the reply is non-null with a non-empty result, so a failed or empty reply keeps
     * whatever list was stored before. The task returns null and no callback touches the UI.
     */
    private void fetchCityList(){
        SafeAsyncTask task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                GalbevioCityManager.getInstance().getAllCities();
                CityListResponse o = bootstrapService.getCityList(GalbevioUtils.getIdentification());
                if (o !=null && !GalbevioUtils.isEmpty(o.getResult())){
                    GalbevioCityManager.getInstance().setAllCities(o.getResult());
                }
                GalbevioCityManager.getInstance().getAllCities();
                return null;
            }
        };
        task.execute();
    }

    /**
     * Puts CarManager's taxi lines into the shared line map, then refreshes the list and its
     * height mode.
     */
    private void fillTaxiToLines(){
        CarManager.addTaxiLines(mLineListDataWrapper.mLines);
        updateUIWithValidation();
    }

    /**
     * register didi
     */
    private void setupDIDI() {
        // Registers the app with DIOpenSDK and sets its map type to BAIDU, which matches the Baidu
        // coordinates requestDIDICar later sends.
        DIOpenSDK.registerApp(this, "YOUR_DIDI_APP_ID", "YOUR_DIDI_APP_SECRET");
        DIOpenSDK.setMapSdkType(DIOpenSDK.MapLocationType.BAIDU);
    }

    /**
     * Sidebar related.
     */
    private void updateSideBar() {
        updateSideBarUserInfo();
        initSideBarFromSetting();
        if (!GalbevioUtils.isEmpty(lastCityName)) {
            sidebarCurrentCityText.setText(lastCityName);
        }
        ViewUtils.setGone(sidebarCollectLayout, false);
        if (SHANG_HAI_SHI.equals(lastCityName)) {
            ViewUtils.setGone(sidebarTranspCardLayout, false);
            queryTranspCardBalance(sidebarCardBalanceText);
        } else {
            ViewUtils.setGone(sidebarTranspCardLayout, true);
        }

    }

    /**
     * A missing user or an empty portrait URL shows the bundled logo, and a null nickname shows an
     * empty name. The shared click listener checks login state when tapped, not when bound, so
     * logging in or out without a rebind still opens the right screen.
     */
    private void updateSideBarUserInfo() {
        GalbevioUser loginedUser = GalbevioLoginManager.getInstance().getLoggedUser();
        if (loginedUser == null) {
            sidebarUserPortraitIcon.setImageResource(R.drawable.icon_hezai_logo_android);
            sidebarUserNameText.setText(R.string.not_login_user_name);
        } else {
            if (GalbevioUtils.isEmpty(loginedUser.getUserPortrait())) {
                Timber.e("user [%s] 's portrait url [%s] is empty ", loginedUser.getUsername(), loginedUser.getUserPortrait());
                sidebarUserPortraitIcon.setImageResource(R.drawable.icon_hezai_logo_android);

            } else {
                GalbevioImageLoader.with(this)
                    .load(loginedUser.getUserPortrait())
                    .into(sidebarUserPortraitIcon);
            }
            sidebarUserNameText.setText(loginedUser.getNickname() == null ? "" : loginedUser.getNickname());
        }

        View.OnClickListener userPortraitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GalbevioLoginManager.getInstance().isLogin()) {
                    Intent i = new Intent(HomePageActivity.this, UserInfoActivity.class);
                    startActivityForResult(i, REQUEST_FOR_USERINFO);
                } else {
                    Intent i = new Intent(HomePageActivity.this, BootstrapAuthenticatorActivity.class);
                    startActivityForResult(i, REQUEST_FOR_LOGIN);
                }
            }
        };
        sidebarUserPortraitIcon.setOnClickListener(userPortraitListener);
        sidebarUserNameText.setOnClickListener(userPortraitListener);
    }

    /**
     * Does nothing when no user is logged in, leaving the old text in place. Otherwise it finds
     * the default card for the current city id and user; no card clears the text. With a card,
     * onPreExecute marks it LOADING and shows the querying text, a null balance or an exception
     * marks it LOAD_FAILED with the failure text, and a value is shown through the balance_format
     * string, e.g. 12.5 formatted from "12.5".
     */
    private void queryTranspCardBalance(final TextView textView) {
        if (GalbevioLoginManager.getInstance().isLogin()) {
            final TransportationCard defaultCard = TransportationCardManager.getInstance().getDefaultCard(String.valueOf(GalbevioSettings.getCurrentCityId()), GalbevioLoginManager.getInstance().getLoggedUserName());
            if (defaultCard == null) {
                textView.setText("");
            } else {
                Timber.d("default card is " + defaultCard.getNickName() + "@" + defaultCard.getCardNumber());
                SafeAsyncTask<Double> task = new SafeAsyncTask<Double>() {

                    @Override protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        defaultCard.setLoadingStatus(LoadingStatus.LOADING);
                        textView.setText(R.string.querying);
                    }

                    @Override
                    public Double call() throws Exception {
                        Double balance = bootstrapService.queryShanghaiTranspCardBalance(defaultCard.getCardNumber());
                        return balance;
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        super.onException(e);
                        defaultCard.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                        textView.setText(R.string.query_fail);
                    }

                    @Override
                    protected void onSuccess(Double balance) throws Exception {
                        super.onSuccess(balance);
                        if (balance == null) {
                            defaultCard.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                            textView.setText(R.string.query_fail);
                        } else {
                            defaultCard.setLoadingStatus(LoadingStatus.LOADED);
                            String balanceStr = String.format(getResources().getString(R.string.balance_format), String.valueOf(balance));
                            textView.setText(balanceStr);
                        }
                    }
                };
                task.execute();

            }
        }
    }

    /**
     * Popup window
     */
    private void setupPopupWindow() {
        // ROUTE shows only the single route button and HERE_AND_THERE only the start/end pair. Any
        // other value from ICityConfigManager, null included, leaves both as the layout declares
        // them.
        popUpWindowType = ICityConfigManager.getInstance().getPopUpWindowType();
        if (popUpWindowType == PopUpWindowType.ROUTE) {
            ViewUtils.setGone(routeImage, false);
            ViewUtils.setGone(hereAndThereWrapper, true);
        } else if (popUpWindowType == PopUpWindowType.HERE_AND_THERE) {
            ViewUtils.setGone(routeImage, true);
            ViewUtils.setGone(hereAndThereWrapper, false);
        }
    }


    /**
     * Called from the reverse-geocode callback after each map move; it simply refetches the event
     * cells for the new centre.
     */
    private void fetchCampaignEventsAfterMoveMap() {
        fetchEventCell();
    }

    /**
     * Called only while lastCityName is still the empty default, i.e. on the first city resolved
     * by geocoding. It returns early without a map centre or city id. The search radius comes from
     * shared preferences, falling back to the default constant, and bell and launch events are
     * both requested around the centre.
     */
    private void fetchCampaignEventsAtStart(Long currentCityId) {
        LatLng centerPoint = getCenterPointOfMap();
        if (centerPoint == null || currentCityId == null) {
            return;
        }
        int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, 0).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
        long cityId = currentCityId;
        String identification = GalbevioUtils.getIdentification();

        // load event bell
        CampaignEventManager.getInstance()
            .fetchEventBell(cityId, centerPoint.latitude, centerPoint.longitude, searchingRegionInMetre, identification, this);

        // load event launch
        CampaignEventManager.getInstance()
            .fetchEventLaunch(cityId, centerPoint.latitude, centerPoint.longitude,
            searchingRegionInMetre, identification);
    }

    /**
     * call() records the current city id in lastCityId, requests event cells around the map centre
     * within the saved radius, then pre-caches background images. onSuccess replaces the list with
     * only the cells inside their display dates, then refreshes; a null response leaves the
     * previous cells on screen.
     */
    private void fetchEventCell(){
        SafeAsyncTask<EventCellResponse> task = new SafeAsyncTask<EventCellResponse>() {
            @Override public EventCellResponse call() throws Exception {
                lastCityId = GalbevioSettings.getCurrentCityId();
                long cityId = lastCityId;
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, 0).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = GalbevioUtils.getIdentification();
                EventCellResponse eventResponse = bootstrapService.requestEventCell(cityId, getCenterPointOfMap().latitude, getCenterPointOfMap().longitude, searchingRegionInMetre, identification);
                cacheEventImages(eventResponse);
                return eventResponse;
            }

            // Saves background images only for cells that are inside their display dates and have
            // a valid URL. Any exception is caught, so a bad image never discards the response
            // that call() returns.
            private void cacheEventImages(EventCellResponse response) {
                try {
                    if (!GalbevioUtils.isEmpty(response.getResult())) {
                        for (EventCell eventCell : response.getResult()) {
                            if (CampaignEventManager.getInstance()
                                .isDateEnable(eventCell.getStart_time(), eventCell.getEnd_time()) &&
                                ValidationUtils.isUrl(eventCell.getBackground_image())) {//事件展示日期范围内 && 是有效的url
                                String imageUrl = GalbevioUtils
                                    .imageUrlBuild456(eventCell.getBackground_image());
                                CachedImageUtils.saveImageFile(imageUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override protected void onSuccess(EventCellResponse response)
                throws Exception {
                super.onSuccess(response);
                if (response != null) {
                    mLineListDataWrapper.eventCells.clear();
                    if (!GalbevioUtils.isEmpty(response.getResult())) {
                        for (EventCell eventCell : response.getResult()) {
                            if (CampaignEventManager.getInstance()
                                .isDateEnable(eventCell.getStart_time(), eventCell.getEnd_time())) {
                                mLineListDataWrapper.eventCells.add(eventCell);
                            }
                        }
                    }
                    updateUIWithValidation();
                }
            }
        };
        task.execute();
    }

    /**
     * Requests event annotations for the visible region, sized as the absolute latitude and
     * longitude spans of the map bounds. With northeast (31.25, 121.50) and southwest (31.20,
     * 121.42), latD is 0.05 and lngD 0.08. CampaignEventManager receives mCampaignOverlayManager
     * to draw the result.
     */
    private void fetchEventAnnotation(){
        LatLng centerPoint = getCenterPointOfMap();
        if (centerPoint == null) {
            return;
        }
        lastCityId = GalbevioSettings.getCurrentCityId();
        long cityId = lastCityId;
        String identification = GalbevioUtils.getIdentification();
        MapStatus bound = mBaiduMap.getMapStatus();
        double latD =Math.abs(bound.bound.northeast.latitude-bound.bound.southwest.latitude);
        double lngD = Math.abs(bound.bound.northeast.longitude-bound.bound.southwest.longitude);
        CampaignEventManager.getInstance()
            .fetchEventAnnotation(cityId, centerPoint.latitude, centerPoint.longitude, latD,lngD
                ,identification, this,mCampaignOverlayManager);
    }


    /**
     * PoiSearch
     */
    private void setupPOISearch() {
        // POISearchManager receives the list, search field, pin, relocate and favourite buttons,
        // result layout, map and result list, and drives these views while a search is active.
        poiSearchManager = new POISearchManager(this, mLineListView, poiSearchText, pinWrapper, mMarkPin, relocateImage, favouriteImage, mPoiSearchResultLayout, mBaiduMap, mPoiSearchResultList);
    }

    /**
     * Routeplan in local
     */
    private void setupRoutePlan() {
        routePlanManager = null;
    }

    /**
     * Setup all listeners.
     */
    private void setupListeners() {
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoveToCurrentLocation(v);
            }
        });

        favouriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the static centre and address as they are at the moment of
                // the tap.
                showAddFavouriteDialog(lastLocation, lastLocationAddress);
            }
        });

        // 全屏模式下的 全程规划请求
        requestRouteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the map centre is passed; RoutePlanActivity gets neither a start nor an end
                // point.
                onEnterRoutePlan(null, null, getCenterPointOfMap());
            }
        });

        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting POI search first restores HOMEPAGE mode and the collapsed search field
                // before the drawer toggles.
                if (uiMode.equals(UIMode.POI_SEARCH)) {
                    onQuitPoiSearch(true);
                }
                mDrawerToggle.toggleDrawer(mLeftDrawer);
            }
        });

        findViewById(R.id.back_up_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitPoiSearch(true);
            }
        });

        myLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poiSearchManager.makeSearchTextEditing(true);
                // Search mode is entered only when no results are on screen (layout hidden or zero
                // height), so tapping again while results show keeps them and just puts the field
                // back into editing.
                if (mPoiSearchResultLayout.getVisibility() != View.VISIBLE || mPoiSearchResultLayout.getHeight() == 0) {//没有结果的时候
                    onEnterPoiSearch();
                }
                poiSearchManager.resetPoiResultLayout();
            }
        });

        // Debounces the search. Each change cancels the pending timer in onTextChanged, and
        // afterTextChanged schedules a new one once the text has at least two characters. Typing
        // "ca" then "caf" within 300 ms cancels the "ca" search, so only "caf" is searched.
        poiSearchText.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300; // milliseconds
            private final long MIN_KEY_COUNT = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    // Timer.cancel also ends that timer's thread; a fresh Timer is created for
                    // each scheduled search.
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // The clear icon is shown whenever there is text, including the single character
                // that is too short to search.
                if(s.length() == 0) {
                    ViewUtils.setGone(poiTextClear, true);
                } else {
                    ViewUtils.setGone(poiTextClear, false);
                }

                if (s.length() >= MIN_KEY_COUNT) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            // The Timer's thread hands the search to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Editable is the field's live buffer, so this reads the
                                    // text as it is when the timer fires, trimmed.
                                    onClickSearchPOI(s.toString().trim());
                                }
                            });
                        }
                    }, DELAY);
                }
            }
        });


        poiSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, including an enter key event, searches at once with the
                // current trimmed text and consumes the action.
                onClickSearchPOI(myLocationText.getText().toString().trim());
                return true;
            }
        });

        // A clickable drawer consumes taps, so they do not fall through to the map or list beneath
        // it.
        mLeftDrawer.setClickable(true);

        routeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a device fix, a stored centre, no geocode in flight, a non-empty address
                // hint and a known city. The start is the device position as a my-location POI,
                // and the end is the map centre named by the hint. If any check fails, a
                // wait-for-locating toast is shown.
                if (mMyLastLocation != null && lastLocation != null && !isReversingGeoCode && !GalbevioUtils.isEmpty(myLocationText.getHint()) && !GalbevioUtils.isEmpty(lastCityName)) {
                    Location location = new Location(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
                    GalbevioPOIMyLocation mStartLocation = new GalbevioPOIMyLocation(location, lastCityName);
                    GalbevioPOI mEndLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);

                    onEnterRoutePlan(mStartLocation, mEndLocation, getCenterPointOfMap());
                } else {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
            }
        });

        hereWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the route button, except that no device fix is needed, since only
                // the map centre is used, here as the start.
                if (lastLocation != null && !isReversingGeoCode && !GalbevioUtils.isEmpty(myLocationText.getHint()) && !GalbevioUtils.isEmpty(lastCityName)) {
                    GalbevioPOI mStartLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);

                    onEnterRoutePlan(mStartLocation, null, getCenterPointOfMap());
                } else {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
            }
        });

        thereWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the start button: the map centre, named by the hint, becomes the
                // route's end point.
                if (lastLocation != null && !isReversingGeoCode && !GalbevioUtils.isEmpty(myLocationText.getHint()) && !GalbevioUtils.isEmpty(lastCityName)) {
                    GalbevioPOI mEndLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);

                    onEnterRoutePlan(null, mEndLocation, getCenterPointOfMap());
                } else {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
            }
        });

    }

    /**
     * The positive button dismisses the dialog even when it only shows a toast. An empty name or a
     * lastCityId of -1 saves nothing. Otherwise a COMMON favourite with the captured coordinates,
     * address and city id is stored, and the favourite_pois_changed broadcast makes the receiver
     * redraw the favourite overlay.
     */
    private void showAddFavouriteDialog(LatLng location, String locationAddress) {

        View inflat = LayoutInflater.from(this).inflate(R.layout.input_text_in_dialog, (ViewGroup) findViewById(android.R.id.content), false);
        final AutoCompleteTextView editText = (AutoCompleteTextView) inflat.findViewById(R.id.edit_text_in_dialog);
        final LatLng locationf =location;
        final String locationAddressf =locationAddress;
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_favourite_poi)
                .setCancelable(true)
                .setView(inflat)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String input = editText.getText().toString().trim();
                        if (input.length() == 0) {
                            Toaster.showShort(HomePageActivity.this, R.string.plz_input_poi_name);
                        } else if (lastCityId ==-1) {
                            Toaster.showShort(HomePageActivity.this, R.string.plz_wait_for_locating_finish);
                        }else{
                            FavouritePositionPOI entity = new FavouritePositionPOI();
                            entity.setName(input);
                            entity.setLatitude(locationf.latitude);
                            entity.setLongitude(locationf.longitude);
                            entity.setPoiType(FavouritePositionPOI.FavouritePOIType.COMMON);
                            entity.setLocationAddress(locationAddressf);
                            entity.setExtraCityId(String.valueOf(lastCityId));
                            FavouriteManager.getInstance().collectPOI(entity);

                            Intent i= new Intent("com.galbevio.icity.favourite_pois_changed");
                            sendBroadcast(i);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    /**
     * Keywords that are blank after trimming are ignored. The search runs only if the network
     * check passes, and lastCityId is first refreshed from settings so the search uses the current
     * city.
     */
    @UiThread
    private void onClickSearchPOI(String keyword) {

        if(GalbevioUtils.isEmpty(keyword.trim())){
            return ;
        }
        if(isNetworkAvailable(true)){
            lastCityId  = GalbevioSettings.getCurrentCityId();
            poiSearchManager.onClickSearchPOI(keyword,lastCityId);
        }

    }


    /**
     * Forcing FULL_SCREEN makes the list drop out of the way of the results. The map and button
     * translations left by list scrolling are reset to zero, so the map sits unshifted under the
     * expanded search field.
     */
    private void onEnterPoiSearch(){
        uiMode = UIMode.POI_SEARCH;
        showSoftKeyboard(poiSearchText);
        scrollListViewIfTooNarrow(MapHeightMode.FULL_SCREEN);
        poiSearchManager.onEnterPoiSearch();
        expandSearchText();
        mMapView.setTranslationY(0.0f);
        relocateImage.setTranslationY(0.0f);
        favouriteImage.setTranslationY(0.0f);
    }

    /**
     * With isChangeUiMode false the mode and the search data are kept, and only the manager's quit
     * step and the collapse run. The two nested posts start the collapse after the manager's view
     * changes, and recompute the list height one message later, when the mode is HOMEPAGE again.
     */
    public void onQuitPoiSearch(boolean isChangeUiMode) {
        if (isChangeUiMode) {
            uiMode = UIMode.HOMEPAGE;
            poiSearchManager.clearData();
        }
        poiSearchManager.onQuitPoiSearch(isChangeUiMode);
        mPoiSearchResultLayout.post(new Runnable() {
            @Override public void run() {
                collapseSearchText();
                // Then scroll list view
                mPoiSearchResultLayout.post(new Runnable() {
                    @Override public void run() {
                        scrollListViewIfTooNarrow();
                    }
                });
            }
        });
    }

    /**
     * Shrinks the route button and the navigation icon from their current widths to zero over 300
     * ms, e.g. a 48 px icon is 24 px at time 0.5. The first frame saves the address hint in the
     * tag, because the tag was cleared just before, and swaps the hint for the nearby-search
     * prompt; after that, only the final frame rewrites the hint.
     */
    private void expandSearchText() {
        final int initialWidthOfRouteImage = requestRouteImage.getWidth();
        final int deltaWidthOfRouteImage = initialWidthOfRouteImage;
        final int initialWidthOfNavIcon = navigationIcon.getWidth();
        final int deltaWidthOfNavIcon = initialWidthOfNavIcon;
        myLocationText.setTag(null);
        final String address = myLocationText.getHint() == null ? "" : myLocationText.getHint().toString();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int tmpHeight = initialWidthOfRouteImage - (int) (deltaWidthOfRouteImage * interpolatedTime);
                if (requestRouteImage.getLayoutParams().width != tmpHeight) {
                    requestRouteImage.getLayoutParams().width = tmpHeight;
                }
                tmpHeight = initialWidthOfNavIcon - (int) (deltaWidthOfNavIcon * interpolatedTime);
                if (navigationIcon.getLayoutParams().width != tmpHeight) {
                    navigationIcon.getLayoutParams().width = tmpHeight;
                }
                myLocationText.getParent().requestLayout();
                if (interpolatedTime == 1 || myLocationText.getTag() == null) {
                    myLocationText.setTag(address);
                    myLocationText.setHint(R.string.search_nearby);
                }
            }


            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300L);
        poiSearchText.startAnimation(a);
    }

    /**
     * Each view is measured with UNSPECIFIED specs to get its natural width, then grown from zero
     * to that width, leaving fixed pixel widths in the layout params. The first frame with a tag
     * restores the saved address to the hint and clears the tag; if no tag was saved, the final
     * frame sets an empty hint.
     */
    private void collapseSearchText() {
        requestRouteImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        navigationIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int deltaWidthOfRouteImage = requestRouteImage.getMeasuredWidth();
        final int deltaWidthOfNavIcon  = navigationIcon.getMeasuredWidth();
        final String address = myLocationText.getTag() == null ? "" : myLocationText.getTag().toString();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                int tmpHeight = (int) (deltaWidthOfRouteImage * interpolatedTime);
                if (requestRouteImage.getLayoutParams().width != tmpHeight) {
                    requestRouteImage.getLayoutParams().width = tmpHeight;
                }
                tmpHeight = (int) (deltaWidthOfNavIcon * interpolatedTime);
                if (navigationIcon.getLayoutParams().width != tmpHeight) {
                    navigationIcon.getLayoutParams().width = tmpHeight;
                }
                myLocationText.getParent().requestLayout();
                if (interpolatedTime == 1 || myLocationText.getTag() != null) {
                    myLocationText.setHint(address);
                    myLocationText.setTag(null);
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300L);
        poiSearchText.startAnimation(a);
    }

    /**
     * Null start, end or initial location are left out of the intent, so RoutePlanActivity can
     * tell which ends are already chosen. The result comes back as REQUEST_FOR_ROUTEPLAN, and the
     * screen change fades in and out.
     */
    private void onEnterRoutePlan(@Nullable GalbevioPOI startLocation, @Nullable GalbevioPOI endLocation, LatLng initLocation) {
        Intent i = new Intent(this, RoutePlanActivity.class);
        i.putExtra("LAST_CITY_NAME_TAG", lastCityName);
        i.putExtra("LAST_CITY_TAG", getMyLastLocation());
        i.putExtra("UI_MODE_TAG", uiMode);
        if (startLocation != null) {
            i.putExtra("START_LOCATION_TAG", startLocation);
        }
        if (endLocation != null) {
            i.putExtra("END_LOCATION_TAG", endLocation);
        }

        if (initLocation != null) {
            i.putExtra("INIT_LOCATION_TAG", initLocation);
        }

        startActivityForResult(i, REQUEST_FOR_ROUTEPLAN);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Asks the application to add its launcher shortcut.
     */
    private void onFirstRun(){
        // add shortcut
        BootstrapApplication.getInstance().addShortcut();
    }
    /**
     * Only reverse geocoding is handled; forward results are ignored. The pending flag is cleared
     * first, even when the result fails.
     */
    public GeoCoder setupGeoCoder() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Timber.i("[ninja track]:onGetReverseGeoCodeResult");
                isReversingGeoCode = false;
                if (result != null && result.getAddressDetail() != null) {
                    ViewUtils.setGone(centerPopup, false);

                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();

                    // A city that differs from lastCityName is looked up by name in ExtDatabase,
                    // and only a known city triggers onCityChanged, with no re-centring, so the
                    // user's map position stays. Any exception during the lookup is printed and
                    // the address is still updated below.
                    if (!lastCityName.equals(addressComponent.city)) {
                        Timber.i("change city from " + lastCityName + " to " + addressComponent.city);
                        ExtDatabase db = null;
                        try {
                            db = new ExtDatabase(HomePageActivity.this);
                            GalbevioCity city = db.getCity(addressComponent.city);
                            db.close();

                            if (city != null) {

                                // The empty name means no city has been set yet, so this is the
                                // first geocode and the start-up campaign events are fetched for
                                // the new city.
                                if ("".equals(lastCityName)) {
                                    fetchCampaignEventsAtStart(city.getId());
                                }
                                onCityChanged(lastCityName, city, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The address is the concatenation with no separator, e.g. district "A",
                    // street "B" and number "3" give "AB3". It becomes both the hint and
                    // lastLocationAddress.
                    String address = addressComponent.district + addressComponent.street + addressComponent.streetNumber;
                    myLocationText.setHint(address);
                    lastLocationAddress =address;

                    // By now onCityChanged has switched the current city in settings, so the
                    // station fetch reads the new city's id. The CLEAN display type skips the line
                    // fetch, but event cells are still fetched.
                    if (getDisplayTypeNow() != DISPLAY_TYPE.CLEAN) {
                        getLineStationsNearby();
                    }

                    fetchCampaignEventsAfterMoveMap();

                } else if (result != null && result.error != null) {
                    Timber.e("baidu reverse geo code error: error name is " + result
                        .error.name());
                }
            }
        });
        return  geoCoder;
    }

    /**
     * Assigns the map views that MapActivity declares. The zoom controls are hidden and the pin
     * wrapper is made visible.
     */
    private void bindMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMarkPin = (ImageView) findViewById(R.id.marker_pin);
        pinWrapper = (ViewGroup) findViewById(R.id.pin_wrapper);
        relocateImage = findViewById(R.id.relocate_card);
        favouriteImage = findViewById(R.id.favourite_iv);
        mMapView.showZoomControls(false);
        ViewUtils.setGone(pinWrapper, false);
        mBaiduMap = mMapView.getMap();
    }

    /**
     * A blank header leaves the map visible through the top of the list, and a second divider
     * header sits under it.
     */
    private void setupListView() {
        listHeader = getLayoutInflater()
                .inflate(R.layout.galbevio_blank_header_homepage, mLineListView, false);
        mLineListView.addHeaderView(listHeader, null, true);
        listHeaderDivider = getLayoutInflater()
                .inflate(R.layout.galbevio_blank_header_divider_homepage, mLineListView, false);
        mLineListView.addHeaderViewDivider(listHeaderDivider, null, true);

        // Touches on the blank header go to the map, and returning true keeps the list from acting
        // on them, so the uncovered map can still be dragged.
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapView.onTouchEvent(event);
                return true;
            }
        });
        // Posted so that the views have been laid out: the header height is fixed first, the
        // parallax scroll listener is attached next, and the height mode is then chosen from the
        // adapter count.
        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();

                mLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    @TargetApi(21)
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Only while the blank header is the first visible child; its top goes
                        // negative as the list scrolls up and drives the map translation.
                        if (firstVisibleItem == 0) {

                            View firstChild = mLineListView.getChildAt(0);
                            if (firstChild != null) {
                                float topDelta = firstChild.getTop();
                                setTranslationYToMapViews(topDelta);
                            }
                        }
                    }
                });

                scrollListViewIfTooNarrow();
            }
        });
        mLineListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Auto-play in the adapter pauses for every touch event except ACTION_UP, which
                // resumes it. Returning false lets the list still handle the touch.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    if (mAdapter != null) {
                        mAdapter.pauseAllAutoPlay();
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.resumeAllAutoPlay();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Move map views along with the list scroll; the map moves at half speed
     *
     */
    private void setTranslationYToMapViews(float topDelta) {
        float translationY = topDelta / 2;
        mMapView.setTranslationY(translationY);
        pinWrapper.setTranslationY(translationY);
        relocateImage.setTranslationY(topDelta);
        favouriteImage.setTranslationY(topDelta);
    }

    /**
     * The header height is the full map height minus one measured row and the divider, so exactly
     * one row shows under the map at first. With a bottom of 1600, a 180 px row and a 2 px
     * divider, the header is 1418 px tall.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect mapR = new Rect();
        Rect headerR = new Rect();
        Rect listViewR = new Rect();
        mMapView.getGlobalVisibleRect(mapR);
        listHeader.getGlobalVisibleRect(headerR);
        mLineListView.getDrawingRect(listViewR);
        int i = mapR.bottom - headerR.bottom;

        View lineView = LayoutInflater.from(this).inflate(R.layout.line_list_item_viewpage, null, false);
        lineView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lineItemHeight = lineView.getMeasuredHeight();

        if (mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
        }
        int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.homepage_listview_divider_height);
        listHeader.getLayoutParams().height = mapViewFullScreenHeight - lineItemHeight - dividerHeight;
        listHeader.invalidate();
    }

    private void scrollListViewIfTooNarrow() {
        scrollListViewIfTooNarrow(null);
    }

    /**
     * A null mode in HOMEPAGE picks the height from the adapter count: 0 rows full screen, 1 row
     * ONE_LINE, 2 or more ONE_AND_HALF_LINE. Any given mode, or any other UI mode, means
     * FULL_SCREEN. Nothing happens unless the mode changes.
     */
    private void scrollListViewIfTooNarrow(MapHeightMode mapHeightMode) {

        MapHeightMode mode;

        if (uiMode == UIMode.HOMEPAGE && mapHeightMode == null) {
            if (mAdapter.getCount() == 0) {
                mode = MapHeightMode.FULL_SCREEN;
            } else if (mAdapter.getCount() == 1) {
                mode = MapHeightMode.ONE_LINE;
            } else {
                mode = MapHeightMode.ONE_AND_HALF_LINE;
            }
        } else {
            mode = MapHeightMode.FULL_SCREEN;
        }

        if (mode != mMapHeightMode) {
            mMapHeightMode = mode;
            // The first child after the header views is the first real row. Its actual height
            // replaces the estimate whenever that row is laid out.
            View firstView = mLineListView.getChildAt(mLineListView.getHeaderViewsCount());
            if (firstView != null) {
                lineItemHeight = firstView.getHeight();
            }
            int deltaHeight = 0;
            switch (mode) {
                case FULL_SCREEN:
                    deltaHeight = 0;
                    break;
                case ONE_LINE:
                    deltaHeight = lineItemHeight;
                    break;
                case ONE_AND_HALF_LINE:
                    deltaHeight = (int) (lineItemHeight * 1.5);
                    break;
            }
            // With a 180 px row in ONE_AND_HALF_LINE, deltaHeight is 270. The map container moves
            // up 135 px, both buttons get a 135 px bottom margin, and the header shrinks to the
            // full height minus 270. FULL_SCREEN uses the default margin instead of zero.
            mapContainer.setTranslationY(-deltaHeight / 2);
            int defaultMargin = getResources().getDimensionPixelSize(R.dimen.relocate_image_margin_bottom);
            int i = deltaHeight == 0 ? defaultMargin : deltaHeight / 2;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relocateImage.getLayoutParams();
            lp.setMargins(defaultMargin, 0, 0, i);
            relocateImage.requestLayout();

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) favouriteImage.getLayoutParams();
            lp1.setMargins(0, 0, defaultMargin, i);
            favouriteImage.requestLayout();

            Rect mapR = new Rect();
            mMapView.getDrawingRect(mapR);
            if (mapViewFullScreenHeight == null) {
                mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
            }
            listHeader.getLayoutParams().height = mapViewFullScreenHeight - deltaHeight;
            listHeader.invalidate();
            // Scrolls to position 1 so the header layout takes effect. The adapter is notified
            // only when rows are visible.
            mLineListView.smoothScrollToPosition(1, 0);
            if (mMapHeightMode != MapHeightMode.FULL_SCREEN) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSchedulerFired() {
        // Called by the receiver for each scheduler broadcast; it refreshes real-time data for the
        // lines in scope.
        fetchRealTime();
    }

    /**
     * Ignores a null centre, and a centre with both latitude and longitude under 1. (0.5, 120.3)
     * still passes, since only its latitude is small. The rest runs only once the geocoder exists:
     * store the centre, collapse the open row and give the adapter the position, mark the geocode
     * pending and send it, check the network, and redraw the favourite overlay.
     */
    private void afterScrollMap(LatLng center) {
        Timber.i("[ninja track]:afterScrollMap");
        if (center == null) {
            return;
        }
        // ignore the invalid (0, 0) center point
        if (center.latitude < 1 && center.longitude < 1) {
            return;
        }

        lastLocation = center;

        if (mGeoCoder != null) {
            if (mAdapter != null) {
                mAdapter.collapseLastOpen(); // 地理位置change前，先收起 last open
                mAdapter.lastLocation = lastLocation;
            }

            isReversingGeoCode = true;
            Timber.i("try to reverseGeoCode: " + center);
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));

            isNetworkAvailable(true);

            mFavouritePOIOverlayManager.refreshPOI(getDisplayTypeNow());
        }
    }

    private void clearEventAnnotationNearby(){
        mCampaignOverlayManager.clear();
    }
    private void clearBikeStationsNearby(){
        mBikeStationOverlayManager.clear();
    }
    private void clearParkingStationsNearby(){
        mParkingStationOverlayManager.clear();
    }

    /**
     * call() clears CarManager's cache, refreshes lastCityId, and asks for the bus stations within
     * the saved radius of the map centre. A null response returns null and leaves the previous
     * stations and lines. Otherwise both are replaced, with lines grouped by
     * CarManager.processLine. onSuccess always refreshes the list and fetches real time, even
     * after a null response.
     */
    private void getLineStationsNearby() {
        Timber.e("getLineStationsNearby");
        SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>> task = new SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>>() {
            @Override
            public Map<String, SelectableList<ConnectingLine>> call() throws Exception {
                Map<String, SelectableList<ConnectingLine>> linesMap = null;
                CarManager.getInstance().clearCache();
                lastCityId = GalbevioSettings.getCurrentCityId();
                long cityId = lastCityId;
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, 0).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = GalbevioUtils.getIdentification();
                GalbevioBusStationResponse response = bootstrapService.getBusStations(cityId, getCenterPointOfMap().latitude, getCenterPointOfMap().longitude, searchingRegionInMetre, identification);
                if(response == null){
                    return null;
                }
                List<GalbevioBusStation> stations = response.getStations();
                mLineListDataWrapper.statoinsFromResponse.clear();
                mLineListDataWrapper.statoinsFromResponse.addAll(stations);
                linesMap = CarManager.getInstance().processLine(stations);
                mLineListDataWrapper.mLines.clear();
                mLineListDataWrapper.mLines.putAll(linesMap);

                return linesMap;
            }

            @Override
            public void onSuccess(Map<String, SelectableList<ConnectingLine>> linesMap) {
                updateUIWithValidation();
                fetchRealTime();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }
        };
        task.execute();
    }

    /**
     * Returns at once unless the city supports bikes and the bike setting is on.
     */
    private void getBikeStationsNearby() {
        if(!ICityConfigManager.getInstance().isBikeAvailable() || !GalbevioSettings.isBikeEnable() ){
            return;
        }

        SafeAsyncTask<Collection<GalbevioBikeStation>> task = new SafeAsyncTask<Collection<GalbevioBikeStation>>() {
            long mCityId;
            List<GalbevioBikeStation> mIDsToGetDetail;

            @Override
            public Collection<GalbevioBikeStation> call() throws Exception {
                Timber.d("getBikeStationsNearby");
                List<GalbevioBikeStation> stations = null;
                lastCityId = GalbevioSettings.getCurrentCityId();
                mCityId = lastCityId;
                LatLng centerPoint =getCenterPointOfMap();
                GalbevioUtils.getIdentification();
                // The request covers the visible map bounds, sent as absolute latitude and
                // longitude spans in string form.
                MapStatus bound = mBaiduMap.getMapStatus();
                double latD =Math.abs(bound.bound.northeast.latitude-bound.bound.southwest.latitude);
                double lngD = Math.abs(bound.bound.northeast.longitude-bound.bound.southwest.longitude);
                GalbevioBikeStationResponse response = bootstrapService.getBikeStations(mCityId,
                    centerPoint.latitude, centerPoint.longitude, String.valueOf(latD), String.valueOf(lngD));
                if(response == null){
                    return null;
                }
                stations = response.getResult();
                // A station whose cached real-time status is anything but NOT_START reuses that
                // status and data, which shares results between fetches. Only the rest go into
                // mIDsToGetDetail. A null or empty reply becomes an empty list and leaves
                // mIDsToGetDetail null.
                if (stations != null && !stations.isEmpty()) {
                    mIDsToGetDetail = new ArrayList<>(stations.size());
                    for (int i = 0; i < stations.size(); i++) {
                        GalbevioBikeStation station = stations.get(i);
                        // 数据共享
                        GalbevioBikeStation rtCached = mBikeStationOverlayManager.getRTCache(station);
                        if (rtCached != null && rtCached.getLoadingStatus() != LoadingStatus.NOT_START) {
                            station.setLoadingStatus(rtCached.getLoadingStatus());
                            station.setRt_data(rtCached.getRt_data());
                        } else {
                            mIDsToGetDetail.add(station);
                        }
                    }
                } else{
                    stations = new ArrayList<>();
                }
                return stations;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            // The bike setting is checked again here because it may have been switched off while
            // the request ran; then the overlay is cleared instead of drawn. Details are fetched
            // only in the DETAIL display type and only for the stations queued in call().
            public void onSuccess(Collection<GalbevioBikeStation> stations) {
                if (stations != null) {
                    if (GalbevioSettings.isBikeEnable()) {
                        mBikeStationOverlayManager.drawOverlays(stations);
                        if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                            getBikeStationsDetails(mIDsToGetDetail, mCityId);

                        }
                    }else{
                        HomePageActivity.this.mBikeStationOverlayManager.clear();
                    }
                }
            }

        };
        task.execute();
    }

    /**
     * Every queued station is marked LOADING and redrawn before the request. Stations the reply
     * omits, or returns without rt_data, become LOAD_FAILED, and any exception fails them all.
     * onFinally writes each station to the real-time cache and redraws, whatever the outcome.
     * Because a cached LOAD_FAILED is not NOT_START, later nearby fetches reuse that status
     * instead of queuing the station again.
     */
    private void getBikeStationsDetails(final List<GalbevioBikeStation> stations, final long cityId) {
        if (!GalbevioUtils.isEmpty(stations)) {
            final List<String> ids = new ArrayList<>();
            for (GalbevioBikeStation station : stations) {
                station.setLoadingStatus(LoadingStatus.LOADING);
                ids.add(station.getId());
            }

            SafeAsyncTask<HashMap<String, GalbevioBikeStation>> task = new SafeAsyncTask<HashMap<String, GalbevioBikeStation>>() {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    Timber.e("getBikeStationsDetails onPreExecute");
                    mBikeStationOverlayManager.updateOverlays(stations);
                }

                @Override
                public HashMap<String, GalbevioBikeStation> call() throws Exception {
                    Timber.e("getBikeStationsDetails call()");
                    GalbevioUtils.getIdentification();
                    HashMap<String, GalbevioBikeStation> bikesDetail =null;
                    try {
                        bikesDetail = bootstrapService.getBikesDetail(cityId, ids);
                        for (GalbevioBikeStation station : stations) {
                            GalbevioBikeStation stationRT = bikesDetail.get(station.getId());
                            if (stationRT != null && stationRT.getRt_data() != null) {
                                station.setLoadingStatus(LoadingStatus.LOADED);
                                station.setRt_data(stationRT.getRt_data());
                            } else {
                                station.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        for (GalbevioBikeStation station : stations) {
                            station.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                        }
                        return null;
                    }

                    return bikesDetail;
                }

                @Override
                protected void onSuccess(final HashMap<String, GalbevioBikeStation> bikestations)
                    throws Exception {
                    Timber.e("getBikeStationsDetails onSuccess()");
                    super.onSuccess(bikestations);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    Timber.e("getBikeStationsDetails onException()");
                    super.onException(e);
                    for (GalbevioBikeStation station : stations) {
                        station.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    Timber.e("getBikeStationsDetails onFinally()");
                    super.onFinally();
                    if (stations != null && !stations.isEmpty()) {
                        for (GalbevioBikeStation bike : stations) {
                            mBikeStationOverlayManager.updateRTCache(bike);
                        }
                        mBikeStationOverlayManager.updateOverlays(stations);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Same flow as the bike fetch, gated by parking-lot availability and the parking setting, with
     * the client identification sent along. A non-empty reply splits into cached stations and
     * those queued for details.
     */
    private void getParkingStationsNearby() {
        if(!ICityConfigManager.getInstance().isParkLotAvailable() || !GalbevioSettings.isParkingEnable()){
            return;
        }
        SafeAsyncTask<Collection<GalbevioParkingStation>> task = new SafeAsyncTask<Collection<GalbevioParkingStation>>() {
            long cityId;
            List<GalbevioParkingStation> mIDsToGetDetail;
            @Override
            public Collection<GalbevioParkingStation> call() throws Exception {
                List<GalbevioParkingStation> stations = null;
                lastCityId = GalbevioSettings.getCurrentCityId();
                cityId = lastCityId;
                LatLng centerPoint =getCenterPointOfMap();
                String identification = GalbevioUtils.getIdentification();
                MapStatus bound = mBaiduMap.getMapStatus();
                double latD =Math.abs(bound.bound.northeast.latitude-bound.bound.southwest.latitude);
                double lngD = Math.abs(bound.bound.northeast.longitude-bound.bound.southwest.longitude);
                GalbevioParkingStationResponse response = bootstrapService.getParkingStations(cityId,
                    centerPoint.latitude, centerPoint.longitude, String.valueOf(latD), String.valueOf(lngD),identification);
                if(response == null){
                    return null;
                }
                stations = response.getStations();
                if (stations.isEmpty()) {
                    stations = new ArrayList<>();
                }else {
                    mIDsToGetDetail = new ArrayList<>(stations.size());
                    for (int i = 0; i < stations.size(); i ++) {
                        GalbevioParkingStation station = stations.get(i);
                        // 数据共享
                        GalbevioParkingStation rtCached = mParkingStationOverlayManager.getRTCache(station);
                        if (rtCached != null && rtCached.getLoadingStatus() != LoadingStatus.NOT_START) {
                            station.setLoadingStatus(rtCached.getLoadingStatus());
                            station.setRt_data(rtCached.getRt_data());
                        } else {
                            mIDsToGetDetail.add(station);
                        }
                    }
                }
                return stations;
            }

            // The parking setting is checked again after the request. Details are fetched only in
            // DETAIL display, with the city id that call() captured.
            public void onSuccess(Collection<GalbevioParkingStation> stations){
                if (stations != null ) {
                    if(GalbevioSettings.isParkingEnable()) {
                        mParkingStationOverlayManager.drawOverlays(stations);
                        if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                            getParkingStationsDetails(mIDsToGetDetail,cityId);
                        }
                    }else{
                        HomePageActivity.this.mParkingStationOverlayManager.clear();
                    }
                }
            }

        };
        task.execute();
    }
    /**
     * Like the bike detail fetch, except that onSuccess first redraws the stations from the
     * returned map. onFinally then caches the local station list and redraws it, failures
     * included.
     */
    private void getParkingStationsDetails(final List<GalbevioParkingStation> stations, final long cityId) {
        if (!GalbevioUtils.isEmpty(stations)) {
            final List<String> ids = new ArrayList<>();
            for (GalbevioParkingStation station : stations) {
                station.setLoadingStatus(LoadingStatus.LOADING);
                ids.add(station.getId());
            }

            SafeAsyncTask<HashMap<String, GalbevioParkingStation>> task = new SafeAsyncTask<HashMap<String, GalbevioParkingStation>>() {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    mParkingStationOverlayManager.updateOverlays(stations);
                }

                @Override
                public HashMap<String, GalbevioParkingStation> call() throws Exception {
                    String identification = GalbevioUtils.getIdentification();
                    HashMap<String, GalbevioParkingStation> parkDetail=null;
                    try {
                        parkDetail = bootstrapService.getParkDetail(cityId, identification, ids);
                        for (GalbevioParkingStation station : stations) {
                            GalbevioParkingStation stationRT = parkDetail.get(station.getId());
                            if (stationRT != null && stationRT.getRt_data() != null) {
                                station.setLoadingStatus(LoadingStatus.LOADED);
                                station.setRt_data(stationRT.getRt_data());
                            } else {
                                station.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        for (GalbevioParkingStation station : stations) {
                            station.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                        }
                        return null;
                    }

                    return  parkDetail;
                }

                @Override
                protected void onSuccess(final HashMap<String, GalbevioParkingStation> bikestations)
                    throws Exception {
                    super.onSuccess(bikestations);
                    if (bikestations!= null && !bikestations.isEmpty()) {
                        mParkingStationOverlayManager.updateOverlays(bikestations.values());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (stations != null && !stations.isEmpty()) {
                        for (GalbevioParkingStation bike : stations) {
                            mParkingStationOverlayManager.updateRTCache(bike);
                        }
                        mParkingStationOverlayManager.updateOverlays(stations);
                    }
                }
            };
            task.execute();
        }
    }
    /**
     * The adapter is told about the new data first. The height-mode check is posted so it reads
     * the new row count after the list has handled the change.
     */
    private synchronized void updateUIWithValidation() {
        mAdapter.notifyDataSetChanged();
        mLineListView.post(new Runnable() {
            @Override public void run() {
                scrollListViewIfTooNarrow();
            }
        });
    }

    @UiThread
    private void fetchRealTimeHeader(){
        // Loads the active real-time interface map for the current city into BusRealTimeProvider.
        // If the nested result cannot be read, the exception is printed and null is returned; a
        // null response is returned unchanged.
        SafeAsyncTask<HeaderResponse> task = new SafeAsyncTask<HeaderResponse>() {
            @Override public HeaderResponse call() throws Exception {
                String identification = GalbevioUtils.getIdentification();
                long cityId = GalbevioSettings.getCurrentCityId();
                HeaderResponse response = bootstrapService.getHeader(identification,cityId);
                if (response != null) {
                    try {
                        HashMap<String, String> active_api =response.getResult().getReal_time().getActive_api();
                        BusRealTimeProvider.getInstance().setAllInterfaces(active_api);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return response;
            }
            @Override protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        task.execute();
    }
    private void fetchRealTime() {
        // Activity.isDestroyed guards against scheduler broadcasts that arrive after destruction.
        if (isDestroyed()) {
            return;
        }

        fetchLineRealTimeDateInScope();
    }
    /**
     * request all car's real time info in 'line list'
     */
    @UiThread
    private void fetchLineRealTimeDateInScope() {
        if(mLineListView!=null){
            List<ConnectingLine> carsNeedRealtimeinfo = mAdapter.getLinesInScope();
            if (!GalbevioUtils.isEmpty(carsNeedRealtimeinfo)) {
                List<ConnectingLine> lines = CarManager.getInstance().getCarsNeedRealTimeInfo(carsNeedRealtimeinfo);
                for (ConnectingLine line : lines) {
                    fetchLineRealTimeDate(line);
                }

            }
        }

    }

    /**
     * onPreExecute marks the line LOADING and redraws only that line. call() fetches the bus line
     * info first when GalbevioSettings.isTaizhou() is true and the line has none, then requests
     * real-time buses and caches them. onFinally marks the line LOADED even after a failure and
     * redraws it.
     */
    @UiThread
    private void fetchLineRealTimeDate(final ConnectingLine line) {
        // Lines that CarManager reports as having no real-time source are ignored, including a
        // null line from a broadcast, and so is every line while real time is switched off.
        if (line == null || !GalbevioSettings.isRealTimeEnable() || !CarManager.getInstance().hasRealTimeInfo(line)) {
            return;
        }
        SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {
            @Override protected void onPreExecute() throws Exception {
                super.onPreExecute();
                CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADING);
                mAdapter.notifyDataSetChanged(line);
            }

            @Override
            public Object call() throws Exception {
                Timber.i("[ninja track]:fetchLineRealTimeDate " +line.toString() +line.getDirection());
                if (GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null) {//台州特殊逻辑
                    //台州总线信息需要单独请求接口
                    long cityId = GalbevioSettings.getCurrentCityId();
                    String identification = GalbevioUtils.getIdentification();
                    BusLineResponse resp = bootstrapService.getBusLine(cityId, line.getId(), identification);
                    if (resp.getResult() != null && TextUtils.isEmpty(resp.getResult().getError())) {
                        line.setBusLineInfo(resp.getResult().toBusLineInfo(line.getDirection()));
                    }
                }
                CarManager.requestCarRealTimeInfo(line, bootstrapService);

                if (line.getRealTimeBuses() != null) {
                    CarManager.getInstance().cacheRealTimeBuses(line);
                    for (RealTimeBus car : line.getRealTimeBuses()) {
                        // The first bus with a location that lacks a time or a distance triggers
                        // one calculation over the whole bus list, so the loop stops after it. The
                        // list is then sorted in its natural order.
                        if ((!car.hasTime() || !car.hasStopDistance() || !car.hasDistance()) && car.hasLocation()
                            && line.getBusLineInfo() != null) {
                            // 如果请求时间 或者距离 为空，并且有位置，则可以计算。
                            CarManager.calculateCarRealTimeInfo(line.getRealTimeBuses(), line.getBusLineInfo(), line,GalbevioCityManager.getCurrentCity());

                            break;
                        }
                    }
                    Collections.sort(line.getRealTimeBuses());
                }
                return null;
            }

            @Override public void onSuccess(Object nothing) {
            }

            @Override protected void onFinally() throws RuntimeException {
                super.onFinally();
                CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADED);

                mAdapter.notifyDataSetChanged(line);

            }
        };
        task.execute();

    }

    /**
     * Sync the sidebar switches with the saved settings
     *
     */
    public void initSideBarFromSetting() {
        ICityConfigManager.getInstance().isBusAvailable();
        ICityConfigManager.getInstance().isMetroAvailable();
        ICityConfigManager.getInstance().isBikeAvailable();
        ICityConfigManager.getInstance().isTaxiAvailable();
        ICityConfigManager.getInstance().isRealTimeAvailable();
        ICityConfigManager.getInstance().isParkLotAvailable();

        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        boolean isBikeEnable = GalbevioSettings.isBikeEnable();
        boolean isTaxiEnable = GalbevioSettings.isTaxiEnable();
        Timber.e("isTaxiEnable " + isTaxiEnable);
        boolean isRealTimeEnable = GalbevioSettings.isRealTimeEnable();
        boolean isParkingEnable = GalbevioSettings.isParkingEnable();

        if( isBusEnable){
            busCheck.setChecked(true);
        }else {
            busCheck.setChecked(false);
        }
        if( isMetroEnable){
            sidebarMetroCheck.setChecked(true);
        }else{
            sidebarMetroCheck.setChecked(false);
        }
        if( isBikeEnable){
            sidebarBikeCheck.setChecked(true);
        }else{
            sidebarBikeCheck.setChecked(false);
        }
        if( isTaxiEnable){
            sidebarTaxiCheck.setChecked(true);
        }else{
            sidebarTaxiCheck.setChecked(false);
        }
        if( isRealTimeEnable){
            sidebarRealTimeCheck.setChecked(true);
        }else{
            sidebarRealTimeCheck.setChecked(false);

        }

        if( isParkingEnable){
            sidebarParkingCheck.setChecked(true);
        }else{
            sidebarParkingCheck.setChecked(false);
        }

    }

    /**
     * 点击设置项的入口
     */
    @OnClick({R.id.sidebar_collect_layout,R.id.sidebar_current_city_layout,
        R.id.sidebar_event_layout,R.id.sidebar_transp_card_layout,
        R.id.sidebar_bus_layout,R.id.sidebar_metro_layout,R.id.sidebar_taxi_layout,
        R.id.sidebar_bike_layout,R.id.sidebar_parking_layout,R.id.sidebar_realtime_layout})
    public void onSideBarClick(View view) {
        if (view == null) {
            throw new RuntimeException("Invalid view is clicked at " + getClass().getSimpleName() + ":onSideBarClick()");
        }
        switch (view.getId()) {
            case R.id.sidebar_collect_layout:
                Intent i = new Intent(this, FavouriteCenterActivity.class);
                i.putExtra("LAST_CITY_TAG",lastLocation);
                startActivityForResult(i,REQUEST_FOR_FAVOURITE_CENTER);
                break;
            case R.id.sidebar_transp_card_layout:
                i = new Intent(this, TransportationCardActivity.class);
                startActivityForResult(i, REQUEST_FOR_TRANSPORTATION_CARD);
                break;
            case R.id.sidebar_current_city_layout:
                i = new Intent(this, CityListActivity.class);
                i.putExtra("LAST_CITY_TAG", GalbevioCityManager.getCurrentCity());
                startActivityForResult(i, REQUEST_FOR_PICK_CITY);
                mDrawerLayout.closeDrawer(mLeftDrawer);
                break;
            case R.id.sidebar_event_layout:
                i = new Intent(this, EventCenterActivity.class);
                LatLng centerPointOfMap = getCenterPointOfMap();
                i.putExtra("LAST_CENTER_POINT_TAG", centerPointOfMap);
                startActivityForResult(i, REQUEST_FOR_EVENT_CENTER);

                break;
            case R.id.sidebar_bus_layout:
                busCheck.toggle();
                break;
            case R.id.sidebar_metro_layout:
                sidebarMetroCheck.toggle();
                break;
            case R.id.sidebar_taxi_layout:
                sidebarTaxiCheck.toggle();
                break;
            case R.id.sidebar_bike_layout:
                sidebarBikeCheck.toggle();
                break;
            case R.id.sidebar_parking_layout:
                sidebarParkingCheck.toggle();
                break;
            case R.id.sidebar_realtime_layout:
                sidebarRealTimeCheck.toggle();
                break;
            default:
                break;
        }
    }

    /**
     * Each switch saves its setting, then broadcasts. Real-time, bus and metro all use
     * bus_enable_settings_changed, which rebuilds the line groups. Turning real time on also
     * fetches the lines in scope at once. Bike and parking put their new state in ENABLE_TAG.
     */
    @OnCheckedChanged({R.id.sidebar_realtime_chk,R.id.sidebar_bus_chk,R.id.sidebar_metro_chk,R.id.sidebar_taxi_chk,R.id.sidebar_bike_chk,R.id.sidebar_parking_chk})
    public void onCheckChange(CompoundButton button, boolean isChecked) {
        switch (button.getId()){
            case R.id.sidebar_realtime_chk:
                GalbevioSettings.setRealTimeEnable(button.isChecked());
                sendBroadcast(new Intent("com.galbevio.icity.bus_enable_settings_changed"));
                if (isChecked) {
                    fetchLineRealTimeDateInScope();
                }
                break;
            case R.id.sidebar_bus_chk:
                GalbevioSettings.setBusEnable(busCheck.isChecked());
                sendBroadcast(new Intent("com.galbevio.icity.bus_enable_settings_changed"));
                break;
            case R.id.sidebar_metro_chk:
                GalbevioSettings.setMetroEnable(button.isChecked());
                sendBroadcast(new Intent("com.galbevio.icity.bus_enable_settings_changed"));
                break;
            case R.id.sidebar_taxi_chk:
                GalbevioSettings.setTaxiEnable(button.isChecked());
                sendBroadcast(new Intent("com.galbevio.icity.taxi_enable_settings_changed"));
                break;
            case R.id.sidebar_bike_chk:
                GalbevioSettings.setBikeEnable(button.isChecked());
                boolean isEnable = button.isChecked();
                GalbevioSettings.setBikeEnable(isEnable);
                sendBroadcast(new Intent("com.galbevio.icity.bike_enable_settings_changed").putExtra("ENABLE_TAG", isEnable));
                break;
            case R.id.sidebar_parking_chk:
                isEnable = button.isChecked();
                GalbevioSettings.setParkingEnable(isEnable);
                sendBroadcast(new Intent("com.galbevio.icity.parking_enable_settings_changed").putExtra("ENABLE_TAG", isEnable));
                break;
            default:
                break;
        }

    }

    // 初始化 drawer 设置
    private void setupNavDrawer() {
        // The toggle becomes the drawer listener, so drawer slides reach it and the blur view. The
        // scrim colour comes from the sidebar fade resource.
        mDrawerToggle = new BlurActionBarDrawerToggle(this, mDrawerLayout, R.drawable.icon_homepage, R.string.drawer_open, R.string.drawer_close, blurrer);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setClipToPadding(false);
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.sidebar_disable_fade));
    }

    /**
     * super runs first; relocate and favourite start visible.
     */
    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();
        if (relocateImage != null) {
            ViewUtils.setInvisible(relocateImage, false);
        }
        if (favouriteImage != null) {
            ViewUtils.setInvisible(favouriteImage, false);
        }

        // The default centre is read from a resource string array as latitude and longitude. A
        // missing or unparsable entry is ignored, and the map keeps the position MapActivity gave
        // it.
        try {
            // 中心点地址配置
            String[] defaultLocationStr = getResources().getStringArray(R.array.default_center_location_in_home_page);
            LatLng defaultLocation = new LatLng(Double.valueOf(defaultLocationStr[0]), Double.valueOf(defaultLocationStr[1]));
            centerLocation(defaultLocation);
        } catch (Exception e1) {
        }


        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A drag (ACTION_MOVE) ends any POI search and hides the open info window.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (UIMode.POI_SEARCH.equals(uiMode)) {
                        onQuitPoiSearch(true);
                    }
                    mBaiduMap.hideInfoWindow();
                }
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                ViewUtils.setGone(centerPopup, true);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Each finished move re-reads the map centre and runs afterScrollMap. Bike and parking
            // overlays are cleared when their setting is off, or in CLEAN or MINIMAL display, and
            // fetched otherwise. Event annotations follow the display type only. The null checks
            // cover moves made before onCreate creates the overlay managers.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng center = getCenterPointOfMap();
                // alter line list if do not clean map.
                afterScrollMap(center);
                DISPLAY_TYPE displayTypeNow = getDisplayTypeNow();
                if (!GalbevioSettings.isBikeEnable()) {
                    clearBikeStationsNearby();
                } else if (mBikeStationOverlayManager != null) {//share bike part
                    if (displayTypeNow == DISPLAY_TYPE.CLEAN ||
                            displayTypeNow == DISPLAY_TYPE.MINIMAL) {
                        clearBikeStationsNearby();
                    } else {
                        getBikeStationsNearby();
                    }
                }
                if (mCampaignOverlayManager != null) {//events
                    if (displayTypeNow == DISPLAY_TYPE.CLEAN ||
                            displayTypeNow == DISPLAY_TYPE.MINIMAL) {
                        clearEventAnnotationNearby();
                    } else {
                        fetchEventAnnotation();
                    }

                }
                if (!GalbevioSettings.isParkingEnable()) {
                    clearParkingStationsNearby();
                } else if (mParkingStationOverlayManager != null) {//parking part
                    if (displayTypeNow == DISPLAY_TYPE.CLEAN ||
                            displayTypeNow == DISPLAY_TYPE.MINIMAL) {
                        clearParkingStationsNearby();
                    } else {
                        getParkingStationsNearby();
                    }
                }
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Campaign markers are tried first, then favourites, then bike and parking
                // markers, which are tried only in DETAIL display. Only the campaign handler's
                // result is returned; every other case returns false.
                boolean needBreak = false;
                if(mCampaignOverlayManager!= null && mCampaignOverlayManager.getIndexOfMarker(marker)>=0){
                    int position = mCampaignOverlayManager.getIndexOfMarker(marker);
                   needBreak = mCampaignOverlayManager.onCampaignMarkerClick(position);
                } else if (mFavouritePOIOverlayManager != null && mFavouritePOIOverlayManager.onMarkerClick(marker)) {
                    // handled by the favourite overlay
                } else if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                    if (mBikeStationOverlayManager != null && mBikeStationOverlayManager.onBikeMarkerClick(marker)) {
                        // handled by the bike overlay
                    } else if (mParkingStationOverlayManager != null &&
                        mParkingStationOverlayManager.getIndexOfMarker(marker) >= 0) {
                        mParkingStationOverlayManager.onParkingMarkerClick(marker);
                    }
                }

                return needBreak;
            }

        });
    }

    /**
     * The refresh interval comes from a string resource and falls back to 40 when that text is not
     * an integer. The scheduler starts before the receiver is registered, and both are undone in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String interval = BootstrapApplication.getInstance().getString(R.string.schedule_interval_in_homepage);
        int repeatInterval = 40;
        try {
            repeatInterval = Integer.valueOf(interval);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        startScheduler(repeatInterval, "com.galbevio.icity.refresh_real_time_action");
        registerSchedulerReceiver();

        fetchDataIfNoData();

    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(OPEN_SIDEBAR_TAG)) {
            boolean toOpen = intent.getBooleanExtra(OPEN_SIDEBAR_TAG, false);
            if (toOpen && !mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.openDrawer(mLeftDrawer);
            } else if (!toOpen && mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
            }
        }
    }

    /**
     * 主线程有可能都没有接到最近的line station数据，这时需要主动聚合并请求
     */
    private void fetchDataIfNoData() {
        if (isTheLineDataEmpty(mLineListDataWrapper.mLines)) {
            Timber.e("data set is empty, try to fetch nearby data");

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (isTheLineDataEmpty(mLineListDataWrapper.mLines)) {
                        afterScrollMap(getCenterPointOfMap());
                    }
                }
            }, 1200L);
        }
    }

    /**
     * The && part binds before ||: the map counts as empty with no entries, or when its single
     * entry is the WANG_YUE_CHE group. {WANG_YUE_CHE: ...} is empty; {WANG_YUE_CHE, one bus key}
     * is not.
     */
    private boolean isTheLineDataEmpty(Map<String, SelectableList<ConnectingLine>> mLines) {
        return mLines.isEmpty() || mLines.size() == 1 && mLines.containsKey(CarManager.WANG_YUE_CHE);
    }

    /**
     * The receiver is unregistered here and registered again in onResume, so broadcasts sent while
     * paused are not handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopScheduler();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Clears CarManager's cache whenever the screen is no longer visible, so data is fetched
        // again when it comes back.
        CarManager.getInstance().clearCache();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFavouritePOIOverlayManager.clear();
        poiSearchManager.onDestroy();

        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a fix, the location client is restarted, with a toast, only if it was stopped; if it
     * is already running, nothing happens. With a fix, the map is centred on the device position.
     */
    public void handleMoveToCurrentLocation(View view) {
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                // incase location client is stopped before
                Toaster.showShort(this, R.string.last_relocate_fail_then_restart);
                mLocClient.start();
            }
        } else {
            LatLng ll = new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
            centerLocation(ll);
        }
    }



    @Override
    protected void registerSchedulerReceiver() {
        // register bus list changed receiver
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(GalbevioSettings.isDebug()) {
                    Timber.d("BroadcastReceiver onReceive() fired! intent is : " + (intent == null ? "" : intent.getAction().toString()));
                }
                if (intent.getAction() == null) {

                } else
                    if ("com.galbevio.icity.refresh_real_time_action".equals(intent.getAction())) {
                    onSchedulerFired();
                } else if ("com.galbevio.icity.taxi_enable_settings_changed".equals(intent.getAction())) {
                    // Adds or removes the taxi groups to match the saved taxi setting, then
                    // refreshes.
                    boolean taxiEnable = GalbevioSettings.isTaxiEnable();
                    if (taxiEnable) {
                        CarManager.addTaxiLines(mLineListDataWrapper.mLines);
                    } else {
                        CarManager.removeTaxiLines(mLineListDataWrapper.mLines);
                    }

                    updateUIWithValidation();
                } else if ( "com.galbevio.icity.bus_enable_settings_changed".equals(intent.getAction()) ) {
                    // rebuild the lines from the last stations response
                    if(mAdapter != null && !mLineListDataWrapper.statoinsFromResponse.isEmpty()){
                        Map<String, SelectableList<ConnectingLine>> newLinesMap = null;
                        try {
                            newLinesMap = CarManager.getInstance().processLine(mLineListDataWrapper.statoinsFromResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(newLinesMap != null) {
                            Iterator<String> keyItr = newLinesMap.keySet().iterator();
                            while (keyItr.hasNext()) {
                                // concat saved local taxi positions to linesMap
                                String key = keyItr.next();
                                if (mLineListDataWrapper.mLines.containsKey(key)) {
                                    newLinesMap.put(key, mLineListDataWrapper.mLines.get(key));
                                }
                            }
                            mLineListDataWrapper.mLines.clear();
                            mLineListDataWrapper.mLines.putAll(newLinesMap);

                            updateUIWithValidation();
                        }
                    }
                } else if ( "com.galbevio.icity.bike_enable_settings_changed".equals(intent.getAction()) ) {
                    // 收到广播通知
                    boolean enable = intent.getBooleanExtra("ENABLE_TAG", true);
                    if (enable) {
                        getBikeStationsNearby();
                    } else {
                        clearBikeStationsNearby();
                    }
                } else if ( "com.galbevio.icity.parking_enable_settings_changed".equals(intent.getAction()) ) {
                    // 收到广播通知
                    boolean enable = intent.getBooleanExtra("ENABLE_TAG", true);
                    if (enable) {
                        getParkingStationsNearby();
                    } else {
                        clearParkingStationsNearby();
                    }
                } else if ( "com.galbevio.icity.fetch_one_line_action".equals(intent.getAction()) ) {
                    // 收到广播通知
                    ConnectingLine line = (ConnectingLine) intent.getSerializableExtra(FETCH_ONE_LINE_TAG);
                    fetchLineRealTimeDate(line);
                } else if ( "com.galbevio.icity.favourite_pois_changed".equals(intent.getAction()) ) {
                    mFavouritePOIOverlayManager.refreshPOI(getDisplayTypeNow());
                } else {
                    Timber.e("BroadcastReceiver onReceive(), unknow action " + intent.getAction());
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.galbevio.icity.refresh_real_time_action");
        intentFilter.addAction("com.galbevio.icity.bus_enable_settings_changed");
        intentFilter.addAction("com.galbevio.icity.taxi_enable_settings_changed");
        intentFilter.addAction("com.galbevio.icity.bike_enable_settings_changed");
        intentFilter.addAction("com.galbevio.icity.parking_enable_settings_changed");
        intentFilter.addAction("com.galbevio.icity.fetch_one_line_action");
        intentFilter.addAction("com.galbevio.icity.favourite_pois_changed");

        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * super handles the fix first. A null fix, or no map yet, ends here, with a toast only before
     * the first usable fix. Coordinates of Double.MIN_VALUE count as a failed fix. Only the first
     * usable fix re-centres the map; every usable fix updates the adapter, mMyLastLocation and the
     * user-location manager.
     */
    @Override public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);

        if (location == null || mMapView == null) {
            if(firstReceiveLocation){//首次定位失败
                Toaster.showShort(this, getString(R.string.baidu_get_location_failed));
            }
            return;
        }
        if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
            Toaster.showShort(this, getString(R.string.baidu_get_location_failed));
            Timber.e("BDLocTypeDescription: 百度sdk获取位置失败 " + location.getLocTypeDescription());
            return;
        }

        if (firstReceiveLocation) {
            firstReceiveLocation = false;
            LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
            Timber.e("firstReceiveLocation: " + latLng);
            centerLocation(latLng);

        }

        if (mAdapter != null) {
            mAdapter.mylastLocation = location;
        }

        mMyLastLocation = location;
        if (userLocationManager != null) {
            userLocationManager.onReceiveLocation(location);
        }

    }

    public BDLocation getMyLastLocation(){
        return mMyLastLocation;
    }

    /**
     * updateSideBar runs after every branch except the line-detail sync, which returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_FOR_USERINFO || requestCode == REQUEST_FOR_LOGIN){

            //Do nothing;
        }else if(requestCode == REQUEST_FOR_TRANSPORTATION_CARD ){
            queryTranspCardBalance(sidebarCardBalanceText);
        }else if(requestCode ==REQUEST_FOR_FAVOURITE_CENTER){

            // Rows are redrawn at once, since favourites may have changed. An OK result that
            // carries a location closes the drawer and centres the map there. The favourite
            // overlay is redrawn either way.
            mAdapter.notifyDataSetChangedImmediate();
            if (resultCode == Activity.RESULT_OK) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
                if (data!=null && data.hasExtra("RESULT_LOCATION_TAG")) {
                    mFavouritePOIOverlayManager.refreshPOI(getDisplayTypeNow());
                    Location location = data.getParcelableExtra("RESULT_LOCATION_TAG");
                    Timber.e("location is "+ location.toLatLng().toString());
                    centerLocation(location.toLatLng());

                }
            }
            mFavouritePOIOverlayManager.refreshPOI(getDisplayTypeNow());
        }
        else if (requestCode == REQUEST_FOR_PICK_CITY) {
            // pick a city from city list
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEW_CITY")) {
                GalbevioCity city = (GalbevioCity) data.getSerializableExtra("NEW_CITY");
                // A picked city with the current id is ignored. A different city goes through
                // onCityChanged with re-centring, unlike the geocode path.
                if (city != null && city.getId() != lastCityId) {
                    onCityChanged(lastCityName, city, true);
                }
            }

        } else if (requestCode == REQUEST_FOR_PICK_START_LOCATION
            || requestCode == REQUEST_FOR_PICK_DEST_LOCATION) {
            routePlanManager.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == REQUEST_FOR_LINE_DETAIL) {
            if (data != null) {
                // -1 means the detail screen returned no page selection; then the rows are just
                // redrawn.
                int selection = data.getIntExtra("DETAIL_VIEW_PAGE_SELECTION_TAG", -1);
                if (selection != -1) {
                    // get selected line from detail info page, and replace the one in CarManager infrastructure
                    ConnectingLine line = (ConnectingLine) data.getSerializableExtra("DETAIL_LINE_TAG");
                    mAdapter.syncFromDetailLineInfo(line, selection);
                    return;
                }
            }

            // if data is illegal, just notify change
            mAdapter.notifyDataSetChangedImmediate();
        } else if(requestCode == REQUEST_FOR_ROUTEPLAN){
            //for route plan part
            if(uiMode ==UIMode.POI_SEARCH){
                onQuitPoiSearch(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        updateSideBar();
    }

    /**
     * The lastCityName parameter is only logged; this.lastCityName gets the new name. The order
     * matters: ids and name, the settings city, then clearing old data, loading the city config
     * and refreshing the sidebar, whose card row depends on the new name. The map animates to the
     * default zoom, and to the city's coordinates only when needToCenterLocation is true. Finally
     * the new city's real-time interfaces are fetched.
     */
    private void onCityChanged(@Nullable String lastCityName, @NonNull GalbevioCity newCity, boolean needToCenterLocation) {
        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY： OLD_CITY-%s => NEW_CITY-%s ", lastCityName, newCity.getName());
        long cityId = newCity.getId();
        lastCityId = cityId;
        this.lastCityName = newCity.getName();

        // set current city, use to get other city infos
        GalbevioSettings.changeCurrentCity(newCity);
        double lat = newCity.getLatitude();
        double lng = newCity.getLongitude();
        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY： NEW_CITY lat " + lat + ";lng " + lng);

        // clear the cached data of the previous city
        clearCityCache();

        // load city custom configs
        GalbevioSettings.loadCityConfig(String.valueOf(cityId));

        updateSideBar();

        // move center location to the new city
        MapStatus.Builder builder = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL);
        if (needToCenterLocation) {
            builder = builder.target(new LatLng(lat, lng));
        }
        MapStatus mMapStatus = builder.build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        // fetch the real time interfaces of the new city
        fetchRealTimeHeader();
    }

    /**
     * Drops the current city, the station response and every line group, redraws the list, and
     * clears bike and parking overlays. Favourite and campaign overlays are not touched.
     */
    private void clearCityCache() {
        mLineListDataWrapper.currentCity = null;
        mLineListDataWrapper.statoinsFromResponse.clear();
        mLineListDataWrapper.mLines.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mBikeStationOverlayManager != null) {
            mBikeStationOverlayManager.clear();
        }
        if (mParkingStationOverlayManager != null) {
            mParkingStationOverlayManager.clear();
        }
    }

    /**
     * In HOMEPAGE, back first closes an open drawer; otherwise it needs a second press within 3000
     * ms to exit, checking the image cache before finishing. In POI_SEARCH it leaves the search.
     * super.onBackPressed is never called, so in ROUTE_PLAN back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (UIMode.HOMEPAGE.equals(uiMode)) {
            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
            } else if (doubleBackToExitPressedOnce) {
                CachedImageUtils.checkImageCache();
                finish();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toaster.showShort(this, R.string.click_again_to_exit);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 3000);
            }
        } else if (UIMode.POI_SEARCH.equals(uiMode)) {
            onQuitPoiSearch(true);
        } else if(UIMode.ROUTE_PLAN.equals(uiMode)){
            //route plan part

        }
    }

    /**
     * Set by the first back press and reset by a runnable 3000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;



    /**
     * Data the home list adapter renders. Stations from the last response are kept so setting
     * changes can regroup lines without a new request. The skip-list map keeps line groups sorted
     * by key and allows writes from background tasks.
     */
    public static class LineListDataWrapper {
        GalbevioCity currentCity;
        public List<GalbevioBusStation> statoinsFromResponse = new ArrayList<>();
        public Map<String, SelectableList<ConnectingLine>> mLines = new ConcurrentSkipListMap<>();//所有线路的集合

        public SelectableList<EventCell> eventCells = new SelectableList<>();
    }

    public enum PopUpWindowType {
        ROUTE,
        HERE_AND_THERE
    }

    public enum UIMode {
        HOMEPAGE,
        POI_SEARCH,
        ROUTE_PLAN
    }

    /**
     * How much of the line list shows under the map: nothing, one row, or one and a half rows.
     */
    public enum MapHeightMode {
        FULL_SCREEN,
        ONE_LINE,
        ONE_AND_HALF_LINE
    }


    /**
     * Does nothing without a device fix. Otherwise the pickup is the device position, as string
     * coordinates named by the my-location resource, sent with biz "1" and the baidu map type to
     * WangYueCheManager.
     */
    public void requestDIDICar(){
        BDLocation mylastLocation = mMyLastLocation;
        if (mMyLastLocation != null) {
            HashMap<String, String> map = new HashMap<>();
            double latitude = mylastLocation.getLatitude();
            double longitude = mylastLocation.getLongitude();
            Timber.d("requestDIDICar() from location: lat %s, lng %s", String.valueOf(latitude), String.valueOf(longitude));
            map.put("fromlat", String.valueOf(latitude));
            map.put("fromlng", String.valueOf(longitude));
            map.put("biz", "1");
            map.put("fromname", getResources().getString(R.string.my_location));
            map.put("maptype", "baidu");
            WangYueCheManager.getInstance().requestDIDI(this, map);
        }
    }

    public void gotoCompetition(View v){

        // Opens CompetitionResultActivity with fixed competition and team id extras.
        startActivity(new Intent(this,CompetitionResultActivity.class).putExtra("COMPETITION_ID","1").putExtra("TEAM_ID","8"));

    }

}
