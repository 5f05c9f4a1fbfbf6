/*
 * Draws one marker per competition place, replacing whatever it drew before, and opens a popup on
 * the last marker added. drawOverlays records every place's location in mLocations before building
 * options, so isPlaceExist checks against the full input. missionClear removes the markers,
 * forgets the locations and drops the popup view, so the next popup is inflated again. Tapping the
 * popup hands the place back to a CompetitionActivity host.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.CompetitionPlaceResult;
import com.galbevio.icity.ui.CompetitionActivity;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 集合地图上显示的点,集合详情页展现
 */
public class CompetitionActivityOverlayManager extends NinjaOverlayManager {

    private View mPopupLayout;
    /**
     * Holds one Location per place from the latest drawOverlays call, in input order. This
     * includes places skipped for lacking a two-value location.
     */
    public List<Location> mLocations = new ArrayList<Location>();
    private TextView mPopupTitleText;
    private TextView mPopupSubTitleText;

    public CompetitionActivityOverlayManager(MapView mapView, MapActivity Context) {
        super(mapView, Context);
    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    @Override protected List<OverlayOptions> getOverlayOptions() {
        return null;
    }
    /**
     * The icon width comes from the comp_annot_icon_width dimension. Any exception while building
     * the bitmap is printed and results in a null descriptor.
     */
    private BitmapDescriptor buildBitmapDescriptor(CompetitionPlaceResult placeResult) {
        Bitmap bmp = null;
        try {
            bmp = ViewUtils.buildAnnotationBitmap(placeResult.getIconFilePath(),
                                                  BootstrapApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.comp_annot_icon_width));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return null;
        } else {
            return BitmapDescriptorFactory.fromBitmap(bmp);
        }
    }
    /**
     * Places without exactly two location values are skipped. Each option carries its place under
     * EXTRA_INFO_TAG for the popup.
     */
    protected List<OverlayOptions> getOverlayOptions(List<CompetitionPlaceResult> competitionPlaces) {
        List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();
        for (CompetitionPlaceResult annotation : competitionPlaces) {
            Bundle extrasBundle = new Bundle();
            extrasBundle.putSerializable("EXTRA_INFO_TAG", annotation);
            List<Double> location = annotation.getLocation();
            if (location == null || location.size() != 2) continue;
            optionses.add(getOverlayOption(new LatLng(location.get(0), location.get(1)), buildBitmapDescriptor(annotation), extrasBundle));
        }
        return optionses;
    }

    /**
     * 绘制集合点标注,并在最后一个标注上显示Popup
     * @param competitionPlaces
     */
    public void drawOverlays(List<CompetitionPlaceResult> competitionPlaces) {
        if (mBaiduMap != null) {
            // A fresh option list and clearOverlays run first, so each call replaces the previous
            // markers instead of adding to them.
            mOverlayOptionList = new ArrayList<OverlayOptions>();
            clearOverlays();
            // 本次出现的
            mLocations.clear();
            for (CompetitionPlaceResult result : competitionPlaces) {
                mLocations.add(new Location(result.getLocation()));
            }
            List<OverlayOptions> overlayOptions = getOverlayOptions(competitionPlaces);
            if (overlayOptions != null) {
                mOverlayOptionList.addAll(overlayOptions);
            }
            LatLng lastAnnotationLocation = null;
            CompetitionPlaceResult lastResult = null;
            // Overlays are added and tracked in option order. The loop keeps overwriting the
            // position and payload, so afterwards they belong to the last Marker added; for places
            // P1, P2, P3 the popup opens on P3.
            for (OverlayOptions option : mOverlayOptionList) {
                Overlay overlay = mBaiduMap.addOverlay(option);
                mOverlayList.add(overlay);
                if (overlay instanceof Marker) {
                    Marker marker = ((Marker)overlay);
                    lastAnnotationLocation = marker.getPosition();
                    Timber.e("last location is " + lastAnnotationLocation);
                    if (marker.getExtraInfo() != null) {
                        // The payload was stored by getOverlayOptions, so the cast matches the
                        // type put there.
                        lastResult = (CompetitionPlaceResult)marker.getExtraInfo().getSerializable("EXTRA_INFO_TAG");
                        Timber.e("got lastResult " + new Gson().toJson(lastResult));
                    }
                }
            }
            // No popup is shown when no marker was drawn, such as for an empty list.
            if (lastAnnotationLocation != null) {
                buildPopOverLayerAndShow(lastAnnotationLocation, lastResult);
            }
        }
    }

    /**
     * 判断给定坐标是否为已记录的集合点
     * @param lat
     * @param lng
     * @return
     */
    public boolean isPlaceExist(double lat, double lng) {
        // Matches only on exact double equality, so a coordinate that differs by rounding counts
        // as a different place.
        for (Location location : mLocations) {
            if (location.getLatitude() == lat && location.getLongitude() == lng) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计划任务清除
     */
    public void missionClear() {
        Timber.e("missionClear");
        // Each drawn overlay is removed from the map before the list is emptied.
        if (!GalbevioUtils.isEmpty(mOverlayList)) {
            for (Overlay overlay : mOverlayList) {
                overlay.remove();
            }
            mOverlayList.clear();
        }
        mLocations.clear();
        hidePopWindow();
        // Nulling the view makes buildPopOverLayerAndShow inflate and wire a new popup next time.
        mPopupLayout = null;
    }

    /**
     * 作为Popup显示,自己的区别,只传递集合点
     * @param position
     * @param lastResult
     */
    private void buildPopOverLayerAndShow(LatLng position, CompetitionPlaceResult lastResult) {
        // The popup is built once with its subtitle hidden. Later calls only update the tag and
        // title.
        if (mPopupLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(mHostActivity);
            mPopupLayout = (View)inflater.inflate(R.layout.popup_window_in_map_subtitle, null);
            mPopupTitleText = (TextView)mPopupLayout.findViewById(R.id.title_text);
            mPopupSubTitleText = (TextView)mPopupLayout.findViewById(R.id.subtitle_text);
            ViewUtils.setGone(mPopupSubTitleText, true);
            mHostActivity.registerForContextMenu(mPopupLayout);
            mPopupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHostActivity instanceof CompetitionActivity) {
                        CompetitionActivity activity = (CompetitionActivity) mHostActivity;
                        // The tag is the place set by the most recent popup shown.
                        activity.onPlaceAnnotationClick((CompetitionPlaceResult) v.getTag());
                    }
                }
            });
        }
        mPopupLayout.setTag(lastResult);
        mPopupTitleText.setText(lastResult.getTitle());
        // 在地图上显示Popup
        int deltaY = -40;
        InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, position, deltaY);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }
}
