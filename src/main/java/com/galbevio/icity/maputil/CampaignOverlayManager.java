/*
 * Draws campaign markers on the Baidu map a few at a time, and shows a popup and an action dialog
 * for a tapped marker. drawOverlays is the entry point: it drops markers that have left the
 * visible bounds and re-icons the rest when the host's display type changes. It then adds markers
 * only for annotations whose unique key is not yet tracked. mStationsMap and mMarkerMap share the
 * same unique keys and are updated together, while mOverlayList holds each tracked Marker for the
 * index lookup in onCampaignMarkerClick. An empty campaign list clears everything and resets the
 * display type to CLEAN.
 */
package com.galbevio.icity.maputil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.EventButton;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.ui.WebviewActivity;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

/**
 * 专门用来标挂活动画风标注的,备注:即使没有活动数据,试图清除已有活动
 */
public class CampaignOverlayManager extends NinjaOverlayManager {
    private WeakReference<Bitmap> busCache;
    private List<EventAnnotation> mCampaigns = new ArrayList<EventAnnotation>();

    int blueColor = BootstrapApplication.getInstance().getResources().getColor(R.color.parking_blue);
    private TextView mPopupTitleText;
    private TextView mPopupSubTitleText;
    private MapActivity.DISPLAY_TYPE displayType = MapActivity.DISPLAY_TYPE.CLEAN;
    private ArrayList<EventAnnotation> mStations = new ArrayList<EventAnnotation>();
    private HashMap<String, EventAnnotation> mStationsMap = new LinkedHashMap<String, EventAnnotation>();
    private HashMap<String, Marker> mMarkerMap = new LinkedHashMap<String,Marker>();
    public CampaignOverlayManager(MapView mapView, HomePageActivity Context) {
        super(mapView, Context);
    }

