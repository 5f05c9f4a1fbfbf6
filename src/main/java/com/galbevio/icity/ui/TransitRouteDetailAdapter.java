/*
 * Feeds a list with the rows of a transit route: a start row, one row per walk or transit step,
 * and an end row. getView picks a layout by row type and binds a holder through Butter Knife.
 * bindView then paints the icons, connector colors and a two-stop summary for bus or subway steps.
 * Tapping a collapsed transit row starts a two-stage Baidu lookup: a place search by line name in
 * the current city collects line uids, and each uid is then fetched in turn until a line has the
 * step's departure before its arrival. Those stops then replace the summary. One shared search
 * option object holds the row being expanded, so only one lookup runs at a time, and each exit
 * path clears it.
 */
package com.galbevio.icity.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.busline.BusLineResult;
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
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Also serves as the result listener for both Baidu search clients created in init, so all lookup
 * results come back through onGetPoiResult and onGetBusLineResult.
 */
public class TransitRouteDetailAdapter extends BaseAdapter implements OnGetBusLineSearchResultListener, OnGetPoiSearchResultListener {
    private final TransitRouteDetailActivity mActivity;
    private final LayoutInflater layoutInflater;
    private final List<NinjaTransitStep> steps;
    /**
     * Row type ids. They run from 0 to 2 to match getViewTypeCount, so recycled views are only
     * handed back to rows of the same type.
     */
    private static final int HEAD_OR_TAIL_VIEW_TYPE = 0;
    private static final int STEP_VIEW_TYPE = 1;
    private static final int TRANSIT_VIEW_TYPE = 2;
    /**
     * String resource text, read once from the application when the class loads. It is appended to
     * stop titles for display, and sameStation also accepts it as an ending.
     */
    private static final String ZHAN = BootstrapApplication.getInstance().getString(R.string.zhan);
    /**
     * A single listener shared by every step row's detail layout; it finds its row through that
     * layout's tag.
     */
    private View.OnClickListener expandListener;
    BusLineSearch mBusLineSearch;
    PoiSearch mPoiSearch;
    /**
     * Format strings that bindView fills with the minute count and the stop count.
     */
    String timeFormat;
    String stopNumFormat;

    private String cityName;
    @ColorInt
    private int walkTintColor;

    /**
     * The step list is kept by reference, not copied, and init runs at once to read resources and
     * create the search clients.
     */
    public TransitRouteDetailAdapter(TransitRouteDetailActivity activity, List<NinjaTransitStep> streamNodes) {
        this.mActivity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.steps = streamNodes;
        init();
    }

