/*
 * Shows one bike station passed in the launching Intent: a map marker with the map centred on it,
 * the station's service time, phone and description, and either a pie chart of available bikes
 * against free docks or a no-data panel. onCreate sets the layout, fills the inherited map fields,
 * prepares the map and chart, styles the toolbar, reads the station, sets the title and adds the
 * marker. It then calls updateUIWithValidation, which fills the texts and chooses chart or panel
 * depending on whether both real-time counts are present. setChartData turns the two count strings
 * into a two-slice pie, and getBikes and getDocks are the null-guarded readers both steps share.
 */
package com.galbevio.icity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;

public class BikeDetailActivity extends MapActivity {
    @Override
    protected void onSchedulerFired() {
        // no scheduled refresh on this screen
    }

    @Bind(R.id.pie_chart)
    public PieChart mChart;

    @Bind(R.id.navigation_title)
    public TextView titleText;

    @Bind(R.id.available_count_text)
    public TextView bikeCountText;

    @Bind(R.id.dock_count_text)
    public TextView dockCountText;

    @Bind(R.id.service_time_text)
    public TextView serviceTimeText;

    @Bind(R.id.phone_text)
    public TextView phoneText;

    @Bind(R.id.description_text)
    public TextView description_text;

    @Bind(R.id.relocate_iv)
    public ImageView relocateImage;

    @Bind(R.id.favourite_iv)
    public ImageView favouriteImage;

    @Bind(R.id.chart_data)
    public ViewGroup chartDataLayout;

    @Bind(R.id.no_data)
    public ViewGroup noDataLayout;

    public static final String BIKE_STATION_TAG = "BIKE_STATION_TAG";
    /**
     * Set once in onCreate and read by every later step, so the launching Intent must carry a
     * station under BIKE_STATION_TAG.
     */
    GalbevioBikeStation mBikeStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_detail_activity);
        // mMapView and mBaiduMap are not declared here, so they come from MapActivity; both must
        // be set before setupBaiduMap and the marker use them.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        relocateImage.setVisibility(View.GONE);
        favouriteImage.setVisibility(View.GONE);

        setupBaiduMap();
        setupChart();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_fallback);
        int bgColor = getResources().getColor(R.color.galbevio_light_header_background);
        toolbar.setBackgroundColor(bgColor);

        TextView title = (TextView) toolbar.findViewById(R.id.navigation_title);
        int titleColor = getResources().getColor(R.color.black);
        title.setTextColor(titleColor);

        mBikeStation = (GalbevioBikeStation) getIntent().getSerializableExtra(BIKE_STATION_TAG);
        titleText.setText(mBikeStation.getName());

        // getLocation()[0] is passed to LatLng as latitude and [1] as longitude; the 0.5/0.5
        // anchor centres the icon on that point, and zIndex 12 draws it above overlays with a
        // lower zIndex.
        OverlayOptions option = new MarkerOptions()
                .position(new LatLng(mBikeStation.getLocation()[0], mBikeStation.getLocation()[1]))
                .zIndex(12)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_bike1));

        mBaiduMap.addOverlay(option);
        updateUIWithValidation();
    }

    private void setupChart() {
        mChart.setUsePercentValues(false);
        mChart.setDescription("");

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the pie radius, which leaves a ring 3 points wide, drawn
        // white at alpha 110 of 255, between the white hole and the slices.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
    }

    LatLng location = new LatLng(31.238676321291884, 121.48161799458566);

    /**
     * getInfo() is used without a check, so it must be non-null; only the real-time data is
     * guarded.
     */
    private void updateUIWithValidation() {

        centerLocation(new LatLng(mBikeStation.getLocation()[0], mBikeStation.getLocation()[1]));
        serviceTimeText.setText(mBikeStation.getInfo().getService_time());
        phoneText.setText(mBikeStation.getInfo().getPhone());
        description_text.setText(mBikeStation.getInfo().getDescription());
        // Without numeric real-time data the chart is hidden and the no-data layout shown instead,
        // so setChartData is only reached when getBikes and getDocks are non-null.
        if(getBikes(mBikeStation) != null && getDocks(mBikeStation) != null) {
            ViewUtils.setGone(chartDataLayout, false);
            ViewUtils.setGone(noDataLayout, true);
            // The raw strings are shown as received, before setChartData checks that they are
            // numbers; a non-numeric pair shows the text but puts no data in the chart.
            bikeCountText.setText(getBikes(mBikeStation));
            dockCountText.setText(getDocks(mBikeStation));
            setChartData();
        } else {
            ViewUtils.setGone(chartDataLayout, true);
            ViewUtils.setGone(noDataLayout, false);
        }
    }

    /**
     * Example: bikes "7" and docks "13" give slices of 7 and 13, drawn as 35% and 65% of the
     * circle, with bikes first in the first colour.
     */
    private void setChartData() {
        // The sum is discarded; this block logs and returns when either count is not a number.
        try {
            int count = Integer.parseInt(getBikes(mBikeStation)) + Integer.parseInt(getDocks(mBikeStation));
        } catch (NumberFormatException e){
            e.printStackTrace();
            return;
        }

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // These parses are not caught; the check above returns early unless both counts are
        // numeric.
        entries.add(new PieEntry(Integer.valueOf(getBikes(mBikeStation))));
        entries.add(new PieEntry(Integer.valueOf(getDocks(mBikeStation))));

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colours pair with entries in order: the first (bikes) slice gets hezai_orange and the
        // second (docks) gets hezai_disable.
        int colorGreen = getResources().getColor(R.color.hezai_orange);
        int colorRed = getResources().getColor(R.color.hezai_disable);
        colors.add(colorGreen);
        colors.add(colorRed);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Returns no text for any slice, so the counts appear only in bikeCountText and
        // dockCountText, not on the chart.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Null when the station or its real-time data is missing; otherwise the count string as
     * stored, which may itself be null or non-numeric.
     */
    private String getBikes(GalbevioBikeStation mBikeStation) {
        return mBikeStation != null && mBikeStation.getRt_data() != null ? mBikeStation.getRt_data().getBikes() : null;
    }

    private String getDocks(GalbevioBikeStation mBikeStation) {
        return mBikeStation != null && mBikeStation.getRt_data() != null ? mBikeStation.getRt_data().getDocks() : null;
    }
}
