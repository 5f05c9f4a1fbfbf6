/*
 * Shows one parking station passed in the launching Intent: a map with a marker on the station and
 * the camera centred there, the station's name, service time and description, and a ring chart of
 * available spaces against total spaces. onCreate wires the map, styles the chart, reads the
 * station and places its marker, then calls updateUIWithValidation. That method either fills the
 * counts and calls setChartData or switches to the no-data layout when real-time numbers are
 * missing. The label texts are set last, whichever layout is shown.
 */
package com.galbevio.icity.ui;

import android.graphics.Color;
import android.os.Bundle;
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
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;

public class ParkingDetailActivity extends MapActivity {
    /**
     * Intent extra key under which callers must put a serializable GalbevioParkingStation;
     * onCreate reads it without a null check.
     */
    public static final String PARKING_STATION_TAG = "PARKING_STATION_TAG";

    /**
     * Assigned and cleared by ParkingDetailActivity$$ViewBinder, which looks up these exact ids.
     */
    @Bind(R.id.pie_chart) public PieChart mChart;
    @Bind(R.id.navigation_title) public TextView titleText;
    @Bind(R.id.available_count_text) public TextView bikeCountText;
    @Bind(R.id.dock_count_text) public TextView dockCountText;
    @Bind(R.id.service_time_text) public TextView serviceTimeText;
    @Bind(R.id.description_text) public TextView description_text;
    @Bind(R.id.relocate_iv) public ImageView relocateImage;
    @Bind(R.id.favourite_iv) public ImageView favouriteImage;
    @Bind(R.id.available_pre_text) public TextView availablePreText;
    @Bind(R.id.dock_pre_text) public TextView dockPreText;
    @Bind(R.id.chart_data) public ViewGroup chartDataLayout;
    @Bind(R.id.no_data) public ViewGroup noDataLayout;
    @Bind(R.id.no_data_text) public TextView noDataText;

    LatLng location = new LatLng(31.238676321291884,121.48161799458566);
    GalbevioParkingStation mBikeStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_detail_activity);
        // The map view and its controller are assigned here, before the marker is added and the
        // camera is centred below, because both of those steps go through mBaiduMap.
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The relocate and favourite buttons are hidden on this screen.
        relocateImage.setVisibility(View.GONE);
        favouriteImage.setVisibility(View.GONE);
        setupBaiduMap();

        setupChart();

        // If the Intent has no station, this is null and the getName call below throws.
        mBikeStation = (GalbevioParkingStation) getIntent().getSerializableExtra(PARKING_STATION_TAG);
        titleText.setText(mBikeStation.getName());

        // getLocation() is read as [latitude, longitude] to match the LatLng constructor. Anchor
        // (0.5, 0.5) puts the icon's centre on the station, and zIndex 12 sets its stacking among
        // the map's overlays.
        OverlayOptions option = new MarkerOptions()
                .position(new LatLng(mBikeStation.getLocation()[0],mBikeStation.getLocation()[1]))
                .zIndex(12).anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_depot1));
        mBaiduMap.addOverlay(option);

        // Runs after the marker is placed and after setupChart, because it may call setChartData
        // on the chart that setupChart has already styled.
        updateUIWithValidation();

        availablePreText.setText(R.string.PARKING_AVAILABLE_PRE);
        dockPreText.setText(R.string.PAKING_AVAILABLE_PRE);
        noDataText.setText(R.string.PARKING_REAL_TIME_NO_DATA);
    }

    @Override
    protected void onSchedulerFired() {

    }

    /**
     * Styles the ring chart once, before any data arrives. Slices show raw counts rather than
     * percentages. A white centre hole covers 58% of the radius inside a translucent white ring
     * that reaches 61%. The chart runs a 1400 ms eased vertical animation, can be rotated by touch
     * and highlights a slice on tap, and it has no legend.
     */
    private void setupChart(){
        mChart.setUsePercentValues(false);
        mChart.setDescription("");
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Data is shown only when rt_data exists and both its total and available are non-null. If any
     * of these is missing, the no-data branch runs and leaves the count texts and the chart
     * untouched. In every branch the two layouts are set to opposite states. Counts are truncated
     * by intValue, so 12.7 shows as 12.
     */
    private void updateUIWithValidation(){
        centerLocation(new LatLng(mBikeStation.getLocation()[0], mBikeStation.getLocation()[1]));
        serviceTimeText.setText(mBikeStation.getInfo().getService_time());
        description_text.setText(mBikeStation.getInfo().getDescription());

        if(mBikeStation.getRt_data()!=null){
            Number total = mBikeStation.getRt_data().getTotal();
            Number available = mBikeStation.getRt_data().getAvailable();
            if(total!=null&&available!=null){
                bikeCountText.setText(String.valueOf(available.intValue()));
                dockCountText.setText(String.valueOf(total.intValue()));
                setChartData(total.intValue(), available.intValue());
                ViewUtils.setGone(chartDataLayout, false);
                ViewUtils.setGone(noDataLayout, true);
            }else{
                ViewUtils.setGone(chartDataLayout, true);
                ViewUtils.setGone(noDataLayout, false);
            }
        }else{
            ViewUtils.setGone(chartDataLayout, true);
            ViewUtils.setGone(noDataLayout, false);
        }
    }

    /**
     * Builds two slices in order, available count first and the rest of the total second, coloured
     * orange and disabled in that order. For total 20 and available 5, the slices are 5 and 15,
     * and 20 is written in the hole.
     */
    private void setChartData(int total, int availableBikeCount) {
        mChart.setCenterText(String.valueOf(total));

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(availableBikeCount));
        entries.add(new PieEntry(total-availableBikeCount));
        // This label never appears on screen because setupChart disables the legend.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        int yellow = getResources().getColor(R.color.hezai_orange);
        int blue = getResources().getColor(R.color.hezai_disable);
        colors.add(yellow);
        colors.add(blue);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        // Returns an empty string for every value, so no numbers are drawn on the slices; the
        // counts appear only in the text views and the centre text.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        mChart.setData(data);
        // Clears any highlight left by an earlier tap before invalidate redraws the chart.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

}