    private void init() {
        this.timeFormat = mActivity.getString(R.string.n_minute);
        this.stopNumFormat = mActivity.getString(R.string.n_stop);

        // The city is read and normalized only once here, and both searches use this value.
        this.cityName = GalbevioCityManager.getCurrentCity().getName();
        this.cityName = GalbevioSettings.formatCityName(cityName);

        // Grey used for the connectors around walk steps and for the start and end rows.
        walkTintColor = mActivity.getResources().getColor(R.color.d8grey);
        expandListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.e("expandListener clicks");
                // getView sets the holder as the tag of each step row's detail layout, so only
                // step rows reach this branch.
                if (v.getTag() instanceof StepViewHolder) {
                    StepViewHolder viewHolder = (StepViewHolder) v.getTag();
                    // Only bus-type steps that carry line info can start a lookup; walk rows hide
                    // their detail layout in bindView.
                    if (viewHolder.data.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS &&
                            viewHolder.data.getBusInfo() != null) {
                        try {
                            // Only a collapsed row starts a search, and only while no other search
                            // is running. After the flag is set to false, clicking the row again
                            // does nothing until bindView or a failed search resets the row.
                            if (viewHolder.isLineStationsCollapse && mBaiduSearchOption.viewHolder == null) {
                                // The guard above requires true, so this always sets false, which
                                // marks the row as expanded before any result arrives.
                                viewHolder.isLineStationsCollapse = viewHolder.isLineStationsCollapse ? false : true;

                                //POI search is a async process
                                mBaiduSearchOption.clear();
                                // cityName is assigned again after clear, because clear leaves it
                                // as it was.
                                mBaiduSearchOption.cityName = cityName;

                                mBaiduSearchOption.busName = viewHolder.data.getBusInfo().getName();
                                mBaiduSearchOption.departureStation = viewHolder.data.getBusInfo().getDepartureStation();
                                mBaiduSearchOption.arriveStation = viewHolder.data.getBusInfo().getArriveStation();
                                mBaiduSearchOption.viewHolder = viewHolder;
                                // The arrow is hidden while the search runs. bindView or a failed
                                // place search shows it again.
                                ViewUtils.setGone(mBaiduSearchOption.viewHolder.collapse_image, true);
                                // The spinner is shown first and the place search is started after
                                // it; the result arrives later in onGetPoiResult.
                                startBaiduBusLineSearch();
                                fetchBusLineWithBaiduAPI(mBaiduSearchOption);
                            }
                        } catch (Exception e) {
                            // An exception while starting the lookup is printed and swallowed, so
                            // a tap does not end the click handling with an error.
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Both clients get this adapter as listener here, before any row exists that could start a
        // search.
        mBusLineSearch = BusLineSearch.newInstance();
        mBusLineSearch.setOnGetBusLineSearchResultListener(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public int getCount() {
        // Adds two rows for the start and the end; a null list gives an empty adapter. For
        // example, 3 steps give 5 rows, and positions 0 and 4 are the start and the end.
        return this.steps == null ? 0 : this.steps.size() + 2;
    }

    //ensure to display a head and tail view
    @Override
    public int getItemViewType(int position) {
        // With 3 steps, positions 0 and 4 are head or tail rows, and positions 1 to 3 map to steps
        // 0 to 2.
        if (position == 0 || position == getCount() - 1) {
            return HEAD_OR_TAIL_VIEW_TYPE;
        }

        NinjaTransitStep step = (NinjaTransitStep) getItem(position);

        //the type of step is a walk or route instruction
        if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
            return STEP_VIEW_TYPE;
        } else {
            // Every non-walk type gets the transit layout, including types that bindView does not
            // support.
            return TRANSIT_VIEW_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants, since the framework expects type ids from 0 up
        // to this count minus one.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Skips the head row. Position 0, and any position past the last step, return null. For
        // example, with 3 steps position 3 gives steps.get(2) and position 4 gives null.
        return position == 0 ? null : (position - 1) < steps.size() ? steps.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Null for the head and tail rows; only the step branch uses it.
        NinjaTransitStep step = (NinjaTransitStep) getItem(position);

        //if the view type is head/tail view
        if (getItemViewType(position) == HEAD_OR_TAIL_VIEW_TYPE) {
            HeadViewHolder headViewHolder;
            // A recycled view reaching this branch was built for a head or tail row, because of
            // the view types, so its tag is a HeadViewHolder.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.route_plan_transit_result_item_header, parent, false);
                headViewHolder = new HeadViewHolder();
                ButterKnife.bind(headViewHolder, view);
                view.setTag(headViewHolder);
            } else {
                headViewHolder = (HeadViewHolder) view.getTag();
            }

            if (position == 0) {
                //the first head view
                Picasso.with(mActivity).load(R.drawable.icon_starting_point).into(headViewHolder.imageView);
                headViewHolder.textView.setText(R.string.departure);
                // Start row: the upper connector is hidden and the lower one is grey, so the line
                // only runs down into the first step.
                headViewHolder.after_connect_view.setBackgroundColor(walkTintColor);
                ViewUtils.setInvisible(headViewHolder.before_connect_view, true);
                ViewUtils.setInvisible(headViewHolder.after_connect_view, false);
            } else {
                //the last view
                Picasso.with(mActivity).load(R.drawable.icon_end_point).into(headViewHolder.imageView);
                headViewHolder.textView.setText(R.string.arrive);
                // End row: the lower connector is hidden and the upper one is grey, so the line
                // only comes down from the last step.
                headViewHolder.before_connect_view.setBackgroundColor(walkTintColor);
                ViewUtils.setInvisible(headViewHolder.before_connect_view, false);
                ViewUtils.setInvisible(headViewHolder.after_connect_view, true);
            }
        } else {
            StepViewHolder viewHolder;
            if (view == null) {
                // Walk and transit rows inflate different layouts but share StepViewHolder; the
                // icon binding is optional, so either layout may lack it.
                if (getItemViewType(position) == STEP_VIEW_TYPE) {
                    view = layoutInflater.inflate(R.layout.route_plan_step_result_item, parent, false);
                } else {
                    //show the TRANSIT
                    view = layoutInflater.inflate(R.layout.route_plan_transit_result_item, parent, false);
                }
                viewHolder = new StepViewHolder();
                ButterKnife.bind(viewHolder, view);
                // The click target is the detail layout, not the whole row. The holder is tagged
                // there as well so that expandListener can reach it.
                View route_plan_detail_layout = view.findViewById(R.id.route_plan_station_detail_layout);
                route_plan_detail_layout.setTag(viewHolder);
                route_plan_detail_layout.setOnClickListener(expandListener);
                view.setTag(viewHolder);
            } else {
                viewHolder = (StepViewHolder) view.getTag();
            }
            // The step is set on each call, because a recycled holder still carries the step of
            // its previous row.
            viewHolder.data = step;
            // bindView also resets the expand state, so a recycled or rebound row starts
            // collapsed.
            bindView(viewHolder, position);
        }
        return view;
    }

    private void bindView(StepViewHolder viewHolder, int position) {
        final NinjaTransitStep step = viewHolder.data;
        // A null step is only logged, and the row's views are left unchanged.
        if (step == null) {
            Timber.e("got a null step at position " + position + "; total:" + getCount() + ";step size " + steps.size());
        }
        if (step != null) {
            // reset all view to initial state
            ViewUtils.setGone(viewHolder.collapse_image, false);
            // Reset on every bind, so an expanded row goes back to collapsed whenever it is
            // rebound.
            viewHolder.isLineStationsCollapse = true;
            if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                //this is a walk node
                ViewUtils.setGone(viewHolder.duration_text, true);
                // Walk rows hide the duration and the stop detail, so they have no expand target.
                ViewUtils.setGone(viewHolder.route_plan_station_detail_layout, true);
                viewHolder.after_connect_view.setBackgroundColor(walkTintColor);
                viewHolder.instruction_text.setText(step.getInstructions());
            } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS) {
                ViewUtils.setGone(viewHolder.duration_text, false);
                ViewUtils.setGone(viewHolder.route_plan_station_detail_layout, false);
                if (step.getBusInfo() != null) {
                    String busType;
                    String busName;
                    // Type 1 maps to CarManager.MERTRO and every other value maps to
                    // CarManager.BUS when the theme color is chosen.
                    if (step.getBusInfo().getType() == 1) {
                        busType = CarManager.MERTRO;
                    } else {
                        busType = CarManager.BUS;
                    }
                    busName = step.getBusInfo().getName();
                    // The color comes from the line name and type. Type and name are also stored
                    // on the holder, because onGetBusLineResult recomputes the color from them.
                    int themeColor = GalbevioSettings.getLineThemeColor(null, busName, busType);
                    viewHolder.busType = busType;
                    viewHolder.busName = busName;
                    viewHolder.themeColor = themeColor;
                    // Only types 0 and 1 load an icon; with any other value the icon stays as the
                    // recycled view had it.
                    if (step.getBusInfo().getType() == 0) {
                        Picasso.with(mActivity).load(R.drawable.icon_bus_android).into(viewHolder.transit_step_image_view);
                    } else if (step.getBusInfo().getType() == 1) {
                        Picasso.with(mActivity).load(R.drawable.icon_subway_android).into(viewHolder.transit_step_image_view);
                    }

                    viewHolder.collapse_image.setColorFilter(themeColor);
                    viewHolder.transit_step_image_view.setFillColor(themeColor);
                    viewHolder.after_connect_view.setBackgroundColor(themeColor);
                    //tint progressbar
                    ProgressBar mProgressBar = viewHolder.loading_progressbar;
                    // Below Lollipop the indeterminate drawable is tinted through DrawableCompat;
                    // on newer versions a SRC_IN color filter is set on it directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Drawable wrapDrawable = DrawableCompat.wrap(mProgressBar.getIndeterminateDrawable());
                        DrawableCompat.setTint(wrapDrawable, themeColor);
                        mProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
                    } else {
                        mProgressBar.getIndeterminateDrawable().setColorFilter(themeColor,
                                PorterDuff.Mode.SRC_IN);
                    }

                    //prepare buses' detail
                    viewHolder.line_stop_list.removeAllViews();
                    // Until the row is expanded, the stop list holds only the departure and the
                    // arrival. The first has no upper connector and the last has no lower one.
                    viewHolder.line_stop_list.addView(
                            buildStationView(viewHolder.line_stop_list, step.getBusInfo().getDepartureStation(), themeColor, true, false));
                    viewHolder.line_stop_list.addView(
                            buildStationView(viewHolder.line_stop_list, step.getBusInfo().getArriveStation(), themeColor, false, true));
                    viewHolder.instruction_text.setText(step.getBusInfo().getName());
                    viewHolder.station_num_text.setText(String.format(stopNumFormat, step.getBusInfo().getStopNum()));
                    // The duration is divided by 60 with integer division before it fills the
                    // minute format; for example 150 gives 2.
                    viewHolder.duration_text.setText(String.format(timeFormat, step.getDuration() / 60));
                }
            } else {
                //error
                Timber.e("unsupported getVehileType " + step.getVehileType());
            }
        }
    }

    //for the subview in expand list. bus's detail info
    private View buildStationView(ViewGroup parentView, String stationName,
                                  int busTintColor, boolean isFirst, boolean isLast) {
        // Each call inflates and binds a new stop row. Nothing is recycled, so the stop list is
        // built from scratch every time it is filled.
        View stationItemLayout = layoutInflater
                .inflate(R.layout.station_item_in_route_plan_detail, parentView, false);
        StationItemViewHolder stationItemViewHolder = new StationItemViewHolder();
        ButterKnife.bind(stationItemViewHolder, stationItemLayout);

        // The first stop hides its upper connector and the last stop hides its lower one; a stop
        // that is both first and last hides both.
        if (isFirst) {
            ViewUtils.setInvisible(stationItemViewHolder.before_connect_view, true);
        } else {
            ViewUtils.setInvisible(stationItemViewHolder.before_connect_view, false);
        }
        if (isLast) {
            ViewUtils.setInvisible(stationItemViewHolder.after_connect_view, true);
        } else {
            ViewUtils.setInvisible(stationItemViewHolder.after_connect_view, false);
        }

        // Tinting depends on the visibility set just above, so a hidden connector keeps its layout
        // color.
        if (stationItemViewHolder.before_connect_view.getVisibility() == View.VISIBLE) {
            stationItemViewHolder.before_connect_view.setBackgroundColor(busTintColor);
        }
        if (stationItemViewHolder.after_connect_view.getVisibility() == View.VISIBLE) {
            stationItemViewHolder.after_connect_view.setBackgroundColor(busTintColor);
        }

        stationItemViewHolder.line_station_name.setText(stationName);
        stationItemViewHolder.icon_station_image.setColorFilter(busTintColor);
        return stationItemLayout;
    }

    @Override
    public void onGetBusLineResult(BusLineResult busLineResult) {

        // Every fetched line is recorded, matching or not; the list is emptied when a new place
        // result arrives.
        mBusLineInfos.add(BusLineInfo.fromBaiduLineResult(busLineResult));
        // Null means this line does not serve the departure before the arrival; otherwise the
        // result holds both stop indexes.
        Integer[] indexs = isTargetBusLine(busLineResult, mBaiduSearchOption.departureStation, mBaiduSearchOption.arriveStation);
        if (indexs != null) {
            Timber.e("got target bus line " + busLineResult.toString());

            // Both indexes are inclusive, so a match at 2 and 5 draws four rows: stops 2, 3, 4 and
            // 5.
            Integer startIndex = indexs[0];
            Integer endIndex = indexs[1];
            String busType = mBaiduSearchOption.viewHolder.busType;
            String busName = mBaiduSearchOption.viewHolder.busName;
            int mThemeColor = GalbevioSettings.getLineThemeColor(null, busName, busType);

            mBaiduSearchOption.viewHolder.line_stop_list.removeAllViews();
            for (int i = startIndex; i <= endIndex; i++) {
                String stationName = busLineResult.getStations().get(i).getTitle() + ZHAN;
                boolean isstart = (i == startIndex) ? true : false;
                boolean isLast = (i == endIndex) ? true : false;
                View view = buildStationView(mBaiduSearchOption.viewHolder.line_stop_list,
                        stationName, mThemeColor, isstart, isLast);
                mBaiduSearchOption.viewHolder.line_stop_list.addView(view);
            }
            // Hides the spinner and clears the shared option, which frees the adapter for another
            // row's lookup.
            exitBaiduBusLineSearch();
        } else if (busLineIdIndex < mBusLineIDList.size()) {
            // Fetches the next uid. busLineIdIndex already points past the uid just searched
            // because of the post-increment, and its result comes back into this method.
            mBusLineSearch.searchBusLine(new BusLineSearchOption().city(cityName).uid(mBusLineIDList.get(busLineIdIndex++)));
        } else {
            //not found
            exitBaiduBusLineSearch();
            Timber.e("can not found the bus line");
        }
    }

    //null if not a match
    private Integer[] isTargetBusLine(BusLineResult busLineResult, String departureStation, String arriveStation) {
        // A null result or an empty stop list never matches.
        if (busLineResult == null || GalbevioUtils.isEmpty(busLineResult.getStations())) {
            return null;
        }

        // Both names are normalized by CarManager before they are compared with the raw stop
        // titles.
        String s = CarManager.formatStationName(departureStation);
        String s1 = CarManager.formatStationName(arriveStation);
        Integer startIndex = null;
        Integer endIndex = null;
        int i = 0;
        // The first pass finds the earliest stop that matches the departure.
        for (i = 0; i < busLineResult.getStations().size(); i++) {
            if (sameStation(s, busLineResult.getStations().get(i).getTitle())) {
                startIndex = i;
                break;
            }
        }

        // The second pass starts at the departure index, so the arrival must come at or after it.
        // If no departure was found, i already equals the size and this loop is skipped. For
        // example, with stops A, B and C, departure B and arrival C give {1, 2}.
        for (; i < busLineResult.getStations().size(); i++) {
            if (sameStation(s1, busLineResult.getStations().get(i).getTitle())) {
                endIndex = i;
                break;
            }
        }

        // Requiring start < end rejects a line where both names match the same stop.
        if (startIndex != null && endIndex != null && startIndex < endIndex) {
            return new Integer[]{startIndex, endIndex};
        }
        return null;
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // If the search fails, the row is reset so it can be expanded again.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Timber.e("baidu api onGetPoiResult returns no station");
            StepViewHolder holder = mBaiduSearchOption.viewHolder;
            // holder is null once the lookup has been cleared, and then nothing needs resetting.
            if (holder != null) {
                ViewUtils.setGone(holder.collapse_image, false);
                holder.isLineStationsCollapse = true;
                exitBaiduBusLineSearch();
            }
            return;
        }
        try {
            // Both lists are cleared here, so uids and lines from an earlier lookup never mix with
            // this one.
            mBusLineIDList.clear();
            mBusLineInfos.clear();

            for (PoiInfo poi : result.getAllPoi()) {
                // Only places typed as bus lines or subway lines are kept, and all other places
                // are skipped.
                if (poi.type == PoiInfo.POITYPE.BUS_LINE || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                    mBusLineIDList.add(poi.uid);
                }
            }
            if (!mBusLineIDList.isEmpty()) {
                busLineIdIndex = 0;
                // The index is reset and then post-incremented, so after this first request it is
                // 1, and onGetBusLineResult continues from the second uid.
                mBusLineSearch.searchBusLine(new BusLineSearchOption().city(cityName).uid(mBusLineIDList.get(busLineIdIndex++)));
            } else {
                // No line places were found, so the lookup ends; the row keeps its summary and
                // stays marked expanded.
                exitBaiduBusLineSearch();
            }
        } catch (Exception e) {
            Timber.e("unknown exception, may the index of mbuslineids is not fit");
            // An exception while collecting uids is logged and printed, and no further request is
            // sent.
            e.printStackTrace();
        }
    }

