/*
 * Singleton that turns nearby bus stations into grouped connecting lines for the home page, and
 * fetches and places real-time vehicles on a line's route. processLine adds the taxi group first,
 * then groups the station lines by line name. It filters that grouping by the bus and metro
 * settings, computes distances, sorts, trims and formats it. requestCarRealTimeInfo picks a
 * real-time interface from the line's bus type and stores the result on the line.
 * calculateCarRealTimeInfo must index stations onto route steps, through
 * indexStationWithRouteList, before either per-car placement method reads station stepIndex
 * values. Load status, cached lines and the static broadcast-sent map are keyed by
 * ConnectingLine.getUniqueKey, and clearCache empties all three.
 */
package com.galbevio.icity.model;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineDiDiTaxi;
import com.galbevio.icity.entity.ConnectingLineShenZhouTaxi;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.LoadingStatus;
import com.galbevio.icity.entity.Locationable;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.SHBResponse;
import com.galbevio.icity.entity.XXGResponse;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class CarManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CarManager instance;
    /**
     * Static, keyed by unique line key; true marks a line whose fetch broadcast was already sent,
     * so sendFetchLineBroadcast fires once per key until clearCache.
     */
    private static HashMap<String, Boolean> lineBroadcastSentMap = new HashMap();

    /**
     * Per-line real-time loading state keyed by unique line key; a missing key reads as NOT_START
     * in getRealTimeLoadStatus.
     */
    HashMap<String, LoadingStatus> mLineLoadStatus = new HashMap<>();

    /**
     * Used by formatTimeString both to detect an already formatted time and as the inserted
     * separator.
     */
    private static final String TIME_SPLIT = ":";

    /**
     * Holding the class lock across the null check and the assignment keeps concurrent first
     * callers from creating two instances.
     */
    public static CarManager getInstance() {
        synchronized (CarManager.class) {
            if (instance == null) {
                instance = new CarManager();
            }
            return instance;
        }
    }

    /**
     * Splits on ';' into key=value pairs, breaking each at its first '=' so a value may itself
     * contain '='. Both sides are URL-decoded as UTF-8 and insertion order is kept. For example
     * "lineId=12;stopId=a%20b" gives {lineId=12, stopId=a b}. Pairs without '=' are skipped, and a
     * repeated key keeps its first position but takes the last value. Null input returns null.
     * Only UnsupportedEncodingException is caught, and then the pairs parsed so far are returned.
     */
    public static HashMap<String, String> paraseRealTimeString(String realTime) {
        HashMap<String, String> realTimeMap;
        if (realTime == null) {
            realTimeMap = null;
        } else {
            realTimeMap = new LinkedHashMap();
            try {
                for (String key_value : realTime.split(";")) {
                    int idx = key_value.indexOf("=");
                    if (idx >= 0) {
                        realTimeMap.put(URLDecoder.decode(key_value.substring(0, idx), "UTF-8"), URLDecoder.decode(key_value.substring(idx + 1), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Timber.e("parase realTimeStr error: " + realTime);
            }
        }
        return realTimeMap;
    }

    @Nullable
    @WorkerThread
    public static List<RealTimeBus> requestCarRealTimeInfo(ConnectingLine line, BootstrapService bootstrapService) {
        // A null interface type means the bus type has no real-time source; the method then
        // returns null and leaves the line's buses untouched.
        BusRealTimeProvider.RealTimeInterfaceType interfaceType = BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getBus_type());
        if (interfaceType == null) {
            return null;
        }

        // parse real time info
        HashMap<String, String> realTimeMap = paraseRealTimeString(line.getReal_time());

        // Stays null for an unhandled interface type, so the line's real-time buses are then set
        // to null as well.
        List<RealTimeBus> fetchCars = null;
        // 根据不同的接口方式，来获取busline
        switch (interfaceType) {
            case SHB:
                fetchCars = requestRealTimeInfoBySHB(line, realTimeMap, bootstrapService);
                break;
            case XXG:
                fetchCars = requestRealTimeInfoByXXG(line, realTimeMap, bootstrapService);
                break;
            case ICT:
                // The ICT branch takes the city from the current settings, not from the line.
                long cityId = GalbevioSettings.getCurrentCityId();
                fetchCars = requestRealTimeInfoByICT(cityId, line, realTimeMap, bootstrapService);
                break;
            default:
                Timber.e("unsupported interface type " + interfaceType);
        }
        // Overwrites any earlier list on the line, including with null, so the line always
        // reflects the latest request.
        line.setRealTimeBuses(fetchCars);

        return fetchCars;
    }

    /**
     * Result is keyed by stop id in input order. Lines that return null or throw are left out, and
     * a later line with the same stop id replaces the earlier entry. Null input returns null and
     * an empty list returns an empty map.
     */
    public static Map<Long, List<RealTimeBus>> requestCarRealTimeInfo(List<ConnectingLine> connectingLines, BootstrapService bootstrapService) {
        if (connectingLines == null) {
            return null;
        }
        Map<Long, List<RealTimeBus>> result = new LinkedHashMap<>(connectingLines.size());
        for (ConnectingLine line : connectingLines) {
            // Catching every exception per line lets one failing request not stop the remaining
            // lines.
            try {
                List<RealTimeBus> cars = requestCarRealTimeInfo(line, bootstrapService);
                if (cars != null) {
                    result.put(line.getStop_id(), cars);
                }
            } catch (Exception e) {
                Timber.e("// meet io error, fetch next busline ");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the line name as the line id and the attached station's name, or the current station
     * name when no station is attached, as the stop id. The identification token is built from the
     * device token, an empty phone number, the Running status and the current time.
     */
    private static List<RealTimeBus> requestRealTimeInfoByICT(long cityId, ConnectingLine line, HashMap<String, String> realTimeMap, BootstrapService bootstrapService) {
        String lineId = line.getName();
        String stopId = line.getStation() == null ? line.getCurrentStationName() : line.getStation().getName();

        // The time passed to the encryptor is taken in the fixed GMT+08:00 zone, not the device
        // zone.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        String phoneno = "";
        GalbevioEncrypt.PhoneStatus phoneStatus = GalbevioEncrypt.PhoneStatus.Running;
        // 加密
        GalbevioEncrypt encrypt = GalbevioEncrypt.getInstance();
        String identification = encrypt.encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, phoneStatus, phoneno, date);

        Timber.i("->ict " + line.getName() + " , cityId:" + cityId + " , stationName:" + stopId + ",direction:" + line.getDirection());
        GalbevioRealTimeResponse galbevioRealTimeResponse = bootstrapService.getGalbevioBusRealTime(cityId, lineId, stopId, line.getDirection(), identification);


        // A null info list becomes an empty list, so callers can tell "no real-time source" (null)
        // apart from "no vehicles" (empty).
        return galbevioRealTimeResponse.getInfo() == null ? new ArrayList<RealTimeBus>() : galbevioRealTimeResponse.getInfo();
    }

    /**
     * External line and stop ids come from the parsed real-time map. The direction is shifted
     * right by 3 to drop its low flag bits; for example direction 13 (binary 1101) is passed as 1.
     */
    private static List<RealTimeBus> requestRealTimeInfoByXXG(ConnectingLine line, HashMap<String, String> realTimeMap, BootstrapService bootstrapService) {
        String externalLineId = realTimeMap.get("lineId");
        String externalStopId = realTimeMap.get("stopId");

        Timber.i("->xxg " + line.getName() + " , external lineid:" + externalLineId + " , external stopId:" + externalStopId);
        XXGResponse xxgResponse = bootstrapService.xxg(line.getDirection() >> 3, externalLineId, line.getName(), externalStopId);

        // A null response or null car list both yield an empty list.
        return xxgResponse == null || xxgResponse.getCars() == null ? new ArrayList<RealTimeBus>() : xxgResponse.getCars();
    }

    private static List<RealTimeBus> requestRealTimeInfoBySHB(ConnectingLine line, HashMap<String, String> realTimeMap, BootstrapService bootstrapService) {
        // Forward unless the shifted direction is exactly 1: direction 12 gives 12>>3 = 1, so not
        // forward, while direction 4 gives 0, so forward.
        boolean forward = !(line.getDirection() >> 3 == 1);
        String externalLineId = realTimeMap.get("lineId");
        int externalStationIndex = line.getStation_index();

        Timber.i("->shb " + line.getName() + " , external lineid:" + externalLineId);
        SHBResponse shbResponse = bootstrapService.shb(forward, externalLineId, externalStationIndex);
        return shbResponse == null || shbResponse.getCars() == null ? new ArrayList<RealTimeBus>() : shbResponse.getCars();
    }

    /**
     * Keeps input order and drops Taizhou taxi entries and lines that fail hasRealTimeInfo; the
     * argument must be non-null.
     */
    public List<ConnectingLine> getCarsNeedRealTimeInfo(List<ConnectingLine> selectableLists) {
        List<ConnectingLine> connectingLineList = new ArrayList<>();
        for (int i = 0; i < selectableLists.size(); i++) {
            ConnectingLine selectedItem = selectableLists.get(i);
            if (!(selectedItem instanceof ConnectingLineTaizhouTaxi)) {
                if (hasRealTimeInfo(selectedItem)) {
                    connectingLineList.add(selectedItem);
                }
            }
        }
        return connectingLineList;
    }

    /**
     * Resolves through the application instance, so the static constants below need the
     * application created before this class is initialized.
     */
    protected static String getString(@StringRes int stringRes) {
        return BootstrapApplication.getInstance().getString(stringRes);
    }

    /**
     * These resource strings are compared against ConnectingLine bus types by isMetro and isBus,
     * and are read once at class initialization.
     */
    public static final String MERTRO = getString(R.string.metro);
    public static final String BUS = getString(R.string.bus);
    /**
     * Used as the map key of the single group that holds every taxi entry.
     */
    public static final String WANG_YUE_CHE = BootstrapApplication.getInstance().getResources().getString(R.string.wang_yue_che);
    public static final String GONG_JIAO_PU_XI = getString(R.string.gong_jiao_pu_xi);
    public static final String GONG_JIAO_PU_DONG = getString(R.string.gong_jiao_pu_dong);

    /**
     * Bit 2 (value 4) of the direction flags real-time support. Direction 12 (1100) gives 12 & 4 =
     * 4, so true for a bus line; direction 9 (1001) gives 0, so false.
     */
    public boolean hasRealTimeInfo(ConnectingLine line) {
        if (line == null) {
            return false;
        }
        // 公交方向的数值 = 方向(低3位决定是否序号) + (序号左移3位)
        int realtimeBit = 1<<2;
        return isBus(line) && (line.getDirection() & realtimeBit) > 0;
    }

    /**
     * Drops the whole taxi group in one step, since all taxi entries share the WANG_YUE_CHE key.
     */
    public static void removeTaxiLines(Map<String, SelectableList<ConnectingLine>> stationConnectingLinesMap) {
        stationConnectingLinesMap.remove(WANG_YUE_CHE);
    }
    /**
     * Does nothing unless the taxi setting is on. Each entry it adds has id -1 and an empty
     * station and goes into the WANG_YUE_CHE group, with the config-gated entry added first. The
     * city-specific entry is added only when no taxi group exists yet. If the group already
     * exists, for example from the first entry, the method returns there and also skips the last
     * entry.
     */
    public static void addTaxiLines(Map<String, SelectableList<ConnectingLine>> stationConnectingLinesMap) {
        boolean taxiEnable = GalbevioSettings.isTaxiEnable();
        boolean callTaxiEnable = ICityConfigManager.getInstance().isCallTaxiAvailable();
        boolean taxiEnable_diDi = ICityConfigManager.getInstance().isTaxiAvailable();

        if (taxiEnable) {
            if (taxiEnable_diDi) {
                String taxiName = BootstrapApplication.getInstance().getResources().getString(R.string.didi);
                ConnectingLineDiDiTaxi taxiLine = new ConnectingLineDiDiTaxi();
                taxiLine.setId(-1L);
                taxiLine.setName(taxiName);
                GalbevioBusStation station = new GalbevioBusStation();
                taxiLine.setStation(station);
                SelectableList<ConnectingLine> selectableList;
                if (stationConnectingLinesMap.get(WANG_YUE_CHE) == null) {
                    selectableList = new SelectableList<>();
                    stationConnectingLinesMap.put(WANG_YUE_CHE, selectableList);
                } else {
                    selectableList = stationConnectingLinesMap.get(WANG_YUE_CHE);
                }
                selectableList.add(taxiLine);
            }

            if (callTaxiEnable) {
                String tai_zhou_shi = BootstrapApplication.getInstance().getResources().getString(R.string.tai_zhou_shi);
                GalbevioCity currentCity = GalbevioCityManager.getCurrentCity();
                if (currentCity != null && tai_zhou_shi.equals(currentCity.getName())) {
                    // Returning here ends the whole method, so the block after this branch does
                    // not run either.
                    if(stationConnectingLinesMap.containsKey(WANG_YUE_CHE)){
                        return;
                    }
                    ConnectingLineTaizhouTaxi taxiLine = new ConnectingLineTaizhouTaxi();
                    taxiLine.setId(-1L);
                    taxiLine.setName(WANG_YUE_CHE);
                    GalbevioBusStation station = new GalbevioBusStation();
                    taxiLine.setStation(station);
                    // This branch builds a fresh list, so its entry is the only member of the taxi
                    // group.
                    SelectableList<ConnectingLine> selectableList = new SelectableList<>();
                    selectableList.add(taxiLine);
                    stationConnectingLinesMap.put(WANG_YUE_CHE, selectableList);
                }
            }
            // A local constant true, so this block runs whenever the taxi setting is on and the
            // early return above was not taken.
            boolean shenzhou_taxi_enable = true;
            if (shenzhou_taxi_enable) {
                String taxiName = BootstrapApplication.getInstance().getResources().getString(R.string.shenzhou_zhuanche);
                ConnectingLineShenZhouTaxi taxiLine = new ConnectingLineShenZhouTaxi();
                taxiLine.setId(-1L);
                taxiLine.setName(taxiName);
                GalbevioBusStation station = new GalbevioBusStation();
                taxiLine.setStation(station);
                SelectableList<ConnectingLine> selectableList;
                if (stationConnectingLinesMap.get(WANG_YUE_CHE) == null) {
                    selectableList = new SelectableList<>();
                    stationConnectingLinesMap.put(WANG_YUE_CHE, selectableList);
                } else {
                    selectableList = stationConnectingLinesMap.get(WANG_YUE_CHE);
                }
                selectableList.add(taxiLine);
            }
        }
    }

    @WorkerThread
    public Map<String, SelectableList<ConnectingLine>> processLine(List<GalbevioBusStation> galbevioBusStations) {
        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        Map<String, SelectableList<ConnectingLine>> stationConnectingLinesMap = new LinkedHashMap<>();

        // 打车插入处理
        addTaxiLines(stationConnectingLinesMap);


        if (galbevioBusStations != null && !galbevioBusStations.isEmpty()){
            for (GalbevioBusStation station : galbevioBusStations) {
                // Lines are grouped by line name, so a line serving several nearby stations ends
                // up as one list with one entry per station.
                SelectableList<ConnectingLine> tmpLines = new SelectableList<>(station.getConnecting_lines());


                // 单条Line按照站点的数量依次添加
                if (tmpLines != null) {
                    for (ConnectingLine line : tmpLines) {
                        // 将station的信息冗余至line中
                        line.setStation(station);
                        line.setCurrentStationName(station.getName());
                        // The map key is the line name, so same-named lines from different
                        // stations share one list.
                        String stationName = line.getName();
                        SelectableList<ConnectingLine> selectableList;
                        if (stationConnectingLinesMap.get(stationName) == null) {
                            selectableList = new SelectableList<>();
                            stationConnectingLinesMap.put(stationName, selectableList);
                        } else {
                            selectableList = stationConnectingLinesMap.get(stationName);
                        }
                        selectableList.add(line);
                    }
                }
            }

            // Filtering first keeps removed groups out of the distance and sorting work.
            filterLines(stationConnectingLinesMap);

            // Distances are set before sortLineMap runs, which compares the lines.
            calculateDistance(stationConnectingLinesMap);

            sortLineMap(stationConnectingLinesMap);

            // 超过四条线路的情况下, 其余的隐藏掉
            ArrayList<SelectableList<ConnectingLine>> arrLists = new ArrayList<>(stationConnectingLinesMap.values());
            for (int i = 0; i < arrLists.size(); i++) {
                SelectableList<ConnectingLine> connectingLines = arrLists.get(i);
                // A list longer than four is replaced by its first four entries, which are the
                // best-ranked after sorting. It is stored under its first line's name, which is
                // the group key, so the map keeps its position. The taxi group holds at most three
                // entries and is never trimmed.
                if (!connectingLines.isEmpty() && connectingLines.size() > 4) {
                    SelectableList<ConnectingLine> subLists = new SelectableList<>(connectingLines.subList(0, 4));
                    stationConnectingLinesMap.put(subLists.get(0).getName(), subLists);
                }
            }

            Iterator<SelectableList<ConnectingLine>> itr = stationConnectingLinesMap.values().iterator();

            // Config labels decide how the first and second real-time bus of each line are
            // displayed.
            String label1 = ICityConfigManager.getInstance().getHomepageRealtimeLabelStyle();
            String label2 = ICityConfigManager.getInstance().getHomepageRealtime2ndLabelStyle();
            while (itr.hasNext()) {
                SelectableList<ConnectingLine> lines = itr.next();
                for (ConnectingLine line : lines) {
                    // 格式化时间字符串
                    line.formatAllTimeString();
                    line.setRunning();
                    // display 计算
                    if (line.getRealTimeBuses()!=null && !line.getRealTimeBuses().isEmpty()) {
                        RealTimeBus realTimeBus0 = line.getRealTimeBuses().get(0);
                        realTimeBus0.setDisplay(realTimeBus0.calculateDisplay(label1));

                        if (line.getRealTimeBuses().size() >= 2) {
                            RealTimeBus realTimeBus1 = line.getRealTimeBuses().get(1);
                            realTimeBus1.setDisplay(realTimeBus1.calculateDisplay(label2));
                        }
                    }
                }
            }

        }
        return stationConnectingLinesMap;
    }

    /**
     * Each group is judged by its first line's type, and the whole group is removed if that type
     * is disabled. Keys are collected first and removed afterwards, so the key set is not changed
     * while it is iterated. Empty groups are kept.
     */
    public void filterLines(Map<String, SelectableList<ConnectingLine>> stationConnectingLinesMap) {
        if (stationConnectingLinesMap == null ) {
            return;
        }

        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        Iterator<String> keyItr = stationConnectingLinesMap.keySet().iterator();
        List<String> keysToBeRemoved = new ArrayList<>();

        while (keyItr.hasNext()) {
            String key = keyItr.next();
            SelectableList<ConnectingLine> lines = stationConnectingLinesMap.get(key);
            boolean remove = false;
            if (!GalbevioUtils.isEmpty(lines)) {
                ConnectingLine connectingLine = lines.get(0);
                if (!isBusEnable && isBus(connectingLine)) {
                    // 公交不可用
                    remove = true;
                } else if (!isMetroEnable && isMetro(connectingLine)) {
                    remove = true;
                }
            }
            if (remove) {
                keysToBeRemoved.add(key);
            }
        }

        for (String key : keysToBeRemoved) {
            stationConnectingLinesMap.remove(key);
        }
    }

    /**
     * Converts each bus's coordinates in place with the map SDK converter, from GPS when inWenling
     * is true and from COMMON otherwise. Buses missing latitude or longitude are skipped
     * unchanged, and the same list is returned.
     */
    private static List<RealTimeBus> transferAxesOfTaiZhouCars(List<RealTimeBus> realTimeBuses, boolean inWenling) {
        if (realTimeBuses == null) {
            return realTimeBuses;
        }

        CoordinateConverter converter = new CoordinateConverter();
        for (RealTimeBus realTimeBus : realTimeBuses) {
            if (realTimeBus.getLatitude() == null || realTimeBus.getLongitude() == null) {
                Timber.e("invalid station. skip it");
                continue;
            }
            if (inWenling) {
                converter.from(CoordinateConverter.CoordType.GPS);
            } else {
                converter.from(CoordinateConverter.CoordType.COMMON);
            }
            LatLng sourceLatLng = new LatLng(realTimeBus.getLatitude(), realTimeBus.getLongitude());
            converter.coord(sourceLatLng);
            LatLng desLatLng = converter.convert();
            realTimeBus.setLatitude(desLatLng.latitude);
            realTimeBus.setLongitude(desLatLng.longitude);
        }
        return realTimeBuses;
    }

    /**
     * True only when the id is strictly longer than the prefix and starts with it; with prefix
     * "33", "3301" is true and "33" is false.
     */
    private static boolean isStopInWenling(String station, String wenling_stop_id_prefix) {
        return station.length() > wenling_stop_id_prefix.length() && station.substring(0, wenling_stop_id_prefix.length()).equals(wenling_stop_id_prefix);
    }

    public boolean isMetro(ConnectingLine line) {
        return isMetro(line.getBus_type());
    }

    public boolean isMetro(String line_Type){
        return MERTRO.equals(line_Type);
    }

    public boolean isBus(ConnectingLine line) {
        return isBus(line.getBus_type());
    }

    /**
     * Any of three resource labels counts as a bus; a null type matches none and gives false.
     */
    public boolean isBus(String line_Type) {
        return BUS.equals(line_Type) || GONG_JIAO_PU_XI.equals(line_Type) || GONG_JIAO_PU_DONG.equals(line_Type);
    }

    /**
     * For each line whose station has an alternate location for the line's stop id, stores the
     * distance from HomePageActivity.lastLocation to that point. Location index 0 is used as
     * latitude and index 1 as longitude. Lines without such station info keep whatever distance
     * they had.
     */
    private static void calculateDistance(Map<String, SelectableList<ConnectingLine>> stationConnectingLinesMap) {
        if(stationConnectingLinesMap == null) {
            return;
        }

        Iterator<SelectableList<ConnectingLine>> iterator = stationConnectingLinesMap.values().iterator();
        while(iterator.hasNext()) {
            SelectableList<ConnectingLine> items = iterator.next();
            for (ConnectingLine line : items) {
                GalbevioBusStation.AltInfoStation stationInfo = line.getStation() == null ? null : GalbevioBusStation.getAltLocationByStopId(line.getStation(), line.getStop_id());
                if (stationInfo == null) {
                    continue;
                }

                Point start = CoordUtil.ll2point(HomePageActivity.lastLocation);
                LatLng stationPosition = new LatLng(stationInfo.getLocation()[0], stationInfo.getLocation()[1]);
                Point end = CoordUtil.ll2point(stationPosition);
                double distance = CoordUtil.getDistance(start, end);
                line.setDistanceToCenter(distance);
            }
        }

    }

    /**
     * Favourite flags are set first and then each group is sorted in place. The group heads are
     * sorted next, and the map is rebuilt in head order. keyTmpMap leads from a head's unique key
     * back to its group key. Every group must be non-empty, since get(0) is read. The map is
     * cleared and refilled so the caller's reference sees the new order.
     */
    private static void sortLineMap(Map<String, SelectableList<ConnectingLine>> stationLineMap) {
        if (stationLineMap != null && !stationLineMap.isEmpty()) {
            Map<String, SelectableList<ConnectingLine>> stationLineMapOrdered = new LinkedHashMap<>();

            for (SelectableList<ConnectingLine> items : stationLineMap.values()) {
                for (ConnectingLine line : items) {
                    boolean theLineCollected = FavouriteManager.getInstance().isTheLineCollected(line);
                    line.setFavourite(theLineCollected);
                }
            }


            ArrayList<ConnectingLine> tmp = new ArrayList<>();
            Map<String, String> keyTmpMap = new HashMap<>();
            for (Map.Entry<String, SelectableList<ConnectingLine>> stringSelectableListEntry : stationLineMap.entrySet()) {
                String oldKey = stringSelectableListEntry.getKey();
                SelectableList<ConnectingLine> connectingLines = stringSelectableListEntry.getValue();
                sortArrayLine(connectingLines);
                ConnectingLine connectingLine = connectingLines.get(0);
                keyTmpMap.put(connectingLine.getUniqueKey(), oldKey);
                tmp.add(connectingLine);
            }

            sortArrayLine(tmp);

            for (ConnectingLine oldLine : tmp) {
                String oldKey = keyTmpMap.get(oldLine.getUniqueKey());
                stationLineMapOrdered.put(oldKey, stationLineMap.get(oldKey));
            }

            stationLineMap.clear();
            stationLineMap.putAll(stationLineMapOrdered);
        }
    }



    /**
     * Natural order of ConnectingLine; SelectableList groups are passed here directly.
     */
    public static void sortArrayLine(ArrayList<ConnectingLine> connectingLines) {
        Collections.sort(connectingLines);
    }

    /**
     * Returns false at once for null or empty inputs. Otherwise it indexes stations onto steps,
     * which the per-car methods need, and for Taizhou converts the line's bus coordinates. Each
     * car is then handled by its data: cars with no time, stop distance, distance or location are
     * removed. Cars with all three of time, stop distance and distance use the route walk, while
     * the rest with a location use calculateCarRealTimeByLocation. The result is the AND of the
     * per-car results, and the list is sorted at the end. curCity must be non-null.
     */
    public static boolean calculateCarRealTimeInfo(List<RealTimeBus> busList, BusLineInfo busLineInfo, ConnectingLine currentLine, GalbevioCity curCity) {
        Timber.e("calculateCarRealTimeInfo start");
        boolean isAllOK = false;
        if (busList == null || busList.isEmpty() || busLineInfo == null || currentLine == null) {
            return isAllOK;
        } else {
            isAllOK = true;
        }

        // 首先索引化所有的station信息
        indexStationWithRouteList(busLineInfo);

        String tai_zhou_shi = BootstrapApplication.getInstance().getResources().getString(R.string.tai_zhou_shi);
        if (tai_zhou_shi.equals(curCity.getName())) {
            String wenling_stop_id_prefix = BootstrapApplication.getInstance().getString(R.string.wenling_stop_id_prefix);
            // Conversion acts on the line's own real-time list, and the stop id prefix decides
            // between GPS and COMMON input.
            transferAxesOfTaiZhouCars(currentLine.getRealTimeBuses(), isStopInWenling(String.valueOf(currentLine.getStop_id()), wenling_stop_id_prefix));
        }

        Iterator<RealTimeBus> iterator = busList.iterator();
        while (iterator.hasNext()) {
            RealTimeBus car = iterator.next();
            if (!car.hasTime() && ! car.hasStopDistance() && !car.hasDistance() && !car.hasLocation()) {
                // Removing through the iterator avoids a concurrent modification while walking the
                // list.
                iterator.remove();
                continue;
            } else if (car.hasTime() && car.hasStopDistance() && car.hasDistance()) {
                isAllOK &= calculateCarRealTimeInfo(car, busLineInfo, currentLine);
            } else if (car.hasLocation()) {
                // The location path gets the line's own BusLineInfo rather than the busLineInfo
                // argument.
                isAllOK &= CarManager.getInstance().calculateCarRealTimeByLocation(currentLine, currentLine.getBusLineInfo(), car);
            }
        }
        Collections.sort(busList);
        Timber.e("calculateCarRealTimeInfo end");
        return isAllOK;
    }

    /**
     * Places the car on the route by walking step points back from the destination stop until the
     * summed length reaches the car's distance. For example, with destination index 10 and stopdis
     * 3, the previous stop is 7 and the next stop is 8. The walk then uses the step indexes of
     * stations 9, 6 and 7 of the 0-based list, taking one off the 1-based indexes.
     */
    public static boolean calculateCarRealTimeInfo(RealTimeBus car, BusLineInfo busLineInfo, ConnectingLine currentLine) {

        Timber.e("===========================calculateCarRealTimeInfo===========================");
        Timber.e(car.toString());

        // Clearing first means that an early return below leaves no stale location from a previous
        // pass.
        car.getRealTimeInfo().clear();


        int destIndex = currentLine.getStation_index();

        // setStopDistnace
        if (!TextUtils.isEmpty(car.getStopdis())) {
            // Stop indexes are 1-based. Integer.valueOf throws NumberFormatException if stopdis is
            // not a plain integer.
            car.getRealTimeInfo().setPreStopIndex(destIndex - Integer.valueOf(car.getStopdis()));
            car.getRealTimeInfo().setNextStopIndex(car.getRealTimeInfo().getPreStopIndex() + 1);
        }

        List<BusLineInfo.Step> busLineInfoSteps = busLineInfo.getStep_list();
        // A walk needs the car distance and at least two steps to form a segment.
        if (car.getDistance() == null || busLineInfoSteps == null || busLineInfoSteps.size() <= 1) {
            return false;
        }



        // destIndex is 1-based and the station list 0-based; Math.max keeps index 0 for destIndex
        // 0.
        BusLineInfo.Station destStation = busLineInfo.getStation_list().get(Math.max(0, destIndex - 1));

        // The reported distance is truncated to whole units; a non-numeric string makes
        // parseDouble throw.
        int distanceToDestStationMeters = (int) Double.parseDouble(car.getDistance());
        // 目标站的索引值，以step中的位置为参考
        int stepIndexOfEndStation = destStation.stepIndex;

        // preStopIndex是"到某站的前一个站"， 但是就step来说，如果刚刚到站的话，应该是Station2索引的位置
        int stepIndexOfStartStation = busLineInfo.getStation_list().get(Math.max(0, car.getRealTimeInfo().getPreStopIndex() - 1)).stepIndex;

        int stepIndexOfNextStaiton =  busLineInfo.getStation_list().get(Math.max(0, car.getRealTimeInfo().getNextStopIndex() - 1)).stepIndex;

        // 如果当前站点是第一站的,那么前一站为第一站
        if (stepIndexOfStartStation < 0) {
            stepIndexOfStartStation = 0;
        }


        // Both sums are ints, so each += truncates: segments of 120.7 and 80.6 give 120, then
        // (int)(120 + 80.6) = 200.
        int distanceBetweenStations = 0;
        int distanceFromPreStationToCurrent = 0;
        int indexPointer = stepIndexOfEndStation;

        // 计算下一站到目标站的距离
        while (indexPointer > stepIndexOfNextStaiton) {
            double distance = getDistanceOflatlngs(busLineInfoSteps.get(indexPointer - 1).latitude, busLineInfoSteps.get(indexPointer - 1).longitude, busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude);
            distanceBetweenStations += distance;
            indexPointer--;
        }


        // 计算当前时刻车到下一站的距离
        for (;indexPointer > 0 && indexPointer >= stepIndexOfStartStation; indexPointer--) {

            double distance = getDistanceOflatlngs(busLineInfoSteps.get(indexPointer - 1).latitude, busLineInfoSteps.get(indexPointer - 1).longitude, busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude);
            distanceFromPreStationToCurrent += distance;
            int distanceToCurrentPosition = distanceBetweenStations+distanceFromPreStationToCurrent;
            if (distanceToCurrentPosition == distanceToDestStationMeters) {
                car.getRealTimeInfo().setLocation(new Location(busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude));
                return true;
            } else if (distanceToCurrentPosition  > distanceToDestStationMeters) {
                break;
            }
        }

        // With no step after the pointer there is nothing to compare, so the pointer's own point
        // is used.
        if (indexPointer + 1 > busLineInfoSteps.size() - 1) {
            car.getRealTimeInfo().setLocation(new Location(busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude));
            return true;
        }

        // Picks whichever of steps p and p+1 has a straight-line distance to the destination
        // closer to the reported one. For reported 500, step p at 530 (off by 30) beats p+1 at 460
        // (off by 40). A tie goes to p+1.
        double lastStepToDestStation = Math.abs(getDistanceOflatlngs(busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude, destStation.latitude, destStation.longitude) - distanceToDestStationMeters);
        double nextStepToDestStation = Math.abs(getDistanceOflatlngs(busLineInfoSteps.get(indexPointer + 1).latitude, busLineInfoSteps.get(indexPointer + 1).longitude, destStation.latitude, destStation.longitude) - distanceToDestStationMeters);

        if (lastStepToDestStation < nextStepToDestStation) {
            car.getRealTimeInfo().setLocation(new Location(busLineInfoSteps.get(indexPointer).latitude, busLineInfoSteps.get(indexPointer).longitude));
        } else {
            car.getRealTimeInfo().setLocation(new Location(busLineInfoSteps.get(indexPointer+1).latitude, busLineInfoSteps.get(indexPointer+1).longitude));
        }

        return true;
    }

    /**
     * Each station's search starts at the previous station's step, so step indexes never decrease
     * along the station list, though neighbours may share a step. It returns false and leaves
     * stepIndex untouched when the info or either list is empty.
     */
    public static boolean indexStationWithRouteList(BusLineInfo busLineInfo) {
        boolean indexStationWithRoute = false;
        if (busLineInfo == null || GalbevioUtils.isEmpty(busLineInfo.getStep_list()) || GalbevioUtils.isEmpty(busLineInfo.getStation_list()) ) {
            return indexStationWithRoute;
        }
        int lastIndex = -1;
        for (int i = 0; i < busLineInfo.getStation_list().size(); i++) {
            BusLineInfo.Station station = busLineInfo.getStation_list().get(i);
            lastIndex = getStepIndexNearLocation(busLineInfo.getStep_list(), new LatLng(station.latitude, station.longitude), lastIndex, busLineInfo.getStep_list().size());
            station.stepIndex = lastIndex;
        }

        indexStationWithRoute = true;
        return indexStationWithRoute;
    }

    /**
     * Always returns null whatever the arguments.
     */
    public static LatLng getRealTimeCarPosition(RealTimeBus realTimeBus, BusLineInfo busLineInfo, ConnectingLine connectingLine) {
        return null;
    }


    /**
     * Searches [startIndex, min(size, searchEndIndex)). An exact coordinate match wins first.
     * Otherwise the nearest point in the range is chosen, and on a tie the earlier index is kept.
     * An empty range returns startIndex.
     * steps must not be empty.
     */
    private static int getStepIndexNearLocation(List<? extends Locationable> steps, LatLng location, int startIndex, int searchEndIndex) {
        // A negative start is raised to 0, so the -1 seed from indexStationWithRouteList searches
        // from the first step.
        if (startIndex < 0) {
            startIndex = 0;
        }
        searchEndIndex = Math.min(steps.size(), searchEndIndex);
        for (int i = startIndex; i < searchEndIndex; i++) {
            Locationable step = steps.get(i);
            // Exact double equality; nearby but unequal points fall through to the
            // nearest-distance pass.
            if (step.getLatitude() == location.latitude && step.getLongitude() == location.longitude) {
                return i;
            }
        }

        // The minimum is seeded with steps.get(startIndex), so startIndex must be below
        // steps.size() or this throws.
        double minDist = getDistanceOflatlngs(location.latitude, location.longitude, steps.get(startIndex).getLatitude(), steps.get(startIndex).getLongitude());
        int nearstStepIndex = startIndex;
        for (int i = startIndex; i < searchEndIndex; i++) {
            Locationable step = steps.get(i);
            double dist = getDistanceOflatlngs(location.latitude, location.longitude, step.getLatitude(), step.getLongitude());
            if (dist < minDist) {
                minDist = dist;
                nearstStepIndex = i;
            }
        }

        if (GalbevioSettings.isDebug()) {
        }

        return nearstStepIndex;

    }


    /**
     * Straight-line distance between two lat/lng pairs, found by projecting both with
     * CoordUtil.ll2point and measuring between the points.
     */
    private static double getDistanceOflatlngs(double lat1, double lng1, double lat2, double lng2) {
        LatLng latLng1 = new LatLng(lat1, lng1);
        LatLng latLng2 = new LatLng(lat2, lng2);
        return CoordUtil.getDistance(CoordUtil.ll2point(latLng1), CoordUtil.ll2point(latLng2));
    }

    /**
     * Copies each non-empty raw field into the car's RealTimeInfo, and the terminal into the
     * plate; empty fields leave their targets as they were.
     */
    public static void unionRealTimeCar(RealTimeBus realTimeBus) {

        if (!TextUtils.isEmpty(realTimeBus.getTerminal())) {
            realTimeBus.setPlate(realTimeBus.getTerminal());
        }

        if (!TextUtils.isEmpty(realTimeBus.getStopdis())) {
            realTimeBus.getRealTimeInfo().setStopdis(realTimeBus.getStopdis());
        }

        if (!TextUtils.isEmpty(realTimeBus.getDistance())) {
            realTimeBus.getRealTimeInfo().setDistance(realTimeBus.getDistance());
        }

        if (!TextUtils.isEmpty(realTimeBus.getTime())) {
            realTimeBus.getRealTimeInfo().setTime(realTimeBus.getTime());
        }

    }

    private static final boolean DEBUG = false ;
    /**
     * Inserts ':' before the last two characters of a 3- or 4-character string that has none:
     * "930" gives "9:30" and "1745" gives "17:45". Null, "9:30" and "12345" are returned
     * unchanged.
     */
    public static String formatTimeString(String timeString) {
        if (timeString != null && !timeString.contains(TIME_SPLIT) && (timeString.length() == 3 || timeString.length() == 4)) {
            return timeString.substring(0, timeString.length() - 2) + TIME_SPLIT + timeString.substring(timeString.length() - 2);
        }
        return timeString;
    }

    /**
     * Fills in the distance, stop distance and time only where the car lacks them. It returns
     * false, changing nothing, unless the line, its real-time buses and its BusLineInfo are all
     * non-null.
     */
    public boolean calculateCarRealTimeByLocation(ConnectingLine currentLine, BusLineInfo busLineInfo, RealTimeBus realTimeBus) {
        boolean isSuccess = false;
        Timber.e("======calculateCarRealTimeByLocation======" + currentLine.getName());
        if (currentLine != null && currentLine.getRealTimeBuses() != null && currentLine.getBusLineInfo() != null) {
            isSuccess = true;
            // 首先索引化站点信息
            indexStationWithRouteList(busLineInfo);

            // Converts the 1-based station index to a 0-based list index.
            int currentIndex = currentLine.getStation_index() - 1;

            double distance = 0;
            //如果从数据服务器能取到实时信息，则不需要本地算法再去算缺失的值
            if(realTimeBus.hasDistance() && ValidationUtils.isDouble(realTimeBus.getDistance())) {
                distance = Double.parseDouble(realTimeBus.getDistance());
            } else {
                // 将站点索引限制在站点列表范围内
                List<BusLineInfo.Step> routeList = busLineInfo.getStep_list();
                currentIndex = Math.max(0, currentIndex);
                // With an empty station list this leaves -1, so no destination station is found
                // and the route's last step becomes the end.
                currentIndex = Math.min(currentIndex, busLineInfo.getStation_list().size()-1);
                BusLineInfo.Station destStation = null;
                if (currentIndex >= 0 && currentIndex < busLineInfo.getStation_list().size()) {
                    destStation = busLineInfo.getStation_list().get(currentIndex);

                }

                int stepEndIndex = destStation == null ? routeList.size() - 1 : destStation.stepIndex;
                // The car is snapped to its nearest step before the destination step. Segments
                // from there to the destination are summed: nearest step 3 and end step 6 add
                // segments 3-4, 4-5 and 5-6, and the result is stored truncated to an int.
                int stepStartIndex = getStepIndexNearLocation(busLineInfo.getStep_list(), new LatLng(realTimeBus.getLatitude(), realTimeBus.getLongitude()), 0, stepEndIndex);
                // 获取 坐标在步行上的索引
                if (stepStartIndex < stepEndIndex) {
                    for (int j = stepStartIndex + 1; j <= stepEndIndex; j++) {
                        double distanceOflatlngs = getDistanceOflatlngs(routeList.get(j - 1).latitude, routeList.get(j - 1).longitude, routeList.get(j).latitude, routeList.get(j).longitude);
                        distance += distanceOflatlngs;
                    }
                }
                realTimeBus.setDistance(String.valueOf((int) distance));
            }

            //如果从数据服务器能取到实时信息，则不需要本地算法再去算缺失的值
            if(!realTimeBus.hasStopDistance()) {
                if (ValidationUtils.isInteger(realTimeBus.getStopdis()) && busLineInfo.getStation_list() != null && !busLineInfo.getStation_list().isEmpty()) {
                    int realTimeCarStopDistance;
                    // Counts stations between the car and the target. With currentIndex 8 and the
                    // car nearest station 5, the stop distance is 3.
                    int realTimeCarIndex = getStepIndexNearLocation(busLineInfo.getStation_list(),
                                new LatLng(realTimeBus.getLatitude(), realTimeBus.getLongitude()), 0, currentIndex);
                    realTimeCarStopDistance = currentIndex - realTimeCarIndex;
                    realTimeBus.setStopdis(String.valueOf(realTimeCarStopDistance));
                }
            }


            //如果从数据服务器能取到实时信息，则不需要本地算法再去算缺失的值
            if (!realTimeBus.hasTime()) {
                // 估算时间，估算策略如下：
                // 假设公交车以N(N等于车速的可选值)做匀速直线运动，直到到达前一个站点的位置
                // 根据当前时间公交车与当前站的距离，来计算公交车行驶的总时间
                if (realTimeBus.getVelocity() > 0) {
                    // Called without a previous time, so only the speed-deviation rules of
                    // calculateTime apply, and only when the velocity is positive.
                    int time = CarManager.calculateTime(null, realTimeBus.getVelocity(), distance);

                    realTimeBus.setTime(String.valueOf(time));
                }

            }
        }
        return isSuccess;
    }

    /**
     * Works on stations rather than route steps. It takes the car's nearest station among the
     * first station_index + 1 and sets values only when that station lies before the 1-based
     * station index. Example: station index 6 and nearest station 2 give stop distance 4 and sum
     * segments 2-3, 3-4 and 4-5.
     */
    public void calculateCarRealTimeInfoInWenLing(ConnectingLine currentLine, BusLineInfo busLineInfo, RealTimeBus realTimeBus) {
        if (currentLine == null || realTimeBus == null || busLineInfo == null) {
            return;
        }

        int realTimeCarIndex = getStepIndexNearLocation(busLineInfo.getStation_list(), new LatLng(realTimeBus.getLatitude(), realTimeBus.getLongitude()), 0, currentLine.getStation_index() + 1);
        int realTimeCarStopDistance = currentLine.getStation_index() - realTimeCarIndex;
        if (realTimeCarStopDistance > 0) {
            realTimeBus.setStopdis(String.valueOf(realTimeCarStopDistance));

            List<BusLineInfo.Station> stationList = busLineInfo.getStation_list();
            double distance = 0;
            for (int i = realTimeCarIndex + 1; i < currentLine.getStation_index(); i++) {
                distance += getDistanceOflatlngs(stationList.get(i - 1).latitude, stationList.get(i - 1).longitude, stationList.get(i).latitude, stationList.get(i).longitude);
            }

            realTimeBus.setDistance(String.valueOf((int) distance));

            if (realTimeBus.getVelocity() > 0) {
                int time = CarManager.calculateTime(null, realTimeBus.getVelocity(), distance);
                realTimeBus.setTime(String.valueOf(time));
            }
        }
    }

    /**
     * Reference speed is 6. With no previous time, speeds within 30% of it (4.2 to 7.8) use
     * distance/velocity. Faster speeds use 4.2 and slower ones 7.8: for distance 840, speed 5
     * gives 168, speed 10 gives 200 and speed 2 gives 107. With a previous time, the uniform
     * estimate is kept up to 1.3 times that time and capped there; previous 100 with estimate 150
     * gives 130.
     */
    public static int calculateTime(@Nullable Integer previousTime, double velocity, double distance) {
        int time;
        double realVelocity = 6;
        if (previousTime == null) {
            if ((Math.abs(velocity - realVelocity) / realVelocity) < 0.3) {
                // 预计的速度在卫星数据的速度的30%内
                time = (int) (distance / velocity);
            } else if (velocity > realVelocity) {
                // 偏差很大，我们取预计速度的70%
                time = (int) (distance / (0.7 * realVelocity));
            } else {
                // 偏差很大，我们取预计速度的130%
                time = (int) (distance / (1.3 * realVelocity));
            }
        } else if ((distance / velocity) <= previousTime) {
            // 假设匀速算出来的时间，并没有达到真实的时间，那么，我们就认为这个算出来的时间是正确的
            time = (int) (distance / velocity);
        } else if (distance / velocity <= previousTime * 1.3) {
            time = (int) (distance / velocity);
        } else {
            time = (int) (previousTime * 1.3);
        }

        return time;

    }

    /**
     * clickedLine must be non-null, since its key is read first. The line travels as the
     * FETCH_ONE_LINE_TAG extra, and the key is marked sent only after sendBroadcast returns.
     */
    public void sendFetchLineBroadcast(ConnectingLine clickedLine) {
        if (isLineNeedToSendBroadcast(clickedLine)) {
            Timber.d("sendFetchLineBroadcast " + (clickedLine == null ? "null" : clickedLine.getName()));
            Intent intent = new Intent("com.galbevio.icity.fetch_one_line_action");
            intent.putExtra("FETCH_ONE_LINE_TAG", clickedLine);
            BootstrapApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            lineBroadcastSentMap.put(clickedLine.getUniqueKey(), true);
        }
    }

    public boolean isLineNeedToSendBroadcast(ConnectingLine clickedLine) {
        Boolean sendLine = lineBroadcastSentMap.get(clickedLine.getUniqueKey());
        // A missing or false entry means the broadcast is still due.
        boolean isLineNeedToSendBroadcast = !(sendLine == null ? false : sendLine);
        return isLineNeedToSendBroadcast;
    }

    @NonNull
    public LoadingStatus getRealTimeLoadStatus(ConnectingLine line) {
        if (line == null) {
            return null;
        }

        String uniqueKey = line.getUniqueKey();
        LoadingStatus loadingStatus = mLineLoadStatus.get(uniqueKey);
        if (loadingStatus == null) {
            return LoadingStatus.NOT_START;
        }
        return loadingStatus;

    }

    /**
     * Null arguments are ignored; a later status replaces the earlier one for the same key.
     */
    public void setRealTimeLoadStatus(ConnectingLine line, LoadingStatus loadingStatus) {
        if (line == null || loadingStatus == null) {
            return;
        }
        String uniqueKey = line.getUniqueKey();
        mLineLoadStatus.put(uniqueKey, loadingStatus);
    }

    /**
     * Empties the load states, cached lines and sent-broadcast marks, so fetch broadcasts can fire
     * again for every line.
     */
    public void clearCache() {
        if (mLineLoadStatus!=null) {
            mLineLoadStatus.clear();
        }
        if (connectingLineHashMap!=null) {
            connectingLineHashMap.clear();
        }
        if (lineBroadcastSentMap!=null) {
            lineBroadcastSentMap.clear();
        }

    }

    /**
     * Cuts at the first '(' when the first ')' comes after it: "Central (North)" gives "Central "
     * with its space kept, while "A)B(" is unchanged.
     */
    public static String formatStationName(String stationName) {

        if (stationName != null) {
            int indexLeftQuote = stationName.indexOf("(");
            if (indexLeftQuote >= 0) {
                int indexRightQuote = stationName.indexOf(")");
                if (indexRightQuote >= 0 && indexLeftQuote < indexRightQuote) {
                    stationName = stationName.substring(0, indexLeftQuote);
                }
            }
        }


        return stationName;
    }


    /**
     * Keyed by unique line key; holds the last line object passed to cacheRealTimeBuses for that
     * key.
     */
    HashMap<String, ConnectingLine> connectingLineHashMap = new HashMap<>();
    public void cacheRealTimeBuses(ConnectingLine clickedLine) {
        if (clickedLine != null) {
            this.connectingLineHashMap.put(clickedLine.getUniqueKey(), clickedLine);
        }
    }

    /**
     * Falls back to origin when nothing is cached or the cached line has no real-time buses;
     * origin must be non-null.
     */
    public ConnectingLine getCachedRealTimeBuses(ConnectingLine origin) {
        ConnectingLine cached = connectingLineHashMap.get(origin.getUniqueKey());
        if (cached == null || GalbevioUtils.isEmpty(cached.getRealTimeBuses())) {
            cached = origin;
        }
        return cached;
    }

}