    @Deprecated
    @Override public BitmapDescriptor buildBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_mankong);
    }
    /**
     * 按展示样式从本地文件构建标注图标
     */
    private BitmapDescriptor buildBitmapDescriptor(EventAnnotation annotation, MapActivity.DISPLAY_TYPE type) {
        Bitmap bmp = null;
        if (type == MapActivity.DISPLAY_TYPE.DETAIL) {
            bmp = BitmapFactory.decodeFile(annotation.getDetailFilePath());
        } else {
            bmp = BitmapFactory.decodeFile(annotation.getDotFilePath());
        }
        if (bmp == null) {
            return null;
        } else {
            return BitmapDescriptorFactory.fromBitmap(bmp);
        }
    }

    @Deprecated
    @Override protected List<OverlayOptions> getOverlayOptions() {
        return null;
    }
    /**
     * Annotations without exactly two location values (latitude, then longitude) are skipped, so
     * the map can hold fewer entries than the input. Each option carries its annotation in the
     * extras under EXTRA_INFO_TAG, which the click and re-icon code read back.
     */
    private HashMap<EventAnnotation,OverlayOptions> getOverlayOptions(List<EventAnnotation> campaigns, MapActivity.DISPLAY_TYPE type) {
        HashMap<EventAnnotation,OverlayOptions> optionsHashMap = new HashMap<EventAnnotation,OverlayOptions>();
        for (EventAnnotation annotation : campaigns) {
            Bundle extrasBundle = new Bundle();
            extrasBundle.putSerializable("EXTRA_INFO_TAG", annotation);
            List<Double> location = annotation.getLocation();
            if (location == null || location.size() != 2) continue;
            optionsHashMap.put(annotation, getOverlayOption(new LatLng(location.get(0), location.get(1)), buildBitmapDescriptor(annotation, type), extrasBundle));
        }
        return optionsHashMap;
    }

    /**
     * Copies the entries into mCampaigns, so when drawOverlays later removes entries from the
     * caller's list, mCampaigns keeps them.
     */
    public void setData(List<EventAnnotation> stations) {
        mCampaigns.clear();
        mCampaigns.addAll(stations);
    }

    @Deprecated
    @Override
    public void drawOverlays() {}
    /**
     * The given list is modified, so it must support Iterator.remove. Example: with A and B shown
     * and still in bounds, campaigns [A, B, C] ends as [C], and only C gets a new marker.
     */
    public void drawOverlays(List<EventAnnotation> campaigns) {
        setData(campaigns);
        /**
         * 首先把老的已经在地图上的给擦掉......
         */
        if (mBaiduMap != null) {
            if (campaigns.isEmpty()) {
                // 没有数据时清除已有标注
                clear();
            } else {
                /**
                 * 1.清除超出地图边界的点
                 * 2.重置Path样式
                 */
                clearOverlaysOutRange();
                // 监听Dot Detail的状态改变, 动态调整展现样式
                MapActivity.DISPLAY_TYPE displayTypeNow = mHostActivity.getDisplayTypeNow();
                // Comparing before storing means icons are rebuilt only on a real change. For
                // example, a switch to DETAIL makes every tracked marker reload its detail image,
                // and an unchanged type rebuilds nothing.
                if (!getDisplayType().equals(displayTypeNow)) {
                    setDisplayType(displayTypeNow);
                    // 告诉所有的标点
                    notifyDisplayTypeChange(displayTypeNow);
                } else {
                    setDisplayType(displayTypeNow);
                }
                /**
                 * 去除已经展示过的
                 */
                Iterator<EventAnnotation> bikeItr = campaigns.iterator();
                while (bikeItr.hasNext()) {
                    EventAnnotation bikeStationData = bikeItr.next();
                    // Deduplication goes by getUniqueKey alone, so a tracked annotation is not
                    // redrawn even if its other fields changed.
                    if (mStationsMap.containsKey(bikeStationData.getUniqueKey())) {
                        bikeItr.remove();
                    }
                }
                /**
                 * Add Overlays
                 */
                HashMap<EventAnnotation, OverlayOptions> overlayOptionsToAdd = getOverlayOptions(campaigns, displayTypeNow);
                if (overlayOptionsToAdd != null) {
                    mOverlayOptionList.addAll(overlayOptionsToAdd.values());
                }
                // HashMap iteration order is unspecified, so new markers are appended to
                // mOverlayList in no fixed campaign order. Click indexes refer to that list's
                // order.
                for (EventAnnotation station : overlayOptionsToAdd.keySet()) {
                    Overlay overlay = mBaiduMap.addOverlay(overlayOptionsToAdd.get(station));
                    // Only Marker overlays are recorded; any other overlay type would stay on the
                    // map without being tracked for removal.
                    if (overlay instanceof Marker) {
                        mOverlayList.add((Marker)overlay);
                        mStationsMap.put(station.getUniqueKey(), station);
                        mMarkerMap.put(station.getUniqueKey(), (Marker)overlay);
                    }
                }
                // 清除Option
                mOverlayOptionList.clear();
            }
        }
    }

    /**
     * 通知所有的打点状态发生了变化
     */
    private void notifyDisplayTypeChange(MapActivity.DISPLAY_TYPE displayTypeNew) {
        // Out-of-range markers are dropped first, so only the visible ones get new icons.
        clearOverlaysOutRange();
        Iterator<String> iterator = mMarkerMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Marker overlay = mMarkerMap.get(key);
            if (overlay.getExtraInfo() != null && overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG") instanceof EventAnnotation) {
                // The icon is rebuilt from the annotation stored in the marker's own extras. If
                // the image file cannot be decoded, the icon passed is null.
                overlay.setIcon(buildBitmapDescriptor((EventAnnotation)overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG"), displayTypeNew));
            } else {
                Timber.e("invalid overlay.getExtraInfo() " + overlay.getExtraInfo());
                // A marker without an annotation payload is logged and taken off the map.
                overlay.remove();
            }
        }
    }

    /**
     * 清除超出当前地图可视范围的标注
     */
    private void clearOverlaysOutRange() {
        // With nothing tracked there is nothing to test against the bounds.
        if (mStationsMap.isEmpty()) return;
        Iterator<String> iterator = mMarkerMap.keySet().iterator();
        // Keys are collected first and removed after the loop, because removeCache changes
        // mMarkerMap and would break the running key iterator.
        ArrayList<String> keysToRemove = new ArrayList<String>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Marker marker = mMarkerMap.get(key);
            LatLng position = marker.getPosition();
            // Uses the bounds at call time, so a marker panned out of view is removed even if it
            // comes back later; the next drawOverlays call redraws it.
            if (!mBaiduMap.getMapStatus().bound.contains(position)) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            removeCache(key);
        }
    }

    /**
     * Removes the marker from mOverlayList and from the map, then removes the key from both maps,
     * keeping the three in step. An unknown key only touches the maps.
     */
    private void removeCache(String key) {
        Marker marker = mMarkerMap.get(key);
        if (marker != null) {
            mOverlayList.remove(marker);
            marker.remove();
        }
        mStationsMap.remove(key);
        mMarkerMap.remove(key);
    }

    /**
     * The index must be a position in the current mOverlayList, whose positions shift whenever
     * removeCache drops an earlier marker. Returns true only when mCampaigns is null, otherwise
     * false.
     */
    public boolean onCampaignMarkerClick(int index) {
        if (mCampaigns == null) return true;
        Overlay overlay = mOverlayList.get(index);
        // 从Annotation中拿出,自己的data
        Serializable serializable = overlay.getExtraInfo().getSerializable("EXTRA_INFO_TAG");
        if (serializable instanceof EventAnnotation) {
            EventAnnotation campaign = (EventAnnotation)serializable;
            // The popup view is inflated once and reused. Its click listener reads the annotation
            // from the view tag, which is reset on every tap, so the dialog targets the last
            // tapped campaign.
            if (mPopupLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(mHostActivity);
                mPopupLayout = (View)inflater.inflate(R.layout.popup_window_in_map_subtitle, null);
                mPopupTitleText = (TextView)mPopupLayout.findViewById(R.id.title_text);
                mPopupSubTitleText = (TextView)mPopupLayout.findViewById(R.id.subtitle_text);
                mHostActivity.registerForContextMenu(mPopupLayout);
                mPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens only when the host is a HomePageActivity.
                        if (v.getTag() instanceof EventAnnotation && mHostActivity instanceof HomePageActivity) {
                            EventAnnotation campaign = (EventAnnotation) v.getTag();
                            CampaignOverlayManager.this.buildAnnotationDialogAndShow(campaign);
                        }
                    }
                });
            }
            mPopupLayout.setTag(campaign);
            mPopupTitleText.setText(campaign.getTitle());
            mPopupSubTitleText.setText(campaign.getSubtitle());
            LatLng ll = new LatLng(campaign.getLocation().get(0), campaign.getLocation().get(1));
            // A y offset of -31 places the popup above the marker position.
            int deltaY = -31;
            InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        return false;
    }
    private void buildAnnotationDialogAndShow(EventAnnotation campaign) {
        // A campaign without buttons produces no dialog.
        if (campaign == null || GalbevioUtils.isEmpty(campaign.getButtons())) return;
        final List<EventButton> eventButtons = campaign.getButtons();
        AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity, R.style.CampaignDialog);
        // Item labels are the button names in list order, so the `which` index in the click
        // handler maps straight into eventButtons.
        final String[] buttons = new String[campaign.getButtons().size()];
        for (int i=0;i<campaign.getButtons().size();i++) {
            EventButton eventButton = campaign.getButtons().get(i);
            buttons[i] = eventButton.getName();
        }
        builder.setTitle(campaign.getTitle())
            .setItems(buttons, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        EventButton eventButton = eventButtons.get(which);
                        final String outlet = eventButton.getOutlet();
                        // Only outlets that ValidationUtils accepts as URLs act. They close the
                        // dialog and open WebviewActivity with the URL under URL_FLAG; other
                        // outlets do nothing further.
                        if (ValidationUtils.isUrl(outlet)) {
                            dialog.dismiss();
                            Intent i = new Intent(mHostActivity, WebviewActivity.class);
                            i.putExtra("URL_FLAG", outlet);
                            mHostActivity.startActivity(i);
                            return;
                        }

                    } catch (Exception e) {
                        // Any exception from the button lookup or the launch is printed and
                        // swallowed.
                        e.printStackTrace();
                    }
                }
            });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Resets the display type to CLEAN and empties all tracking before removing overlays and
     * hiding the popup. The next drawOverlays then starts from nothing and treats any non-CLEAN
     * type as a change.
     */
    @Override
    public void clear() {
        // 1.放掉CampaignList
        mCampaigns.clear();
        // 2.删除所有的数据
        displayType = MapActivity.DISPLAY_TYPE.CLEAN;
        mStations.clear();
        mStationsMap.clear();
        mMarkerMap.clear();
        // 3.清空Overlays
        clearOverlays();
        hidePopWindow();
    }
    public MapActivity.DISPLAY_TYPE getDisplayType() {
        return displayType;
    }

    public void setDisplayType(MapActivity.DISPLAY_TYPE displayType) {
        this.displayType = displayType;
    }
}
