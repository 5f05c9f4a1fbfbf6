/*
 * Holds the app's remote configuration as five string maps (general, cfg, version, features,
 * styles) in a lazily created singleton, and derives feature availability flags, the home page
 * popover type, realtime label styles and the quick-touch city list from them. loadICityConfig
 * replaces all five maps first and then runs processData, which reads the new maps. The top city
 * list starts from a string array resource and is replaced only when features carries a
 * "topCityList" entry. Availability lookups fall back to true for any key never set.
 */
package com.galbevio.icity.model;

import android.support.annotation.NonNull;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class used to manage iCity config.
 */
public class ICityConfigManager {

    /**
     * Keys looked up in the features map by processData; their parsed results are stored in
     * modelAvailable under the same key strings.
     */
    private static final String PARK_LOT_CONFIG_KEY = "parking_lot_enable";
    private static final String CALL_TAXI_CONFIG_KEY = "call_taxi_enable";
    private static final String DIDI_CONFIG_KEY = "didi_enable";
    static ICityConfigManager instance;

    HashMap<String, String> general = new HashMap<String, String>();
    HashMap<String, String> version = new HashMap<String, String>();
    HashMap<String, String> features = new HashMap<String, String>();
    HashMap<String, String> cfg = new HashMap<String, String>();
    HashMap<String, String> styles = new HashMap<String, String>();

    List<String> topCityList = new ArrayList<String>();

    HomePageActivity.PopUpWindowType popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;

    /**
     * Filled by processData for the three config keys; isModelAvailable treats a missing entry as
     * enabled.
     */
    HashMap<String, Boolean> modelAvailable = new HashMap<String, Boolean>();

    /**
     * Both styles keep "time" until a loaded features map contains
     * "main_cell_realtime_label_style".
     */
    String homepageRealtimeLabelStyle = "time";
    String homepageRealtime2ndLabelStyle = "time";

