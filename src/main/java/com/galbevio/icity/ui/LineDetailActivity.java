/*
 * Shows one bus line's stations in a list laid over a Baidu map, with one ViewPager page per line
 * or direction in mLines. onCreate builds mLines from intent extras, then
 * fetchBusLineWithGalbevioAPI loads the route on a background task. If that fails, a Baidu POI
 * search leads to a chain of bus line searches, and getBusLineInfoFromBaidu picks the matching
 * route. Both paths end in updateUIWithValidation, which draws the route and fills the list, and
 * then in fetchRealTimeHead, which the scheduler started in onResume also calls on every tick. The
 * pager's current item selects the current line, and mBusLineInfo holds that line's route for
 * every later step.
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
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.viewpagerindicator.PageIndicator;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.BusLineResult;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.maputil.LineDetailLineOverlayManager;
import com.galbevio.icity.maputil.LineDetailRealTimeBusOverlayManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The activity is its own listener for station list clicks, Baidu POI search results and Baidu bus
 * line search results.
 */
public class LineDetailActivity extends MapActivity implements
		AdapterView.OnItemClickListener, OnGetPoiSearchResultListener,
		OnGetBusLineSearchResultListener {

	/**
	 * Applied once in setupBaiduMap through an animated map status update.
	 */
	protected static final float DEFAULT_MAP_ZOOM_LEVEL = 16.5F;
	/**
	 * Serializable ArrayList of ConnectingLine; any element of another type is skipped.
	 */
	public static final String LINES_TAG = "LINES_TAG";
	/**
	 * Read with a default of true and handed to the station adapter.
	 */
	public static final String LINE_ENABLE_REMIND_TAG = "LINE_ENABLE_REMIND_TAG";
	/**
	 * Initial page index. It also indexes mLines for the first theme color, so it must be below
	 * the line count.
	 */
	public static final String SELECTION_TAG = "SELECTION_TAG";
	/**
	 * List whose first PoiLine replaces whatever LINES_TAG supplied.
	 */
	public static final String POI_LINES_TAG = "POI_LINES_TAG";
	/**
	 * Result extra holding the pager's current item when the activity finishes.
	 */
	public static final String DETAIL_VIEW_PAGE_SELECTION_TAG = "DETAIL_VIEW_PAGE_SELECTION_TAG";
	public static final String DETAIL_LINE_TAG = "DETAIL_LINE_TAG";
	@Bind(R.id.parallax_list_view)
	HeaderUntouchableListView mListView;
	/**
	 * Blank list header that finish-of-layout code resizes to match the map's bottom edge; touches
	 * on it are forwarded to the map.
	 */
	View listHeader;

	@Bind(R.id.circle_page_indicator)
	public PageIndicator pageIndicator;

	@Bind(R.id.vp_pages)
	ViewPager viewPager;
	PoiSearch mPoiSearch;
	BusLineSearch mBusLineSearch;
	/**
	 * Default city, replaced by the formatted name of the current city when one is set; used for
	 * both Baidu searches.
	 */
	String cityName = "上海";
	BroadcastReceiver mReceiver;
	private static String HUAN_XIAN = "环线";
	private View center;

	@NonNull
	public SelectableList<ConnectingLine> mLines = new SelectableList<ConnectingLine>();
	private boolean firstSetLocation = true;
	LineDetailHeaderPageAdapter mLineInfoAdapter;
	private int mLineLastSelection = -1;

	int mThemeColor;
	int mHeaderThemeColor;
	private int defaultPageIndex = 0;
	/**
	 * Uids of Baidu line POIs. They are searched one after another, with busLineIdIndex as the
	 * cursor to the next uid.
	 */
	private List<String> mBusLineIDList = new ArrayList<String>();
	private List<BusLineInfo> mBusLineInfos = new ArrayList<BusLineInfo>();
	private int busLineIdIndex = 0;
	/**
	 * Route of the current line, written by the background fetch or by the Baidu callback and read
	 * by the overlay, list and real-time code.
	 */
	private BusLineInfo mBusLineInfo;
	LineDetailLineOverlayManager mLineDetailLineOverlayManager;
	LineDetailRealTimeBusOverlayManager mLineDetailRealTimeBusOverlayManager;
	/**
	 * True until the first successful UI update of a page scrolls to the current station; page
	 * changes set it back to true.
	 */
	private boolean firstFillListItem = true;
	private int smoothPosition = -1;
	AbsListView.OnScrollListener listViewOnScrollListener;
	/**
	 * Height of one station row, measured on first use and cached.
	 */
	Integer listItemViewHeight = null;
	boolean lineEnableRemind = true;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalbevioCity galbevioCity = GalbevioCityManager.getCurrentCity();
		if (galbevioCity != null
				&& !GalbevioUtils.isEmpty(galbevioCity.getName()))
		{
			cityName = galbevioCity.getName();
			cityName = GalbevioSettings.formatCityName(cityName);
		}
		setContentView(R.layout.line_detail_activity);
		// The cast is unchecked, so each element is tested before it is added.
		if (getIntent() != null && getIntent().hasExtra(LINES_TAG)) {
			ArrayList linesFromIntent = (ArrayList<ConnectingLine>) getIntent()
					.getSerializableExtra(LINES_TAG);
			for (Object line : linesFromIntent) {
				if (line instanceof ConnectingLine) {
					mLines.add((ConnectingLine) line);
				}
			}
		}
		if (getIntent() != null && getIntent().hasExtra(LINE_ENABLE_REMIND_TAG)) {
			lineEnableRemind = getIntent().getBooleanExtra(LINE_ENABLE_REMIND_TAG, true);
		}
		// The unchecked cast and get(0) require a non-empty list of PoiLine. Any lines read from
		// LINES_TAG are dropped in favor of this one.
		if (getIntent() != null && getIntent().hasExtra(POI_LINES_TAG)) {
			ArrayList<PoiSearchResult.PoiLine> poilines = (ArrayList<PoiSearchResult.PoiLine>) getIntent()
					.getSerializableExtra(POI_LINES_TAG);
			PoiSearchResult.PoiLine poiLine = poilines.get(0);
			mLines.clear();
			ConnectingLine connectingLine = new ConnectingLine();
			connectingLine.setId(poiLine.getId());
			connectingLine.setName(poiLine.getName());
			connectingLine.setTerminal(poiLine.getInfo().getArrival_station());
			connectingLine.setStart_time(poiLine.getInfo()
					.getDeparture_start_time());
			connectingLine.setEnd_time(poiLine.getInfo()
					.getDeparture_end_time());
			mLines.add(connectingLine);
		}
		if (getIntent() != null && getIntent().hasExtra(SELECTION_TAG)) {
			defaultPageIndex = getIntent().getIntExtra(SELECTION_TAG, 0);
		}
		// Without any line the activity stops here. The searches, adapter and receiver are never
		// created.
		if (mLines.isEmpty()) {
			return;
		}

		mBusLineSearch = BusLineSearch.newInstance();
		mBusLineSearch.setOnGetBusLineSearchResultListener(this);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// Read before the adapter exists, so defaultPageIndex must already be a valid index into
		// mLines.
		mThemeColor = GalbevioSettings.getLineThemeColor(mLines
				.get(defaultPageIndex));
		mHeaderThemeColor = getResources().getColor(R.color.galbevio_light_header_background);
		if (toolbar != null) {
			toolbar.setBackgroundColor(mHeaderThemeColor);
		}

		mLineInfoAdapter = new LineDetailHeaderPageAdapter(
				getSupportFragmentManager(), mLines);
		viewPager.setAdapter(mLineInfoAdapter);
		// Disabling the pager leaves page changes to code and to the indicator.
		viewPager.setEnabled(false);
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {

						Timber.e("onPageSelected");
						mListView.clearChoices();
						if (mStationListAdapter != null) {
							mStationListAdapter.clearRealTimeData();
						}
						firstFillListItem = true;
						if (mLineDetailLineOverlayManager != null) {
							mLineDetailLineOverlayManager.clearOverlays();
							mLineDetailLineOverlayManager.hidePopWindow();
							clearRealTimeOverlayer();
						}
						mThemeColor = GalbevioSettings
								.getLineThemeColor(mLines.get(position));
						if (toolbar != null) {
							toolbar.setBackgroundColor(mHeaderThemeColor);
						}
						if (mLineDetailLineOverlayManager != null) {
							mLineDetailLineOverlayManager.setTintColor(mThemeColor);
						}
						if (mLineDetailRealTimeBusOverlayManager != null) {
							mLineDetailRealTimeBusOverlayManager.setTintColor(mThemeColor);
						}
						if (mStationListAdapter != null) {
							mStationListAdapter.setThemeColor(mThemeColor);
						}

						fetchBusLineWithGalbevioAPI();
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		Timber.e("mLines.getSelectPosition()" + mLines.getSelectPosition());
		// The second call jumps straight to a non-zero default page without a scroll animation.
		viewPager.setCurrentItem(defaultPageIndex);
		if (defaultPageIndex!=0){
			viewPager.setCurrentItem(defaultPageIndex,false);
		}
		pageIndicator.setViewPager(viewPager);

		// mMapView must be looked up here, before the header touch listener and setupBaiduMap use
		// it.
		bindMapView();
		initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);

		listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header, mListView, false);
		mListView.addHeaderView(listHeader,null,true);
		mListView.setOnItemClickListener(this);

		// The header is transparent over the map, so events on it are passed to the map and
		// consumed, which lets the map be dragged through the list.
		listHeader.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				// dispatch touchevent

				mMapView.onTouchEvent(event);
				return true;
            }
		});

		mBaiduMap = mMapView.getMap();
		setupBaiduMap();
		// Both overlay managers exist before the first fetch, whose callbacks draw into them.
		mLineDetailLineOverlayManager = new LineDetailLineOverlayManager(
				mMapView, this, mThemeColor);
		mLineDetailRealTimeBusOverlayManager = new LineDetailRealTimeBusOverlayManager(
				mMapView, this, mThemeColor);
		fetchBusLineWithGalbevioAPI();


		setupListView();

		// An optional LatLng extra that centers the map.
		if (getIntent() != null && getIntent().hasExtra("LAST_CITY_TAG")) {
			LatLng loc = getIntent().getParcelableExtra(
					"LAST_CITY_TAG");
			centerLocation(loc);
		}
		// On the refresh action, redraws the station list if it exists. The receiver stays
		// registered until onDestroy.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.galbevio.icityREFRESH_STATION_UI_ACTION")) {
					if (mStationListAdapter == null)
					{
						;
					}
					else
						mStationListAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"com.galbevio.icityREFRESH_STATION_UI_ACTION");
		registerReceiver(mReceiver, intentFilter);
	}

	private LineDetailStationAdapter mStationListAdapter;

	/**
	 * Sets up an empty station adapter and the parallax scroll listener.
	 */
	private void setupListView() {
		listViewOnScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					parallaxMapView(mMapView, listHeader, mListView.getFirstVisiblePosition());
				}
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					parallaxMapView(mMapView, listHeader, firstVisibleItem);
			}
		};
		// Starts with no route. updateUIWithValidation later fills the wrapper's fields in place
		// and notifies the adapter.
		mStationAdapterData = new BusLineResponseWrapper(null, null);
		mStationListAdapter = new LineDetailStationAdapter(this, mStationAdapterData
				, mThemeColor, mListView,lineEnableRemind);
		mListView.setAdapter(mStationListAdapter);
		// Runs after layout, so the header is resized to the map before scroll events can move the
		// map.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				fixListHeaderYToAlignWithMapView();
				mListView.setOnScrollListener(listViewOnScrollListener);
			}
		});
	}

	/**
	 * While the header is the first visible row, the map moves by half of the header's top, so it
	 * scrolls at half speed (top -200 gives -100). Once the header is off screen, the map stays at
	 * minus half the header height. Both values are set in a posted runnable.
	 */
	private void parallaxMapView(final MapView mMapView, final View listHeader, int firstVisibleItem) {
		if (listHeader != null) {
			if (firstVisibleItem == 0) {
				final float ty = listHeader.getTop()/2;
				mMapView.post(new Runnable() {
					@Override
					public void run() {
						mMapView.setTranslationY(ty);
					}
				});
			} else {
				int listH = 0;
				listH = - listHeader.getHeight()/2 ;
				final int translationY = listH;
				mMapView.post(new Runnable() {
					@Override
					public void run() {
						mMapView.setTranslationY(translationY);
					}
				});
			}
		}
	}

	/**
	 * Grows the header by the gap between the map's bottom and the header's bottom, so the first
	 * station row starts right under the map. With the map bottom at 800 and the header bottom at
	 * 600, the header grows by 200.
	 */
	private void fixListHeaderYToAlignWithMapView() {
		Rect mapViewRect = new Rect();
		Rect listHeaderRect = new Rect();
		Rect listViewRect = new Rect();
		mMapView.getGlobalVisibleRect(mapViewRect);
		listHeader.getGlobalVisibleRect(listHeaderRect);
		mListView.getDrawingRect(listViewRect);
		int fixYOffset = mapViewRect.bottom - listHeaderRect.bottom;
		listHeader.getLayoutParams().height += fixYOffset;
		listHeader.invalidate();
	}

	/**
	 * Every map control is looked up inside the baidumap_bundle view.
	 */
	private void bindMapView() {
		View bdmap = findViewById(R.id.baidumap_bundle);
		mMapView = (MapView) bdmap.findViewById(R.id.bmapView);
		mMarkPin = (ImageView) bdmap.findViewById(R.id.marker_pin);
		center = bdmap.findViewById(R.id.center);
		relocateImage = (ImageView) bdmap.findViewById(R.id.relocate_iv);
		favouriteImage = (ImageView) bdmap.findViewById(R.id.favourite_iv);
	}

	/**
	 * Scheduler tick: each firing refreshes the real-time buses of the current line.
	 */
	@Override
	protected void onSchedulerFired() {
		if (GalbevioSettings.isDebug()) {
		}
		fetchRealTimeHead();
	}

	private void fetchRealTimeHead() {
		fetchLineRealTimeDate();
	}

	private void fetchLineRealTimeDate() {
		Timber.v("fetchLineRealTimeDate start");
		// Captured before the task starts, so the result is applied to the line that was current
		// when the request began.
		final ConnectingLine currentLine = getCurrentLine();
		SafeAsyncTask<List<RealTimeBus>> task = new SafeAsyncTask<List<RealTimeBus>>() {
			@Override
			public List<RealTimeBus> call() throws Exception {

				// Stays null when the line has no real-time info or the request returns nothing.
				// onSuccess then leaves the overlays and the list as they were.
				List<RealTimeBus> realTimeBuses = null;
				if (CarManager.getInstance().hasRealTimeInfo(currentLine)) {
					realTimeBuses = CarManager.requestCarRealTimeInfo(currentLine,
							bootstrapService);
					if (realTimeBuses != null) {
						GalbevioCity city = GalbevioCityManager.getCurrentCity();
						CarManager.calculateCarRealTimeInfo(realTimeBuses,
								mBusLineInfo, currentLine, city);
						CarManager.getInstance().cacheRealTimeBuses(
								currentLine);
					}
				}
				return realTimeBuses;
			}

			public void onSuccess(List<RealTimeBus> realTimeBuses) {
				Timber.v("fetchLineRealTimeDate complete " + currentLine.getName()
						+ ",total " +  (realTimeBuses == null?"null":realTimeBuses.size()+"cars"));
				if (realTimeBuses != null) {
					final BusLineInfo proxyBusLineInfo = mBusLineInfo;
					clearRealTimeOverlayer();
					// The map draws the buses stored on the line, while the list gets the returned
					// list.
					drawRealTimeOverlayer(currentLine.getRealTimeBuses(),
							proxyBusLineInfo, currentLine);
					if (mStationListAdapter != null) {
						mStationListAdapter.clearRealTimeData();
						mStationListAdapter.addRealTimeData(realTimeBuses);
						mStationListAdapter.notifyDataSetChanged();

					}
				}
			}
		};
		task.execute();

	}

	/**
	 * station_index is 1-based. An index of 0 means no current station, and the map zooms to the
	 * whole route instead of scrolling. An index of 5 selects list row 4, clicked at header count
	 * + 4.
	 */
	public void scrollToCurrentStation() {
		int currentPosition = getCurrentLine().getStation_index() - 1;
		Timber.v("scrollToCurrentStation currentPosition:" + currentPosition);
		if (currentPosition == -1) {
			mLineDetailLineOverlayManager.zoomToSpan();
		} else if (currentPosition > -1 && mListView.getAdapter() != null) {
			if (currentPosition<0){
				currentPosition = 0;
			}
			// With 10 stations, an index of 15 gives position 14, which is clamped to 9.
			if (currentPosition>=mListView.getAdapter().getCount()){
				currentPosition = mListView.getAdapter().getCount() - 1;
			}
			smoothPosition = currentPosition;
			final int clampedPosition = currentPosition;
			smoothScrollToPositionFromTop(mListView,smoothPosition);
			mListView.post(new Runnable() {
				@Override
				public void run() {

					// This uses the clamped position, so an index past the end selects the last
					// station.
					mListView.performItemClick(
							mListView.getChildAt(mListView
									.getHeaderViewsCount()
									+ clampedPosition),
							mListView.getHeaderViewsCount() + clampedPosition,
							mListView.getAdapter().getItemId(clampedPosition));
				}
			});
		}
	}

	private void drawRealTimeOverlayer(List<RealTimeBus> realTimeBuses,
			BusLineInfo busLine, ConnectingLine currentLine) {
		mLineDetailRealTimeBusOverlayManager.drawOverlays(
				realTimeBuses,
				busLine,
				currentLine);
	}

	/**
	 * Also hides the bus popup; it runs before every redraw and on page change.
	 */
	private void clearRealTimeOverlayer() {
		mLineDetailRealTimeBusOverlayManager.clearOverlays();
		mLineDetailRealTimeBusOverlayManager.hidePopWindow();

	}

	/**
	 * Loads the current line's route from bootstrapService. On a valid response it stores the
	 * route in mBusLineInfo and on the line, then updates the UI and real-time data; otherwise it
	 * falls back to Baidu.
	 */
	private void fetchBusLineWithGalbevioAPI() {
		SafeAsyncTask<BusLineResult> task = new SafeAsyncTask<BusLineResult>(){
			// Set on the background thread and read in onSuccess. It is only true when the
			// response was valid, so busLineResult is then non-null.
			boolean needToAddLinePageData = false;
			@Override
			public BusLineResult call() throws Exception {
				long cityId = GalbevioSettings.getCurrentCityId();
				ConnectingLine curLine = getCurrentLine();
				// getCurrentLine returns null when the pager index has no line.
				if (curLine == null){
					return null;
				}
				String identification  =  GalbevioUtils.getIdentification();
				BusLineResponse resp = bootstrapService.getBusLine(cityId, curLine.getId(), identification);
				if (resp.getResult() != null && resp.getResult().getError() == null
						&& resp.getResult().getRoute_list() != null
						&& !resp.getResult().getRoute_list().isEmpty()){
					// A single line with a negative direction is expanded into one line per
					// direction in the response.
					if (mLines.size() == 1 && mLines.get(0).getDirection() < 0)
					{
						needToAddLinePageData =true;
					}
					int desiredDirection;
					if (needToAddLinePageData) {
						List<ConnectingLine> connectLines =
								buildConnectLinesFromBusLineResponse(resp.getResult(), mLines.get(0));
						desiredDirection = connectLines.get(viewPager.getCurrentItem()).getDirection();
					}else
					{
						desiredDirection = getCurrentLine().getDirection();
					}
					// Converts the route for the chosen direction only.
					mBusLineInfo = resp.getResult().toBusLineInfo(desiredDirection);

					curLine.setBusLineInfo(mBusLineInfo);
					return resp.getResult();
				}else {
					return null;
				}
			}

			@Override
			public void onSuccess(BusLineResult busLineResult) {
				if (needToAddLinePageData) {
					// Rebuilds the lines from the result and swaps in a new pager adapter. The
					// route is attached again because the line object it was set on has been
					// replaced.
					List<ConnectingLine> connectLines = buildConnectLinesFromBusLineResponse(busLineResult, mLines.get(0));
					mLines.clear();

					mLines.addAll(connectLines);
					mLineInfoAdapter = new LineDetailHeaderPageAdapter(
							getSupportFragmentManager(), mLines);
					viewPager.setAdapter(mLineInfoAdapter);
					getCurrentLine().setBusLineInfo(mBusLineInfo);
				}

				if (busLineResult == null || busLineResult.getError() != null ||
						busLineResult.getRoute_list() == null || busLineResult.getRoute_list().isEmpty()) {
					// An error, null or empty route list falls back to a Baidu search by line
					// name.
					if (GalbevioSettings.isDebug())
						Timber.i("fetchBusLineWithGalbevioAPI fail, try to use baidu API");
					fetchBusLineWithBaiduAPI(getCurrentLine().getName());
				}else {
					if (GalbevioSettings.isDebug())
						Timber.i("fetchBusLineWithGalbevioAPI onSuccess");
					updateUIWithValidation();
					fetchRealTimeHead();
				}
			}
		};
		task.execute();
	}

	/**
	 * Makes one copy of origin for each key of the response's station map; each key is parsed as
	 * an int direction. For direction "0" the terminal is the arrival station, and for "1" it is
	 * the departure station. The order follows the map's key iteration.
	 */
	private List<ConnectingLine> buildConnectLinesFromBusLineResponse(BusLineResult busLineResult, ConnectingLine origin) {

		List<String> directions = new ArrayList<String>(busLineResult.getStation_list().keySet());
		int count = directions.size();
		List<ConnectingLine> connectingLines = new ArrayList<>(count);
		for (int  i =0;i<count;i++) {
			int direction = Integer.parseInt(directions.get(i));
			// An even direction runs from the departure station to the arrival station and gets the
			// departure times; an odd one runs back and gets the arrival times.
			boolean isShangXing = (direction & 1) == 0 ;
			ConnectingLine line = ConnectingLine.from(origin);
			line.setDirection(direction);
			List<BusLineInfo.Station> list = (List) busLineResult.getStation_list().get(direction);
			if (isShangXing) {
				line.setTerminal(busLineResult.getInfo().getArrival_station());
				line.setStart_time(busLineResult.getInfo().getDeparture_start_time());
				line.setEnd_time(busLineResult.getInfo().getDeparture_end_time());
			}else {
				line.setTerminal(busLineResult.getInfo().getDeparture_station());
				line.setStart_time(busLineResult.getInfo().getArrival_start_time());
				line.setEnd_time(busLineResult.getInfo().getArrival_end_time());
			}
			connectingLines.add(line);
			Timber.e("buildConnectLinesFro "+line);
			Timber.e(line.getId()+"@"+line.getTerminal()+"@"+line.getDirection()+"@"+line.hashCode());
		}
		return connectingLines;
	}

	/**
	 * City search for POIs matching the keyword, at most 20 per page. The answer arrives in
	 * onGetPoiResult, and nothing is sent once onDestroy has cleared mPoiSearch.
	 */
	private void fetchBusLineWithBaiduAPI(String baiduIdSearchInfo) {
		Timber.d("fetchBusLineWithBaiduAPI " + baiduIdSearchInfo);
		if (mPoiSearch != null) {
			mPoiSearch
					.searchInCity(new PoiCitySearchOption()
							.city(cityName).keyword(baiduIdSearchInfo)
							.pageCapacity(20));
		}
	}

	/**
	 * Shared with the station adapter; its fields are changed in place.
	 */
	private BusLineResponseWrapper mStationAdapterData;

	/**
	 * Pushes mBusLineInfo into the map overlay and the station list. With no route it only logs.
	 */
	private void updateUIWithValidation() {
		ConnectingLine currentLine = getCurrentLine();
		if (null == mBusLineInfo) {
			Timber.e("updateUIWithValidation():mBusLineInfo is null");
		} else {
			if (mLineDetailLineOverlayManager != null) {
				mLineDetailLineOverlayManager.setData(mBusLineInfo,
						currentLine);
				mLineDetailLineOverlayManager.drawOverlays();
			}
			if (mStationAdapterData != null) {
				mStationAdapterData.busLineInfo = mBusLineInfo;
				mStationAdapterData.currentLine = getCurrentLine();
				mStationListAdapter.notifyDataSetChanged();
			}
			// Scrolls to the current station once per page, not on every refresh.
			if (firstFillListItem) {
				firstFillListItem = false;
				scrollToCurrentStation();
			}
		}
	}

	/**
	 * Picks the Baidu route that matches the line's direction in two passes, and the first match
	 * wins. The quick pass needs the route's first and last stops to equal the departure and
	 * terminal. The loop pass accepts a route where the departure comes before the terminal, or
	 * the current station comes before the next stop. With stops [A,B,C,D], departure B and
	 * terminal D match (1 < 3), while departure D and terminal B do not. Routes with fewer than
	 * two stops are skipped.
	 */
	private BusLineInfo getBusLineInfoFromBaidu(List<BusLineInfo> mBusLineInfos,
										 ConnectingLine currentLine) {
		if (GalbevioUtils.isEmpty(mBusLineInfos) || currentLine == null) {
			Timber.e("input value is empty");
			return null;
		}
		String departure = currentLine.getDeparture();
		String terminal = currentLine.getTerminal();

		if (GalbevioUtils.isEmpty(departure) || GalbevioUtils.isEmpty(terminal)) {
			return null;
		}

		// quick match
		for (BusLineInfo busLineInfo : mBusLineInfos) {
			List<BusLineInfo.Station> station_list = busLineInfo
					.getStation_list();
			if (station_list != null && station_list.size() >= 2){

				if (station_list.get(0).stop_name.equals(departure)
						&& station_list.get(station_list.size() - 1).stop_name
						.equals(terminal)) {
					Timber.d("%s: %s => %s, quick match, try to loop" , currentLine.getName(),
							currentLine.getDeparture(), currentLine.getTerminal()  );
					return busLineInfo;
				}
			}
		}

		String curStation = currentLine.getStation().getName();

		String nextStation = currentLine.getNext_stop();
		// loop match
		for (BusLineInfo busLineInfo : mBusLineInfos) {
			List<BusLineInfo.Station> station_list = busLineInfo
					.getStation_list();
			if (station_list != null && station_list.size() >= 2) {
				Timber.e("%s: %s => %s, quick match failed, try to loop" ,
						currentLine.getName(), currentLine.getDeparture(), currentLine.getTerminal()  );
				int departureIndex = -1;
				int terminalIndex = -1;

				int currentStationIndex = -1;
				int nextStationIndex = -1;

				for (int i = 0; i < station_list.size(); i++) {
					if (departureIndex == -1 && departure != null
							&& departure.equals(station_list.get(i).stop_name)) {
						departureIndex = i;
					}
					if (terminalIndex == -1 && terminal != null
							&& terminal.equals(station_list.get(i).stop_name)) {
						terminalIndex = i;
					}

					if (currentStationIndex == -1 && curStation != null
							&& curStation.equals(station_list.get(i).stop_name)) {
						currentStationIndex = i;
					}

					if (nextStationIndex == -1 && nextStation != null && nextStation.equals(station_list.get(i).stop_name)) {
						nextStationIndex = i;
					}
				}

				if ((departureIndex != -1 && terminalIndex != -1 && terminalIndex > departureIndex)
						|| (currentStationIndex != -1 && nextStationIndex != -1 && nextStationIndex > currentStationIndex))
				{
					return busLineInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null instead of throwing when the pager index is out of range or mLines fails.
	 */
	private ConnectingLine getCurrentLine() {
		ConnectingLine currentLine = null;
		try {
			int curPosition = viewPager.getCurrentItem();
			currentLine = mLines.get(curPosition);
		} catch (Exception e) {
			Timber.e(e, "exception in getCurrentLine()");
			e.printStackTrace();
		}
		return currentLine;
	}

	@Override
	protected void setupBaiduMap() {
		super.setupBaiduMap();
		MapStatus mMapStatus = new MapStatus.Builder().zoom(
				DEFAULT_MAP_ZOOM_LEVEL).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);

		// Tapping the map away from markers hides the station popup.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				mLineDetailLineOverlayManager.hidePopWindow();
			}
		});

		// Station markers are checked before bus markers. A station index is shifted by the header
		// count for the ListView and shifted back for the adapter and overlay: with one header,
		// marker 3 becomes list position 4 and adapter index 3.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (mLineDetailLineOverlayManager != null
						&& mLineDetailLineOverlayManager
								.getIndexOfMarker(marker) >= 0) {
					int position = mLineDetailLineOverlayManager
							.getIndexOfMarker(marker);
					if (position != -1) {
						mLineLastSelection = position;
						position += mListView.getHeaderViewsCount();
						mListView.setItemChecked(position,
								true);
						mStationListAdapter.setItemChecked(position
								- mListView.getHeaderViewsCount(), true);
						mStationListAdapter.notifyDataSetChanged();
						smoothScrollToPositionFromTop(mListView,position);
						return mLineDetailLineOverlayManager
								.onBusStationClick(position - mListView.getHeaderViewsCount());
					}
				}else if (mLineDetailRealTimeBusOverlayManager != null
						&& mLineDetailRealTimeBusOverlayManager
						.getIndexOfMarker(marker) >= 0) {
					int position = mLineDetailRealTimeBusOverlayManager
							.getIndexOfMarker(marker);
					if (position != -1) {
						return mLineDetailRealTimeBusOverlayManager
								.onRealTimeBusClick(position);
					}

				}
				return false;
			}
		});

		// Hides the relocate and favourite buttons on this screen.
		setMapControlVisibility(View.GONE);
	}

	/**
	 * Scrolls so the given row sits in the vertical middle of the list. A sample row layout is
	 * measured unconstrained once to get the row height. With a list height of 1000 and a row of
	 * 100, the offset is 450. The scroll is posted so it runs after pending layout.
	 */
	private void smoothScrollToPositionFromTop(final HeaderUntouchableListView mListView, final int positionInListview) {
		int listViewHeight = mListView.getHeight();
		if (listItemViewHeight == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.line_detail_station_item, mListView, false);
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listItemViewHeight = v.getMeasuredHeight();
		}

		// center the item vertically in the list
		final int offset = listViewHeight / 2 - listItemViewHeight/ 2;
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollToPositionFromTop(positionInListview, offset);
			}
		});
	}

	private void setMapControlVisibility(int visibility) {
		relocateImage.setVisibility(visibility);
		favouriteImage.setVisibility(visibility);
	}

	private BDLocation mMyLastLocation;

	@OnClick(R.id.back_image)
	public void back() {
		finish();
	}



	/**
	 * Sets the result only when pages exist. It returns the current page index and the line at
	 * defaultPageIndex.
	 */
	@Override
	public void finish() {
		if (mLineInfoAdapter != null && mLineInfoAdapter.getCount() > 0) {
			Intent intent = new Intent().putExtra(DETAIL_VIEW_PAGE_SELECTION_TAG,
					viewPager.getCurrentItem());
			intent.putExtra(DETAIL_LINE_TAG, mLines.get(defaultPageIndex));
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * position counts the header rows. Only rows at or after the first station reach the map
	 * overlay.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mStationListAdapter.setItemChecked(position - mListView.getHeaderViewsCount(), true);
		mStationListAdapter.notifyDataSetChanged();
		if (position - mListView.getHeaderViewsCount() >= 0)
			mLineDetailLineOverlayManager.onBusStationClick(position - mListView.getHeaderViewsCount());
	}

	// 以下为search回调
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Any error or null result stops here without a dialog.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Timber.e("baidu api onGetPoiResult returns no station");
			return;
		}
		 try {

		mBusLineIDList.clear();
		mBusLineInfos.clear();

		// Only bus and subway line POIs are kept, as uids.
		for (PoiInfo p : result.getAllPoi()) {
			if (p.type == PoiInfo.POITYPE.BUS_LINE
					|| p.type == PoiInfo.POITYPE.SUBWAY_LINE) {
				mBusLineIDList.add(p.uid);

			}
		}
		if (mBusLineIDList.isEmpty()) {
			Timber.e("baidu can not found and data ");
			showBusInfoNotFoundDialog();
		} else {
			// The first search takes uid 0 and moves the cursor to 1. onGetBusLineResult continues
			// the chain.
			busLineIdIndex = 0;
			if (mBusLineSearch != null) {
				mBusLineSearch.searchBusLine(new BusLineSearchOption()
						.city(cityName).uid(
								mBusLineIDList.get(busLineIdIndex++)));
			}
		}
		 } catch (Exception ex) {
		 ex.printStackTrace();
		 }

	}

	/**
	 * Confirming the dialog closes the activity.
	 */
	private void showBusInfoNotFoundDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.can_not_found_the_line_detail)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}

	@Override
	public void onGetBusLineResult(com.baidu.mapapi.search.busline.BusLineResult busLineResult) {
		 try {
			mBusLineInfos.add(BusLineInfo
					.fromBaiduLineResult(busLineResult));

			if (busLineIdIndex < mBusLineIDList.size()) {
				if (mBusLineSearch != null) {
					mBusLineSearch.searchBusLine(new BusLineSearchOption()
							.city(cityName).uid(
									mBusLineIDList.get(busLineIdIndex++)));
				}
			} else {
				ConnectingLine currentLine = getCurrentLine();
				mBusLineInfo = getBusLineInfoFromBaidu(mBusLineInfos,  currentLine);
				if (mBusLineInfo == null) {
					showBusInfoNotFoundDialog();
				}
				currentLine.setBusLineInfo(mBusLineInfo);
				updateUIWithValidation();
				fetchRealTimeHead();
			}
		 } catch (Exception ex) {
		 ex.printStackTrace();
		 }

	}



	@Override
	protected void onResume() {
		super.onResume();
		// Fallback used when the string resource is not an integer.
		int repeatInterval = 15;
		String interval = BootstrapApplication.getInstance().getString(R.string.schedule_interval_in_detail);
		try {
			repeatInterval = Integer.valueOf(interval);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Started on resume and stopped in onPause, so real-time refreshes only run while the
		// screen is in the foreground.
		startScheduler(repeatInterval, "com.galbevio.icity.refresh_real_time_action");
		registerSchedulerReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScheduler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the searches and clearing the fields makes the null checks before later
		// searches skip them.
		if (mBusLineSearch != null) {
			mBusLineSearch.destroy();
			mBusLineSearch = null;
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
			mPoiSearch = null;
		}

		// mReceiver is null when onCreate returned early with no lines, so the check avoids
		// unregistering a receiver that was never registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Mutable holder shared with the station adapter. Its fields are reassigned in place and the
	 * adapter is then notified.
	 */
	public static class BusLineResponseWrapper {
		public BusLineResponseWrapper(BusLineInfo busLine, ConnectingLine currentLine)
		{
			busLineInfo = busLine;
			this.currentLine = currentLine;
		}

		BusLineInfo busLineInfo;
		ConnectingLine currentLine;
	}
}
