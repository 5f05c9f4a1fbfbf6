/*
 * Holds app-wide settings as static state: feature switches saved as booleans in one private
 * SharedPreferences file, the selected city kept only in memory, and per-city line colours read
 * from asset config files. loadICityConfig parses the top-level asset into ICityConfigManager. Its
 * cfg map then lets loadCityConfig find a city's own asset and refill the shared CityConfig on a
 * background task. getLineThemeColor and getLineTintColor read that CityConfig, fall back to
 * general defaults from ICityConfigManager, and end at black or white. Both loaders parse files
 * through readConfigFile, which yields ordered sections of key/value pairs.
 */
package com.galbevio.icity.core;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.BuildConfig;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.KeyValuePair;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class GalbevioSettings {
    public static final String ENABLE_TAG = "ENABLE_TAG";
    public static final int DEFAULT_CITY_ID = 310000;
    public static final String FAVOURITE_POIS_CHANGED = "com.galbevio.icity.favourite_pois_changed";
    public static final String BUS_ENABLE_SETTINGS_CHANGED = "com.galbevio.icity.bus_enable_settings_changed";
    public static final String TAXI_ENABLE_SETTINGS_CHANGED = "com.galbevio.icity.taxi_enable_settings_changed";
    public static final String BIKE_ENABLE_SETTINGS_CHANGED = "com.galbevio.icity.bike_enable_settings_changed";
    public static final String PARKING_ENABLE_SETTINGS_CHANGED = "com.galbevio.icity.parking_enable_settings_changed";
    public static final int HTTP_CONN_TIME_OUT = 15;
    public static final int HTTP_READ_TIME_OUT = 60;
    public static final int HTTP_RETRY_MAX_COUNT = 2;
    public static final int DEFAULT_SCAN_SPAN = 5000;
    public static final int COMPETITION_SCAN_SPAN = 1000;
    public static final String BUS_COMING_REMINDER_FIRED_ACTION = "com.galbevio.icity.bus_coming_reminder_fired_action";
    public static final String BUS_COMING_REMINDER_CAR_TAG = "bus_coming_reminder_car_tag";
    public static final String BUS_COMING_REMINDER_SHOW_DIALOG_ACTION = "com.galbevio.icity.bus_coming_reminder_show_dialog_action";
    public static final String BUS_ARRIVING_REMINDER_SHOW_DIALOG_ACTION = "com.galbevio.icity.bus_arriving_reminder_show_dialog_action";
    public static final String USER_LOGIN = "com.galbevio.icity.user_login";
    public static final String USER_LOGOUT = "com.galbevio.icity.user_logout";
    public static final String USER_PORTRAIT_CHANGE = "com.galbevio.icity.user_portrait_change";
    public static final String FETCH_ONE_LINE_ACTION = "com.galbevio.icity.fetch_one_line_action";
    public static final String NEW_CITY = "NEW_CITY";

    /**
     * Last-resort colours, used when neither the city config nor the general config gives a
     * colour: black for the theme colour, white for the tint colour.
     */
    private static final Integer defaultLineColor = Color.BLACK;
    private static final Integer defaultLineTintColor = Color.WHITE;


    private static final String SHARED_PREFERENCES_NAME = Constants.Setting.SHARED_PREFERENCES_NAME;

    public static final int MAX_COUNT_IN_ONE_LINE = 4;
    public static final Boolean CampaignEventEnable = true;
    public static final Boolean BusComingEnable = true;
    public static final Boolean BusArrivingEnable = true;

    private static final String IS_TAXI_ENABLE = "IS_TAXI_ENABLE";

    /**
     * -1 means no city has been chosen yet, and getCurrentCityId then reports DEFAULT_CITY_ID. The
     * value lives only in memory, so it is -1 again in each new process until changeCurrentCity
     * runs.
     */
    private static long currentCityId = -1;
    private static String currentCityName = null;

    /**
     * One shared holder, written by loadCityConfig and read by every colour lookup. It is cleared
     * and refilled in place, never replaced, so a reference to it stays valid.
     */
    private static CityConfig currentCityConfig = new CityConfig();
    private static ICityConfigManager iCityConfig = ICityConfigManager.getInstance();


    /**
     * Mode 0 is Context.MODE_PRIVATE, and commit() writes to disk synchronously on the calling
     * thread. Each flag getter in this class defaults to true when its key has never been written.
     */
    public static void setBusEnable(boolean enable) {
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean("IS_BUS_ENABLE", enable).commit();
    }
    public static boolean isBusEnable() {
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean("IS_BUS_ENABLE", true);
    }

    public static void setMetroEnable(boolean enable) {
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean("IS_METRO_ENABLE", enable).commit();
    }
    public static boolean isMetroEnable() {
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean("IS_METRO_ENABLE", true);
    }


    public static boolean isTaxiEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(IS_TAXI_ENABLE, true);
    }

    public static void setTaxiEnable(boolean isTaxiEnable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IS_TAXI_ENABLE, isTaxiEnable).commit();
    }


    private static final String IS_BIKE_ENABLE = "IS_BIKE_ENABLE";
    public static void setBikeEnable(boolean enable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IS_BIKE_ENABLE, enable).commit();
    }
    public static boolean isBikeEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(IS_BIKE_ENABLE, true);
    }

    private static final String IS_PARKING_ENABLE = "IS_PARKING_ENABLE";
    public static void setParkingEnable(boolean enable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IS_PARKING_ENABLE, enable).commit();
    }
    public static boolean isParkingEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(IS_PARKING_ENABLE, true);
    }

    private static final String IS_REAL_TIME_ENABLE = "IS_REAL_TIME_ENABLE";
    public static void setRealTimeEnable(boolean enable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IS_REAL_TIME_ENABLE, enable).commit();
    }
    public static boolean isRealTimeEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(IS_REAL_TIME_ENABLE, true);
    }

    /**
     * 用户选择的城市
     */
    public static long getCurrentCityId(){
        // For example, before any changeCurrentCity call the stored -1 is below zero, so 310000 is
        // returned.
        return currentCityId < 0 ? DEFAULT_CITY_ID: currentCityId;
    }

    public static void setCurrentCityName(String currentCityName){
        GalbevioSettings.currentCityName = currentCityName;
    }
    public static String getCurrentCityName(){
        return currentCityName;
    }

    /**
     * equals is called on the current city's name from GalbevioCityManager, so that name must be
     * non-null for this check to run.
     */
    public static boolean isTaizhou() {
        return GalbevioCityManager.getCurrentCity().getName().equals(
                BootstrapApplication.getInstance().getString(R.string.tai_zhou_shi)
        );
    }


    public static boolean isDebug() {
        // True only when BuildConfig.BUILD_TYPE is exactly "debug"; any other build type gives
        // false.
        return "debug".equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * 切换城市
     */
    public static void changeCurrentCity(GalbevioCity targetCity) {
        // Id and name are set together so getCurrentCityId and getCurrentCityName agree; neither
        // value is persisted.
        currentCityId = targetCity.getId();
        currentCityName = targetCity.getName();
    }

    private static final String IS_FIRST_RUN = "IS_FIRST_RUN";
    public static boolean isFirstRun(){
        // Reports true until setFirstRun(false) has been committed.
        return getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(IS_FIRST_RUN, true);
    }

    public static void setFirstRun(boolean isFirstRun){
        getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IS_FIRST_RUN, isFirstRun).commit();
    }

    private static SharedPreferences getSharedPreferences(String sharedPreferencesName, int modePrivate) {
        return BootstrapApplication.getInstance().getSharedPreferences(sharedPreferencesName, modePrivate);
    }

    /**
     * Reads an asset config file made of [section] headers followed by "key value" lines.
     * Returns null if the path is empty or the file cannot be read.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> readConfigFile(String filePath) {

        // A blank path returns null before any asset is opened, the same result a read failure
        // gives.
        if (GalbevioUtils.isEmpty(filePath)) {
            return null;
        }
        BufferedReader reader = null;
        LinkedHashMap<String, LinkedHashMap<String, String>> result = null;


        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            BootstrapApplication.getInstance().getResources().getAssets().open(filePath)
                    )
            );
            // Key/value lines go into curSection until the next header. Only then is the finished
            // map stored under sectionName.
            LinkedHashMap<String, String> curSection = null;
            String sectionName = null;

            String line = null;
            result = new LinkedHashMap<String, LinkedHashMap<String, String>>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented headers and indented '#' comment lines are
                // recognised too.
                if (line == null || line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }
                String section = getSection(line);
                if (section != null) {
                    // If a section name appears twice, the later put replaces the earlier map, so
                    // only the last block with that name survives.
                    if (sectionName != null && curSection != null) {
                        result.put(sectionName, curSection);
                    }
                    sectionName = section;
                    curSection = new LinkedHashMap<String, String>();
                    continue;
                }
                KeyValuePair<String, String> keyValue = GalbevioSettings.getKeyValue(line);

                // A line before any header, or one with no whitespace between key and value, is
                // logged and dropped. A repeated key in one section keeps its last value.
                if (curSection != null && keyValue != null) {
                    curSection.put(keyValue.getKey(), keyValue.getValue());
                } else {
                   Timber.e("invalid station "+line);
                }
            }

            // The last section has no following header, so it is stored here. For example, "[cfg]"
            // then "440100 guangzhou.cfg" gives {cfg={440100=guangzhou.cfg}}.
            if (sectionName != null && curSection != null) {
                result.put(sectionName, curSection);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure throws away any sections already parsed, so callers get either the
            // whole file or null.
            result = null;
        } finally {
            // Closing in finally releases the asset stream whether parsing ended normally or with
            // an exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private static KeyValuePair<String, String> getKeyValue(String line) {
        if (line == null) {
            return null;
        }

        KeyValuePair<String, String> result = null;
        String key = null, value = null;
        int start = 0, end = 0;
        int i = start;
        // The key is the text before the first whitespace character. If the line has none, key
        // stays null and the method returns null.
        for (; i < line.length(); ++i) {
            char ch = line.charAt(i);
            if (Character.isWhitespace(ch)) {
                key = line.substring(0, i);
                break;
            }
        }
        // Skips the whole whitespace run, so any number of spaces or tabs may separate key and
        // value.
        for (; i < line.length(); ++i) {
            char ch = line.charAt(i);
            if (!Character.isWhitespace(ch)) {
                break;
            }
        }
        start = i;

        // Moves i to the end of the line, so the value runs from its first character to the end,
        // inner spaces included: "a b c" gives key "a" and value "b c".
        for (; i < line.length(); ++i) {
            char ch = line.charAt(i);
        }
        end = i;

        // end > start requires a non-empty value. A line holding only a key followed by whitespace
        // gives null, which readConfigFile logs and skips.
        if (key != null && end > start) {
            value = line.substring(start, end);
            result = new KeyValuePair<String, String>(key.trim(), value.trim());
        }

        return result;
    }

    @Nullable
    private static String getSection(String line) {
        String section = null;

        if (line != null) {
            // The anchors require the whole line to be one bracketed name: "[cfg]" gives "cfg",
            // "[]" gives an empty name, and "[a] x" gives null.
            Pattern pattern = Pattern.compile("^\\[(.*?)\\]$");
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                section = matcher.group(1);
            }
        }
        return section;
    }



    /**
     * Prints sample parses: "[cfg]" gives section "cfg" but no key/value pair, because it has no
     * whitespace. The two city lines give no section, and pairs such as 440100 with guangzhou.cfg.
     */
    public static void main(String[] args) {
        String s1 = "[cfg]";
        String s2 = "440100                      guangzhou.cfg";
        String s3 = "310000                      shanghai.cfg";
        String section1 = getSection(s1);
        System.out.println("section1" + section1);
        String section2 = getSection(s2);
        System.out.println("section2" + section2);

        KeyValuePair<String, String> keyValue1 = getKeyValue(s1);
        KeyValuePair<String, String> keyValue2 = getKeyValue(s2);
        KeyValuePair<String, String> keyValue3 = getKeyValue(s3);
        System.out.println("keyValue1" + keyValue1);
        System.out.println("keyValue2" + keyValue2);
        System.out.println("keyValue3" + keyValue3);
    }



    public static void loadICityConfig() {
        Timber.i("loadICityConfig");
        String fileName = "icity.cfg";
        // A missing or unreadable asset gives null here and leaves ICityConfigManager as it was.
        LinkedHashMap<String, LinkedHashMap<String, String>> icityConfigMap = GalbevioSettings.readConfigFile(fileName);
        if (icityConfigMap == null) {
            Timber.e("icityConfigMap is null");
        } else {
            iCityConfig.loadICityConfig(icityConfigMap);
        }
    }

    public static void loadCityConfig(final String cityId) {
        // The work runs through SafeAsyncTask, so this method returns before the colours are
        // loaded. Lookups made meanwhile use whatever currentCityConfig holds at that moment.
        SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {
            @Override
            public Object call() throws Exception {
                Timber.i("loadCityConfig "+cityId);
                HashMap<String, String> cfg = iCityConfig.getCfg();

                if (cfg != null) {
                    // cfg maps a city id string to an asset file name, in the form of lines such
                    // as "310000 shanghai.cfg".
                    String fileName = cfg.get(cityId);
                    LinkedHashMap<String, LinkedHashMap<String, String>> cityMap = GalbevioSettings.readConfigFile(fileName);
                    // Cleared before cityMap is checked, so a city whose file cannot be read keeps
                    // no colours from the previous city and falls back to the general defaults.
                    currentCityConfig.clear();
                    if (cityMap != null) {

                        // The sections "id", "name" and "bus_type" fill the three matching maps.
                        // Each value is a colour spec that getThemeColorFromGalbevioColor splits
                        // into theme and tint parts.
                        LinkedHashMap<String, String> idMap = cityMap.get("id");
                        if (idMap != null) {
                            currentCityConfig.cityLineColorById.putAll(idMap);
                        }
                        LinkedHashMap<String, String> nameMap = cityMap.get("name");
                        if (nameMap != null) {
                            currentCityConfig.cityLineColorByName.putAll(nameMap);
                        }
                        LinkedHashMap<String, String> busTypeMap = cityMap.get("bus_type");
                        if (busTypeMap != null) {
                            currentCityConfig.cityLineColorByBusType.putAll(busTypeMap);
                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    public static int getLineThemeColor(@NonNull final ConnectingLine line) {
        // The numeric id is turned into a string so it matches the string keys read from the "id"
        // section.
        return getLineThemeColor(String.valueOf(line.getId()), line.getName(), line.getBus_type());
    }


    public static int getLineThemeColor(String lineId, String lineName, String busType) {
        // Lookup order is line id, then line name, then bus type, then the general
        // default_bus_color, then black. The first non-null result wins, so a per-id entry
        // overrides a bus-type entry.
        Integer color = null;
        boolean isThemeColor = true;
        if (color == null && lineId != null) {
            color = currentCityConfig.getLineColorById(lineId, isThemeColor);
        }
        if (color == null && lineName != null) {
            color = currentCityConfig.getLineColorByName(lineName, isThemeColor);
        }
        if (color == null && busType != null) {
            color = currentCityConfig.getLineColorByBusType(busType, isThemeColor);
        }

        if (color == null) {
            // default_bus_color is read from ICityConfigManager's general settings and goes
            // through the same theme-part selection as the per-line specs.
            String galbevioColor = (String)iCityConfig.getGeneral().get("default_bus_color");
            color = getThemeColorFromGalbevioColor(galbevioColor, isThemeColor);
        }

        if (color == null) {
            color = defaultLineColor;
        }
        return color;
    }

    /**
     * @param galbevioColor {@link GalbevioColorUtils#parseGalbevioColor(String, java.util.Map)}
     */

    public static Integer getThemeColorFromGalbevioColor(@Nullable String galbevioColor, boolean isThemeColor) {
        Integer color = null;
        if (galbevioColor != null) {
            // Worked cases: "A,B" gives A as the theme colour and B as the tint. "A" alone gives A
            // as the theme colour and null as the tint. "A," splits to one element, since split
            // drops trailing empty strings, so its tint is null.
            if (galbevioColor.contains(",")) {
                    String[] colors = galbevioColor.split(",");
                    if (isThemeColor) {
                        galbevioColor = colors[0];
                    } else if (!isThemeColor && colors.length >= 2) {
                        galbevioColor = colors[1];
                    } else {
                        galbevioColor = null;
                    }
            } else if (!isThemeColor) {
                // A spec without a comma has no tint part, so a tint request yields null and the
                // caller moves on to its next fallback.
                galbevioColor = null;
            }
            if (galbevioColor != null) {
                // Parsing is left to GalbevioColorUtils with a null map; any null result also
                // passes back to the caller's fallback chain.
                color = GalbevioColorUtils.parseGalbevioColor(galbevioColor, null);
            }
        }
        return color;
    }

    
    /**
     * The tint uses the same id, name and bus-type keys as the theme colour but takes the second
     * part of each spec.
     */
    public static int getLineTintColor(ConnectingLine line) {
        return getLineTintColor(String.valueOf(line.getId()), line.getName(), line.getBus_type());
    }

    private static int getLineTintColor(String lineId, String lineName, String busType) {

        Integer color = null;
        // false selects the part after the comma in each colour spec; the chain then ends at
        // default_tint_color and finally white.
        boolean isThemeColor = false;
        if (color == null && lineId != null) {
            color = currentCityConfig.getLineColorById(lineId, isThemeColor);
        }
        if (color == null && lineName != null) {
            color = currentCityConfig.getLineColorByName(lineName, isThemeColor);
        }
        if (color == null && busType != null) {
            color = currentCityConfig.getLineColorByBusType(busType, isThemeColor);
        }

        if (color == null) {
            String galbevioColor = (String)iCityConfig.getGeneral().get("default_tint_color");
            color = getThemeColorFromGalbevioColor(galbevioColor, isThemeColor);
        }

        if (color == null) {
            color = defaultLineTintColor;
        }
        return color;
    }


    /**
     * Holds colour specs as strings keyed by line id, line name and bus type. Each getter returns
     * null when the key is absent or the requested part is missing, which lets the callers fall
     * through their chain.
     */
    public static final class CityConfig {
        LinkedHashMap<String, String> cityLineColorById = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> cityLineColorByName = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> cityLineColorByBusType = new LinkedHashMap<String, String>();

        LinkedHashMap<String, String> cityLineTintColorById = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> cityLineTintColorByName = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> cityLineTintColorByBusType = new LinkedHashMap<String, String>();

        public void clear() {
            cityLineColorById.clear();
            cityLineColorByName.clear();
            cityLineColorByBusType.clear();
            cityLineTintColorById.clear();
            cityLineTintColorByName.clear();
        }


        public Integer getLineColorById(String lineId, boolean isThemeColor) {
            // A missing key gives a null spec, which getThemeColorFromGalbevioColor returns
            // unchanged as null.
            String galbevioColor = cityLineColorById.get(lineId);
            return GalbevioSettings.getThemeColorFromGalbevioColor(galbevioColor, isThemeColor);
        }

        public Integer getLineColorByName(String lineName, boolean isThemeColor) {
            String galbevioColor = cityLineColorByName.get(lineName);
            return GalbevioSettings.getThemeColorFromGalbevioColor(galbevioColor, isThemeColor);
        }

        public Integer getLineColorByBusType(String busType, boolean isThemeColor) {
            String galbevioColor = cityLineColorByBusType.get(busType);
            return GalbevioSettings.getThemeColorFromGalbevioColor(galbevioColor, isThemeColor);
        }

    }

    /**
     * 去掉城市名称末尾的“市”
     */
    public static String formatCityName(String cityName) {
        // The length check of at least 2 leaves a one-character name unchanged, so a name made
        // only of that suffix is never cut down to an empty string.
        if (!GalbevioUtils.isEmpty(cityName) && cityName.length() >=2  &&
                "\u5e02".equals(cityName.substring(cityName.length()-1))) {
            cityName = cityName.substring(0, cityName.length() - 1);
        }
        return cityName;
    }
}