    private void startBaiduBusLineSearch() {
        // Acts on the row held in the shared option, so viewHolder must already be set.
        ViewUtils.setGone(mBaiduSearchOption.viewHolder.loading_progressbar, false);
    }

    private void exitBaiduBusLineSearch() {
        // Must run while viewHolder is still set, because clear drops the reference that the
        // spinner is reached through.
        ViewUtils.setGone(mBaiduSearchOption.viewHolder.loading_progressbar, true);
        mBaiduSearchOption.clear();
    }

    /**
     * Only city searches are issued, so detail results are not used.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    /**
     * Indoor results are not used either.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    /**
     * State of the uid walk: the uids from the place search, the lines fetched so far, and the
     * index of the next uid to request.
     */
    private List<String> mBusLineIDList = new ArrayList<>();
    private List<BusLineInfo> mBusLineInfos = new ArrayList<>();
    private int busLineIdIndex = 0;

    /**
     * Parameters of the single active lookup. A non-null viewHolder means a lookup is running, and
     * the expand listener refuses to start another one.
     */
    private class BaiduSearchOption {
        public String busName;
        public String departureStation;
        public String arriveStation;
        public StepViewHolder viewHolder;
        public String cityName;

        /**
         * Leaves cityName in place; the expand listener sets it again before each lookup.
         */
        public void clear() {
            busName = null;
            departureStation = null;
            arriveStation = null;
            viewHolder = null;
        }
    }

