/*
 * Runs the home screen's place search. A keyword first goes to the app's own service on a
 * background task, and the lines and stations it returns become sectioned rows. onSuccess then
 * starts a Baidu city search, whose point results are added below as 地点 rows when its callback
 * fires. All rows live in one shared POIListDataWrapper, and the list adapter is rebuilt over it
 * after each change. Entering and quitting search resize the result panel and hide or restore the
 * map pin and buttons. Tapping a row either centres the map on a place or opens
 * LineDetailActivity.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.maputil.NinjaOverlayManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LineDetailActivity;
import com.galbevio.icity.ui.POIListAdapter;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class POISearchManager {

    /**
     * Section names label every row and are matched again in onGetPoiResult and onPoiItemClick to
     * choose how a row is handled, so the strings on both sides must stay identical.
     */
    public static final String GONG_JIAO_ZHAN_DIAN = "公交站点";
    public static final String GUI_JIAO_ZHAN_DIAN = "轨交站点";
    public static final String DI_DIAN = "地点";
    public static final String GONG_JIAO_XIAN_LU = "公交线路";
    public static final String GUI_JIAO_XIAN_LU = "轨交线路";

    private final HomePageActivity homePageActivity;
    View poiTextClear;
    private final HeaderUntouchableListView mLineListView;
    private final TextView searchText;
    private final ViewGroup pinWrapper;
    private final ImageView centerPoint;
    private final View relocateImage;
    private final View favouriteImage;
    /* 地图POI搜索之后的展示列表 */
    private final ViewGroup mPoiSearchResultLayout;
    private final BaiduMap mBaiduMap;
    private final ListView mPoiSearchResultList;
    public PoiSearch mPoiSearch;
    /**
     * Kept so that starting a new search can cancel one that is still running.
     */
    SafeAsyncTask searchPOITask;
    private Overlay mPOIOverlay;

    /**
     * Replaced by a new adapter after each data change rather than notified; every instance is
     * built over the same poiResults list.
     */
    POIListAdapter mPoiAdapter;
    AbsListView.OnScrollListener poiListOnScrollListener = null;
    public View.OnClickListener mPoiResultListener = null;
    /**
     * Single holder shared by the service task, the Baidu callback, clearData and the adapter.
     */
    POIListDataWrapper mPoiResultListDataWrapper = new POIListDataWrapper();
    private ViewGroup backupLayout;

    public POISearchManager(HomePageActivity homePageActivity,
                            HeaderUntouchableListView lineListView,
                            TextView searchText,
                            ViewGroup mMarkPin,
                            ImageView centerPoint,
                            View relocateImage,
                            View favouriteImage,
                            ViewGroup mPoiSearchResultLayout,
                            BaiduMap mBaiduMap,
                            ListView mPoiSearchResultList) {
        this.homePageActivity = homePageActivity;
        poiTextClear = homePageActivity.findViewById(R.id.poi_text_clear);
        this.mLineListView = lineListView;
        this.searchText = searchText;
        this.pinWrapper = mMarkPin;
        this.centerPoint = centerPoint;
        this.relocateImage = relocateImage;
        this.favouriteImage = favouriteImage;
        this.mPoiSearchResultLayout = mPoiSearchResultLayout;
        this.mBaiduMap = mBaiduMap;
        this.mPoiSearchResultList = mPoiSearchResultList;
        // init must run last, because it reads searchText, poiTextClear, the result layout and the
        // list that were just assigned.
        this.init();
    }

    private void init() {
        /* 文本框获得焦点时，显示可供删除的X */
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while focused with some text; losing focus always
                // hides it.
                if (hasFocus && searchText.length() != 0) {
                    ViewUtils.setGone(poiTextClear, false);
                } else {
                    ViewUtils.setGone(poiTextClear, true);
                }
            }
        });
        /* 点击叉删去text输入框中的内容 */
        poiTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // Clearing the text also empties every result list and rebinds the adapter, so the
                // panel shows no rows afterwards.
                clearData();
            }
        });

        // Its height is added to one row's height in viewSinglePointPoi to size the collapsed
        // panel.
        backupLayout = (ViewGroup) mPoiSearchResultLayout.findViewById(R.id.back_up_layout);

        mPoiResultListener = getPoiResultListener();
        // The adapter is handed the poiResults list itself, so it reflects whatever that list
        // holds.
        mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);

        poiListOnScrollListener = buildOnPOIListListener();
        mPoiSearchResultList.setOnScrollListener(poiListOnScrollListener);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // On a null or failed result the shown rows stay as they are, including places
                // from an earlier Baidu search.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Timber.e("baidu api onGetPoiResult returns no station");
                    return;
                }

                /* 在百度地图中搜索站点的话，
                   就不需要把站点放到UI列表中，只需要放地点就好了
                 */

                mPoiResultListDataWrapper.baiduPOIList.clear();
                // Walks backwards so that removing index i does not shift the indices still to
                // visit. With rows [line, 地点, 地点], index 2 and then index 1 are removed. Only
                // older place rows go; service rows stay, so new places end up after them.
                for (int i = mPoiResultListDataWrapper.poiResults.size() - 1; i >= 0; i--) {
                    if (DI_DIAN.equals(mPoiResultListDataWrapper.poiResults.get(i).getSectionName())) {
                        mPoiResultListDataWrapper.poiResults.remove(i);
                    }
                }

                /* 将当前城市中获取到的地点，添加到结果列表中 */
                for (PoiInfo poi : result.getAllPoi()) {
                    // Results of any other POITYPE are skipped, so only points become rows.
                    if (poi.type == PoiInfo.POITYPE.POINT) {
                        // With no lastCityName every point is kept; otherwise only points whose
                        // city string equals it exactly.
                        if (homePageActivity.lastCityName == null || homePageActivity.lastCityName.equals(poi.city)) {
                            mPoiResultListDataWrapper.baiduPOIList.add(poi);
                            POIResult entity = new POIResult(R.drawable.icon_search_place, poi.name, poi.address, DI_DIAN, poi);
                            mPoiResultListDataWrapper.poiResults.add(entity);
                        }
                    }
                }

                // Rebinding happens only while still in POI_SEARCH mode. Otherwise the list data
                // changes but is not rebound until the next rebuild.
                if (homePageActivity.uiMode.equals(HomePageActivity.UIMode.POI_SEARCH)) {
                    mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
                    mPoiSearchResultList.setAdapter(mPoiAdapter);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

    }

    public void resetPoiResultLayout() {
        // Only touches the height when it differs, so repeated calls do not trigger extra layout
        // passes.
        if (mPoiSearchResultLayout.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            mPoiSearchResultLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mPoiSearchResultLayout.requestLayout();
        }
    }

    private AbsListView.OnScrollListener buildOnPOIListListener() {
        return new AbsListView.OnScrollListener() {
            // Fires on every scroll-state change, including the return to idle. A fling therefore
            // hides the keyboard, expands the panel to full height and drops the cursor both when
            // it starts and when it ends.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滚动时隐藏柔软键盘
                homePageActivity.hideSoftKeyboard();

                // 在滚动过程中如果当前在概览兴趣点列表页, 则过渡到兴趣点列表页
                resetPoiResultLayout();

                // 滚动之后，将输入焦点消息
                makeSearchTextEditing(false);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    /**
     * With editing true, the cursor appears and the clear button shows only if there is text. With
     * editing false, both are hidden regardless of the text.
     */
    public void makeSearchTextEditing(boolean editing) {
        if (editing) {
            if (!searchText.isCursorVisible()) {
                searchText.setCursorVisible(true);
            }
            if (searchText.getText().length() > 0) {
                ViewUtils.setGone(poiTextClear, false);
            }
        } else {
            if (searchText.isCursorVisible()) {
                searchText.setCursorVisible(false);
            }

            ViewUtils.setGone(poiTextClear, true);
        }

    }

    public View.OnClickListener getPoiResultListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is expected to be the ViewHolder from POIListAdapter; for any other tag
                // the click only hides the keyboard and cursor.
                if (view != null) {
                    Object tag = view.getTag();
                    makeSearchTextEditing(false);
                    homePageActivity.hideSoftKeyboard();

                    if (tag instanceof POIListAdapter.ViewHolder) {
                        POIListAdapter.ViewHolder holder = (POIListAdapter.ViewHolder) tag;
                        // holder.position is passed along so that centring on a place can scroll
                        // the list back to that row.
                        onPoiItemClick(view, holder, homePageActivity, holder.position);
                    }
                }
            }
        };
    }

    public void onEnterPoiSearch() {

        // Animates from the current height to half of the parent's height, keeping the map visible
        // above. For example, a 1600 px parent gives an 800 px panel.
        ViewUtils.expand(mPoiSearchResultLayout, mPoiSearchResultLayout.getHeight(), ((View) mPoiSearchResultLayout.getParent()).getHeight() / 2);

        // 隐藏Pin图片
        ViewUtils.setGone(pinWrapper, true);
        ViewUtils.setGone(mLineListView, true);
        ViewUtils.setGone(relocateImage, true);
        ViewUtils.setGone(favouriteImage, true);

    }

    public void onQuitPoiSearch(final boolean isChangeUiMode) {
        // Nulled after removal so that a later quit does not remove the same overlay again.
        if (mPOIOverlay != null) {
            mPOIOverlay.remove();
            mPOIOverlay = null;
        }

        // 隐藏柔软键盘
        homePageActivity.hideSoftKeyboard();

        // Text is cleared only when it holds non-whitespace characters; clearing focus lets the
        // focus listener hide the clear button.
        if (searchText.getText().length() != 0 &&
                !searchText.getText().toString().trim().equals("")) {
            searchText.setText("");
            searchText.clearFocus();
        }
        // 使文本框的textCursor不可见
        searchText.setCursorVisible(false);

        ViewUtils.collapse(mPoiSearchResultLayout);
        // The restore is posted so it runs after the collapse has been started. When
        // isChangeUiMode is false, the pin, line list and buttons stay hidden.
        mPoiSearchResultLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isChangeUiMode) {
                    // 显示Pin图片
                    ViewUtils.setGone(pinWrapper, false);
                    centerPoint.setImageResource(R.drawable.icon_center_point);
                    ViewUtils.setGone(mLineListView, false);
                    ViewUtils.setGone(relocateImage, false);
                    ViewUtils.setGone(favouriteImage, false);
                }
            }
        });

    }

    // 将地图定位到该地点，并收起列表滚动到对应的条目
    public void viewSinglePointPoi(@NonNull LatLng ll, final int position) {
        // A null location makes the whole call a no-op, with no centring or scrolling.
        if (ll == null) return;
        Bundle extra = new Bundle();
        NinjaOverlayManager.getOverlayOption(ll, BitmapDescriptorFactory
                .fromResource(R.drawable.icon_map_place_1), extra);
        // 定位到地点
        homePageActivity.centerLocation(ll);

        ViewUtils.setGone(pinWrapper, false);
        // The pin switches to the place icon; onQuitPoiSearch switches it back to
        // icon_center_point.
        centerPoint.setImageResource(R.drawable.icon_map_place_1);
        // The second visible child serves as a sample row. With fewer than two children, the map
        // is centred but the panel neither collapses nor scrolls.
        View childAt = mPoiSearchResultList.getChildAt(1);
        if (childAt != null) {
            Timber.e("scroll to position : " + position);
            // Target panel height is one row plus the backup layout. For example, 120 + 60 = 180
            // px leaves about one row visible.
            final int listItemHeight = childAt.getHeight() + backupLayout.getHeight();
            Timber.e("childAt.getMeasuredHeight()" + listItemHeight);
            mPoiSearchResultList.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.collapse(mPoiSearchResultLayout, mPoiSearchResultLayout.getMeasuredHeight(), listItemHeight, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // The scroll runs from the callback handed to collapse, so it is tied
                            // to the collapse rather than started alongside it.
                            ViewUtils.smoothScrollToPositionFromTop(mPoiSearchResultList, position, poiListOnScrollListener);
                            return true;
                        }
                    });
                }
            });

        }


    }

    /**
     * The branches are separate ifs, but each tests a different section name, so a row matches at
     * most one of them. A row whose origin data has an unexpected type does nothing.
     */
    public void onPoiItemClick(View view, POIListAdapter.ViewHolder holder, HomePageActivity homePageActivity, final int position) {
        Context ctx = homePageActivity;
        if (holder.poiResult == null) {
            return;
        }
        if (DI_DIAN.equals(holder.poiResult.getSectionName())) {
            if (holder.poiResult.getOriginData() instanceof PoiInfo) {
                PoiInfo poi = (PoiInfo) holder.poiResult.getOriginData();
                viewSinglePointPoi(poi.location, position);
            }
        }

        if (holder.poiResult.getOriginData() instanceof GalbevioBusStation && GONG_JIAO_ZHAN_DIAN.equals(holder.poiResult.getSectionName())) {
            GalbevioBusStation station = (GalbevioBusStation) holder.poiResult.getOriginData();
            // A bus station's position comes from the stop id of its first connecting line; a
            // station with no connecting lines does nothing on tap.
            if (!GalbevioUtils.isEmpty(station.getConnecting_lines())) {
                long stop_id = ((ConnectingLine) station.getConnecting_lines().get(0)).getStop_id();
                double[] loc = GalbevioBusStation.getAltLocationByStopId(station, stop_id).getLocation();
                // LatLng takes latitude first, so loc[0] is used as latitude and loc[1] as
                // longitude.
                LatLng ll = new LatLng(loc[0], loc[1]);
                viewSinglePointPoi(ll, position);
            }
        }

        if (holder.poiResult.getOriginData() instanceof GalbevioBusStation && GUI_JIAO_ZHAN_DIAN.equals(holder.poiResult.getSectionName())) {
            GalbevioBusStation station = (GalbevioBusStation) holder.poiResult.getOriginData();
            // A metro station opens the detail screen with all its connecting lines, and
            // SELECTION_TAG 0 selects the first one.
            ArrayList lines = new SelectableList<>();
            lines.addAll(station.getConnecting_lines());

            Intent intent = new Intent(ctx, LineDetailActivity.class);
            intent.putExtra("LINES_TAG", lines);
            intent.putExtra("LAST_CITY_TAG", HomePageActivity.lastLocation);
            intent.putExtra("SELECTION_TAG", 0);
            intent.putExtra("LINE_ENABLE_REMIND_TAG", false);
            ctx.startActivity(intent);
        }

        if (holder.poiResult.getOriginData() instanceof PoiSearchResult.PoiLine &&
                (GUI_JIAO_XIAN_LU.equals(holder.poiResult.getSectionName()) ||
                        GONG_JIAO_XIAN_LU.equals(holder.poiResult.getSectionName())
                )
                ) {
            /* 公交线路和轨道交通的线路
               使用POILine
             */
            PoiSearchResult.PoiLine poiLine = (PoiSearchResult.PoiLine) holder.poiResult.getOriginData();

            // A single line is wrapped in a list so the detail screen gets a list here too, with
            // selection 0 pointing at it.
            ArrayList<PoiSearchResult.PoiLine> poiLines = new SelectableList<PoiSearchResult.PoiLine>();
            poiLines.add(poiLine);

            Intent intent = new Intent(ctx, LineDetailActivity.class);
            intent.putExtra("POI_LINES_TAG", poiLines);
            intent.putExtra("LAST_CITY_TAG", HomePageActivity.lastLocation);
            intent.putExtra("SELECTION_TAG", 0);
            intent.putExtra("LINE_ENABLE_REMIND_TAG", false);
            ctx.startActivity(intent);

        }
    }

    public void onClickSearchPOI(final String keyword, final long lastCityId) {

        // Only a task that is still running is cancelled before it is replaced.
        if (searchPOITask != null && searchPOITask.isRunning()) {
            searchPOITask.cancel(true);
        }

        searchPOITask = new SafeAsyncTask() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            public Object call() throws Exception {
                // Runs off the UI thread, so only the scratch lists are changed here; the shown
                // rows are replaced in onSuccess. When the service returns null, the old rows stay
                // and only the Baidu search is fired.
                PoiSearchResult poiSearchResult = homePageActivity.getBootstrapService().poiSearch(lastCityId, keyword.trim());
                // Stays null when the service returns null, which makes onSuccess keep the current
                // rows.
                List<POIResult> tmpPOIList = null;
                if (poiSearchResult != null) {

                    // 清空临时数据
                    mPoiResultListDataWrapper.metroLines.clear();
                    mPoiResultListDataWrapper.busLines.clear();
                    mPoiResultListDataWrapper.metroStations.clear();
                    mPoiResultListDataWrapper.busStations.clear();

                    tmpPOIList = new ArrayList<>();

                    List<PoiSearchResult.PoiLine> lines = poiSearchResult.getLines();

                    if (lines != null) {
                        for (PoiSearchResult.PoiLine line : lines) {
                            // Each line is marked as service-sourced and given its type in its
                            // info before it is sorted into metro or bus.
                            line.getInfo().setSourceType(BusLineInfo.SourceType.Galbevio);
                            String type = line.getType();
                            line.getInfo().setType(type);
                            // Metro is tested first, so a type matching both counts as metro; a
                            // type matching neither is logged and left out of the rows.
                            if (CarManager.getInstance().isMetro(type)) {
                                mPoiResultListDataWrapper.metroLines.add(line);
                            } else if (CarManager.getInstance().isBus(type)) {
                                mPoiResultListDataWrapper.busLines.add(line);
                            } else {
                                Timber.e("Invalid bus_type " + type);
                            }
                        }
                        /* 先添加需要在前面显示的地铁，公交线路 */

                        String sectionName = GUI_JIAO_XIAN_LU;
                        for (PoiSearchResult.PoiLine poiLine : mPoiResultListDataWrapper.metroLines) {
                            // The description joins the end stations with a dash, for example
                            // "A-B".
                            String desc = poiLine.getInfo().getDeparture_station() + "-" + poiLine.getInfo().getArrival_station();
                            tmpPOIList.add(new POIResult(R.drawable.icon_search_subway, poiLine.getName(), desc, sectionName, poiLine));
                        }

                        sectionName = GONG_JIAO_XIAN_LU;
                        for (PoiSearchResult.PoiLine poiLine : mPoiResultListDataWrapper.busLines) {
                            String desc = poiLine.getInfo().getDeparture_station() + "-" + poiLine.getInfo().getArrival_station();
                            tmpPOIList.add(new POIResult(R.drawable.icon_search_bus, poiLine.getName(), desc, sectionName, poiLine));
                        }
                    }


                    // Stations are processed even when lines is null, because tmpPOIList already
                    // exists at this point.
                    List<GalbevioBusStation> stations = poiSearchResult.getStations();
                    if (stations != null) {
                        for (GalbevioBusStation station : stations) {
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
                            String sectionName = GUI_JIAO_ZHAN_DIAN;
                            tmpPOIList.add(new POIResult(R.drawable.icon_search_subway, station.getName(), station.getDisplayString(), sectionName, station));
                        }
                        for (GalbevioBusStation station : mPoiResultListDataWrapper.busStations) {
                            String sectionName = GONG_JIAO_ZHAN_DIAN;
                            tmpPOIList.add(new POIResult(R.drawable.icon_search_bus, station.getName(), station.getDisplayString(), sectionName, station));
                        }

                        // Service rows are built in a fixed order: metro lines, bus lines, metro
                        // stations, then bus stations. Any Baidu places are added below them.
                    }


                }

                // A result with no lines and no stations still returns an empty, non-null list, so
                // onSuccess clears the old rows.
                return tmpPOIList;
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);

                // The shown rows are replaced on the UI thread; a null result keeps the old rows.
                if (o != null) {
                    // baiduPOIList is cleared along with the rows so stale places do not outlive
                    // them; the Baidu search below refills both.
                    mPoiResultListDataWrapper.baiduPOIList.clear();
                    mPoiResultListDataWrapper.poiResults.clear();
                    mPoiResultListDataWrapper.poiResults.addAll((List<POIResult>) o);
                }

                // The Baidu search starts only after the rows have been replaced, so its callback
                // appends places below the current service rows. It uses the untrimmed keyword.
                String formattedCityName = GalbevioSettings.formatCityName(homePageActivity.lastCityName);
                mPoiSearch.searchInCity((new PoiCitySearchOption()).city(formattedCityName).keyword(keyword));

                // Unlike the Baidu callback, this rebinds regardless of the current UI mode.
                mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
                mPoiSearchResultList.setAdapter(mPoiAdapter);
            }
        };


        searchPOITask.execute();


    }

    public void onDestroy() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }

    /**
     * Empties every list, rebinds an empty adapter and returns the panel to full height.
     */
    public void clearData() {
        mPoiResultListDataWrapper.clear();
        mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);
        resetPoiResultLayout();
    }

    /**
     * Category lists are refilled by each service search; poiResults is the row list shown by the
     * adapter.
     */
    public static class POIListDataWrapper {
        List<PoiSearchResult.PoiLine> metroLines = new ArrayList<>();
        List<PoiSearchResult.PoiLine> busLines = new ArrayList<>();
        List<GalbevioBusStation> metroStations = new ArrayList<>();
        List<GalbevioBusStation> busStations = new ArrayList<>();
        public List<PoiInfo> baiduPOIList = new ArrayList<>();
        /**
         * Only ever cleared and refilled in place, so every adapter built over it keeps pointing
         * at the current rows.
         */
        List<POIResult> poiResults = new ArrayList<>();

        public void clear() {
            metroLines.clear();
            busLines.clear();
            metroStations.clear();
            busStations.clear();
            baiduPOIList.clear();
            poiResults.clear();
        }
    }

}