    public ICityConfigManager() {
        String cityList[] = BootstrapApplication.getInstance()
                .getResources()
                .getStringArray(R.array.cities_for_quick_touch);
        // Seeds the quick-touch list from resources so getTopCityList has content before any
        // config is loaded.
        if (cityList != null) {
            topCityList.clear();
            for (String city : cityList) {
                topCityList.add(city);
            }
        }
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance.
     */
    public synchronized static ICityConfigManager getInstance() {
        if (instance == null) {
            instance = new ICityConfigManager();
        }
        return instance;
    }

    /**
     * A section missing from the map is stored as null, and processData guards only features
     * against null.
     */
    public void loadICityConfig(@NonNull LinkedHashMap<String, LinkedHashMap<String, String>> icityConfigMap) {
        setGeneral(icityConfigMap.get("general"));
        setCfg(icityConfigMap.get("cfg"));
        setVersion(icityConfigMap.get("version"));
        setFeatures(icityConfigMap.get("features"));
        setStyles(icityConfigMap.get("styles"));
        processData();
    }

    private void processData() {
        MapActivity.initZoomLevelFromConfig(getGeneral());
        String modelNames[] = {PARK_LOT_CONFIG_KEY, CALL_TAXI_CONFIG_KEY, DIDI_CONFIG_KEY};
        for (String model : modelNames) {
            // Only the exact string "false" disables a feature: a missing entry, "true" or any
            // other text such as "no" leaves it enabled.
            String str = features != null ? features.get(model) : null;
            boolean enable = true;
            if (str != null && !"true".equals(str)) {
                if ("false".equals(str)) {
                    enable = false;
                }
            }
            setModelAvailable(model, enable);
        }
        HashMap<String, String> features = getFeatures();
        // An unknown value falls back to ROUTE, while an absent key keeps the previous type (ROUTE
        // at start, or whatever an earlier load set).
        if (features != null && features.containsKey("main_popover_view_type")) {
            String main_popover_view_type = features.get("main_popover_view_type");
            if ("route_button".equals(main_popover_view_type)) {
                popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;
            } else if ("from_and_to_button".equals(main_popover_view_type)) {
                popUpWindowType = HomePageActivity.PopUpWindowType.HERE_AND_THERE;
            } else {
                popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;
            }
        }

        if (features != null && features.containsKey("main_cell_realtime_label_style")) {
            setHomepageRealtimeLabelStyle(features.get("main_cell_realtime_label_style"));
            // Read only when the first style key exists; if this second key is missing, the second
            // style becomes null rather than keeping "time".
            setHomepageRealtime2ndLabelStyle(
                    features.get("main_cell_second_realtime_label_style"));
        }

        if (features != null && features.containsKey("topCityList")) {
            String top_city_list_str = features.get("topCityList");
            if (top_city_list_str != null) {
                List<String> cityList = new ArrayList<String>();
                // A value without commas becomes a one-entry list; otherwise split gives e.g.
                // "A,B" to ["A", "B"], keeps spaces as written ("A, B" to ["A", " B"]) and drops
                // trailing empty pieces ("A," to ["A"]).
                if (!top_city_list_str.contains(",")) {
                    cityList.add(top_city_list_str);
                } else {
                    String[] citylist = top_city_list_str.split(",");
                    for (String city : citylist) {
                        cityList.add(city);
                    }
                }
                // Cleared and refilled in place, so a list object obtained earlier from
                // getTopCityList sees the new cities.
                topCityList.clear();
                topCityList.addAll(cityList);
            }
        }
    }

    public HashMap<String, String> getGeneral() {
        return general;
    }

    public void setGeneral(HashMap<String, String> general) {
        this.general = general;
    }

    public HashMap<String, String> getCfg() {
        return cfg;
    }

    public void setCfg(HashMap<String, String> cfg) {
        this.cfg = cfg;
    }

    public HashMap<String, String> getVersion() {
        return version;
    }

    public void setVersion(HashMap<String, String> version) {
        this.version = version;
    }

    public HashMap<String, String> getFeatures() {
        return features;
    }

    public void setFeatures(HashMap<String, String> features) {
        this.features = features;
    }

    public List<String> getTopCityList() {
        return topCityList;
    }

    public void setTopCityList(List<String> topCityList) {
        this.topCityList = topCityList;
    }

    public HashMap<String, Boolean> getModelAvailable() {
        return modelAvailable;
    }

    /**
     * Unknown or never-set model keys count as available.
     */
    public boolean isModelAvailable(String model) {
        Boolean enable = modelAvailable.get(model);
        if (enable == null) {
            enable = true;
        }
        return enable;
    }

    public void setModelAvailable(String model, boolean available) {
        modelAvailable.put(model, available);
    }

    /**
     * Replaces the whole map; later setModelAvailable(String, boolean) calls and processData write
     * into the map passed here.
     */
    public void setModelAvailable(HashMap<String, Boolean> modelAvailable) {
        this.modelAvailable = modelAvailable;
    }

    public HashMap<String, String> getStyles() {
        return styles;
    }

    public void setStyles(HashMap<String, String> styles) {
        this.styles = styles;
    }

    public HomePageActivity.PopUpWindowType getPopUpWindowType() {
        return popUpWindowType;
    }

    public void setPopUpWindowType(HomePageActivity.PopUpWindowType popUpWindowType) {
        this.popUpWindowType = popUpWindowType;
    }

    public String getHomepageRealtimeLabelStyle() {
        return homepageRealtimeLabelStyle;
    }

    public void setHomepageRealtimeLabelStyle(String homepageRealtimeLabelStyle) {
        this.homepageRealtimeLabelStyle = homepageRealtimeLabelStyle;
    }

    public String getHomepageRealtime2ndLabelStyle() {
        return homepageRealtime2ndLabelStyle;
    }

    public void setHomepageRealtime2ndLabelStyle(String homepageRealtime2ndLabelStyle) {
        this.homepageRealtime2ndLabelStyle = homepageRealtime2ndLabelStyle;
    }

    /**
     * Reads the call-taxi flag; isTaxiAvailable below reads the separate didi flag.
     */
    public boolean isCallTaxiAvailable() {
        return isModelAvailable(CALL_TAXI_CONFIG_KEY);
    }

    /**
     * Bus, metro and bike always report available, whatever the loaded config says.
     */
    public boolean isBusAvailable() {
        return true;
    }

    public boolean isMetroAvailable() {
        return true;
    }

    public boolean isBikeAvailable() {
        return true;
    }

    /**
     * Follows the debug setting rather than any loaded config value.
     */
    public boolean isRealTimeAvailable() {
        return GalbevioSettings.isDebug();
    }

    public boolean isParkLotAvailable() {
        return isModelAvailable(PARK_LOT_CONFIG_KEY);
    }

    public boolean isTaxiAvailable() {
        return isModelAvailable(DIDI_CONFIG_KEY);
    }
}