    /**
     * The one option instance that the listener and both result callbacks share.
     */
    BaiduSearchOption mBaiduSearchOption = new BaiduSearchOption();

    public static class HeadViewHolder {
        @Bind(R.id.transit_step_image_view)
        ImageView imageView;

        @Bind(R.id.before_connect_view)
        View before_connect_view;
        @Bind(R.id.after_connect_view)
        View after_connect_view;
        @Bind(R.id.instruction_text)
        TextView textView;
    }

    /**
     * One holder type serves both walk and transit rows.
     */
    public static class StepViewHolder {
        @Nullable
        @Bind(R.id.transit_step_image_view)
        CircleImageView transit_step_image_view;   //vehicle/walk icon

        @Bind(R.id.after_connect_view)
        View after_connect_view;
        @Bind(R.id.instruction_text)
        TextView instruction_text;    //walk instruction or vehicle name
        @Bind(R.id.duration_text)
        TextView duration_text;       //estimated time needed

        @Bind(R.id.line_stop_list)
        ViewGroup line_stop_list;
        @Bind(R.id.loading_progressbar)
        ProgressBar loading_progressbar;
        @Bind(R.id.collapse_image)
        ImageView collapse_image;   //up/down arrow

        @Bind(R.id.station_num_text)
        TextView station_num_text;
        @Bind(R.id.route_plan_station_detail_layout)
        ViewGroup route_plan_station_detail_layout;

        /**
         * True while the stop list shows only the two-stop summary and a tap may start a lookup.
         */
        boolean isLineStationsCollapse = true;
        public NinjaTransitStep data;
        /**
         * busType, busName and themeColor are set in bindView for bus steps; onGetBusLineResult
         * reads the type and name to color the stops.
         */
        public String busType;
        public String busName;
        public int themeColor;

    }

    /**
     * A new holder is created for each stop row in buildStationView.
     */
    public static class StationItemViewHolder {
        @Bind(R.id.before_connect_view)
        View before_connect_view;
        @Bind(R.id.after_connect_view)
        View after_connect_view;
        @Bind(R.id.icon_station_image)
        ImageView icon_station_image;
        @Bind(R.id.line_station_name)
        TextView line_station_name;
    }

    /**
     * Place search by line name in the stored city. The result goes to onGetPoiResult, which
     * starts the uid walk.
     */
    private void fetchBusLineWithBaiduAPI(BaiduSearchOption option) {
        Timber.e("request baidu poi search in poiResult " + option.cityName + "@" + option.busName);
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(option.cityName)
                .keyword(option.busName));
    }

    /**
     * Matches a normalized station name against a raw stop title; it is used for both the
     * departure and the arrival, and a null on either side never matches.
     */
    private boolean sameStation(String departureStation, String stationTitle) {
        if (departureStation == null || stationTitle == null) {
            return false;
        }
        if (departureStation.equals(stationTitle)) {
            return true;
        }
        // A name that is exactly one character longer and starts with the title also matches; for
        // example, "Xy" matches the title "X".
        if (departureStation.length() - stationTitle.length() == 1
                && departureStation.indexOf(stationTitle) == 0) {
            return true;
        }
        // Last, a name equal to the title followed by ZHAN also matches, whatever ZHAN's length.
        return departureStation.equals(stationTitle + ZHAN);
    }
}
