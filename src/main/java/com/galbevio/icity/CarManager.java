/*
 * Groups the lines serving nearby stations by line name, drops bus or metro groups that the
 * settings turn off, computes distances, sorts the groups and trims each to four lines. It also
 * fetches real-time bus data through one of three remote interfaces, chosen by the line's bus
 * type, and places each bus on the route's step coordinates to derive distance, stops remaining
 * and a time estimate. Per-line loading status, cached lines and a static record of sent fetch
 * broadcasts are all keyed by the line's unique key, and clearCache empties all three.
 * indexStationWithRouteList must fill each station's stepIndex before any step-based placement
 * reads it.
 */
package com.galbevio.icity;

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
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.BusLineInfo.Station;
import com.galbevio.icity.entity.BusLineInfo.Step;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.Locationable;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.SHBResponse;
import com.galbevio.icity.entity.XXGResponse;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;
import com.galbevio.icity.entity.ZeonixBusStation;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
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
    private static final boolean DEBUG = false;
    private final static String TIME_SPLIT = ":";
    private static CarManager instance;
    /**
     * Static, so it outlives any instance. A key maps to true once a fetch broadcast has been sent
     * for that line, and only clearCache removes entries.
     */
    private static HashMap<String, Boolean> lineBroadcastSentMap = new HashMap<String, Boolean>();
    /**
     * The four type labels are read from string resources when the singleton is built, so
     * BootstrapApplication must exist before the first getInstance call. isMetro and isBus compare
     * bus_type against these resolved texts.
     */
    final String MERTRO = getString(R.string.metro);
    final String BUS = getString(R.string.bus);
    final String GONG_JIAO_PU_XI = getString(R.string.gong_jiao_pu_xi);
    final String GONG_JIAO_PU_DONG = getString(R.string.gong_jiao_pu_dong);
    // 缓存车的实时信息
    HashMap<String, ConnectingLine> connectingLineHashMap = new HashMap<String, ConnectingLine>();
    /**
     * A key with no entry is reported as NOT_START by getRealTimeLoadStatus.
     */
    HashMap<String, LoadingStatus> mLineLoadStatus = new HashMap<String, LoadingStatus>();

    /**
     * Lazily creates the single instance; the synchronized modifier stops two threads that race on
     * the first call from each building one.
     */
    public static synchronized CarManager getInstance() {
        if (instance == null) {
            instance = new CarManager();
        }
        return instance;
    }

    /**
     * Splits on ';' and then on the first '=' of each piece, URL-decoding key and value as UTF-8
     * into an insertion-ordered map. For example "lineId=12;stopId=3" gives {lineId=12, stopId=3}.
     * Pieces without '=' are skipped, a repeated key keeps its last value, an empty string gives
     * an empty map and null gives null. A malformed percent escape throws IllegalArgumentException
     * out of this method, because only UnsupportedEncodingException is caught.
     */
    public static HashMap<String, String> paraseRealTimeString(String realTimeStr) {
        HashMap<String, String> query_pairs = null;
        if (realTimeStr != null) {
            query_pairs = new LinkedHashMap<String, String>();
            String[] pairs = null;
            try {
                pairs = realTimeStr.split(";");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    if (idx >= 0) {
                        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                                URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Timber.e("parase realTimeStr error: " + realTimeStr);
            }
        }
        return query_pairs;
    }

    /**
     * 请求车辆实时数据
     */
    @WorkerThread
    @Nullable
    public static List<RealTimeBus> requestCarRealTimeInfo(ConnectingLine line, BootstrapService bootstrapService) {
        List<RealTimeBus> realTimeBuses = null;
        // A null interface type means this bus type has no real-time source, so null is returned
        // and the line's stored buses are left as they were.
        BusRealTimeProvider.RealTimeInterfaceType interfaceType = BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getBus_type());
        if (interfaceType == null) {
            return realTimeBuses;
        }
        // The line's real_time string carries the external ids that the SHB and XXG requests read;
        // the ICT request receives the map but does not read it.
        HashMap<String, String> realTimePairs = paraseRealTimeString(line.getReal_time());
        switch (interfaceType) {
            case SHB:
                realTimeBuses = requestRealTimeInfoBySHB(line, realTimePairs, bootstrapService);
                break;
            case XXG:
                realTimeBuses = requestRealTimeInfoByXXG(line, realTimePairs, bootstrapService);
                break;
            case ICT:
                // ICT takes the city from the current settings, not from the line.
                int cityId = GalbevioSettings.getCurrentCityId();
                realTimeBuses = requestRealTimeInfoByICT(cityId, line, realTimePairs, bootstrapService);
                break;
            default:
                Timber.e("unsupported interface type " + interfaceType);
        }
        // The result is stored on the line even when it is null (the default branch), so the line
        // always holds the outcome of the latest call.
        line.setRealTimeBuses(realTimeBuses);
        return realTimeBuses;
    }

    /**
     * 批量获得数据
     */
    public static Map<Long, List<RealTimeBus>> requestCarRealTimeInfo(List<ConnectingLine> lines, BootstrapService bootstrapService) {
        // Returns null for a null list. Otherwise the map is keyed by stop id in list order, lines
        // that return null are left out, and a line with a repeated stop id replaces the earlier
        // entry. An exception for one line is logged and the loop moves on, so the other lines are
        // still fetched.
        Map<Long, List<RealTimeBus>> map = null;
        if (lines == null)
            return map;
        map = new LinkedHashMap<Long, List<RealTimeBus>>(lines.size());

        for (ConnectingLine line : lines) {
            try {
                List<RealTimeBus> cars = requestCarRealTimeInfo(line, bootstrapService);
                if (cars != null) {
                    map.put(line.getStop_id(), cars);
                }
            } catch (Exception e) {
                Timber.e("// meet io error, fetch next busline ");
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 通过ICT接口请求公交车辆实时位置数据
     */
    private static List<RealTimeBus> requestRealTimeInfoByICT(int cityId, ConnectingLine line, HashMap<String, String> realTimePairs, BootstrapService bootstrapService) {
        String busName = line.getName();
        String stationName = line.getStation() == null ? null : line.getStation().getName();
        // The China-time calendar and the device token are passed to the encrypt call to build the
        // identification string sent with the request.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        String phoneno = "";
        GalbevioEncrypt.PhoneStatus phoneStatus = GalbevioEncrypt.PhoneStatus.Running;
        String identification =
                GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, phoneStatus, phoneno, date);
        Timber.e("->ict " + line.getName() + " , cityId:" + cityId + " , stationName:" + stationName + ",direction:" + line.getDirection());
        GalbevioRealTimeResponse response = bootstrapService.getGalbevioBusRealTime(cityId, busName, stationName, line.getDirection(), identification);
        // A null info list is turned into an empty list, so a completed request never yields null
        // here.
        return response.getInfo() == null ? new ArrayList<RealTimeBus>() : response.getInfo();
    }

    /**
     * 通过XXG接口请求
     */
    private static List<RealTimeBus> requestRealTimeInfoByXXG(ConnectingLine line, HashMap<String, String> realTimePairs, BootstrapService bootstrapService) {
        //接口的上下行区分和我们的不一样
        String lineId = realTimePairs.get("lineId");
        // Both ids come from the line's parsed real_time pairs; a missing key gives null.
        String stopId = realTimePairs.get("stopId");
        Timber.e("->xxg " + line.getName() + " , external lineid:" + lineId + " , external stopId:" + stopId);
        // Shifting right by three drops the low three bits of the direction field; bit 2 is the
        // real-time flag tested by hasRealTimeInfo. For example, direction 12 (binary 1100) sends
        // 1 and also has the real-time bit set.
        XXGResponse response = bootstrapService.xxg(line.getDirection() >> 3, lineId, line.getName(), stopId);
        return response == null || response.getCars() == null ? new ArrayList<RealTimeBus>() : response.getCars();
    }

    /**
     * 通过SHB接口请求
     */
    private static List<RealTimeBus> requestRealTimeInfoBySHB(ConnectingLine line, HashMap<String, String> realTimePairs, BootstrapService bootstrapService) {
        //接口的上下行区分和我们的不一样
        boolean direction = (line.getDirection() >> 3) == 1 ? false : true;
        // Traced: directions 8 and 12 shift to 1 and give false; 0, 4 and 16 shift to 0, 0 and 2
        // and give true.
        String lineId = realTimePairs.get("lineId");
        int stationIndex = line.getStation_index();
        Timber.e("->shb " + line.getName() + " , external lineid:" + lineId);
        // SHB is addressed by the external line id plus this app's own station index, not by an
        // external stop id.
        SHBResponse response = bootstrapService.shb(direction, lineId, stationIndex);
        return response == null || response.getCars() == null ? new ArrayList<RealTimeBus>() : response.getCars();
    }

    /**
     * 获得需要立刻进行拉取实时数据的线路
     *
     * @param start 从这个位置进行selected的获取, 从0开始, inclusive
     * @param end   在这个位置结束获取, inclusive
     */
    public List<ConnectingLine> getCarsNeedRealTimeInfo(ArrayList<SelectableList<ConnectingLine>> selectableLists, int start, int end) {
        // Both bounds are inclusive, so start 0 and end 2 visits three groups; an end at or past
        // the list size throws. Only each group's selected line is checked.
        List<ConnectingLine> lines = new ArrayList<>();
        for (int i = start; i <= end; ++i) {
            SelectableList<ConnectingLine> connectingLines = selectableLists.get(i);
            ConnectingLine selectedItem = connectingLines.getSelectedItem();
            // Taizhou taxi lines are skipped before the real-time test, whatever their direction
            // bits.
            if (selectedItem instanceof ConnectingLineTaizhouTaxi) {
                continue;
            }
            if (hasRealTimeInfo(selectedItem)) {
                lines.add(selectedItem);
            }
        }
        return lines;
    }

    protected String getString(@StringRes int resId) {
        return BootstrapApplication.getInstance().getString(resId);
    }

    /**
     * 是否有实时查车业务
     */
    public boolean hasRealTimeInfo(ConnectingLine line) {
        boolean result = false;
        if (line != null) {
            // Bit 2 (value 4) of the direction field marks real-time support, and only bus types
            // qualify. For example, a bus line with direction 5 passes, direction 8 fails, and a
            // metro line always fails.
            final int REAL_TIME = 1 << 2;
            if (isBus(line) && (line.getDirection() & REAL_TIME) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 增加特殊的ConnectingLine
     */
    public static void addSpecialLines(Map<String, SelectableList<ConnectingLine>> stations) {
    }


    /**
     * 处理line,格式化信息
     */
    @WorkerThread
    public Map<String, SelectableList<ConnectingLine>> processLine(List<ZeonixBusStation> stations) {
        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        // Keyed by line name in insertion order; each value gathers the same-named lines from
        // every station in the input.
        Map<String, SelectableList<ConnectingLine>> linesMap = new LinkedHashMap<String, SelectableList<ConnectingLine>>();
        addSpecialLines(linesMap);
        // For null or empty input, the map returned holds only what addSpecialLines put there.
        if (stations == null || stations.isEmpty()) {
            return linesMap;
        }
        for (ZeonixBusStation station : stations) {
            SelectableList<ConnectingLine> tmpLines = new SelectableList<>(station.getConnecting_lines());
            if (tmpLines != null) {
                for (ConnectingLine line : tmpLines) {
                    // The back-reference to the station is what calculateDistance later reads to
                    // find the line's stop coordinates.
                    line.setStation(station);
                    String lineName = line.getName();
                    // The first line with a given name creates its group, and later ones append to
                    // it.
                    if (linesMap.get(lineName) == null) {
                        SelectableList<ConnectingLine> lines = new SelectableList<>();
                        linesMap.put(lineName, lines);
                    }
                    SelectableList<ConnectingLine> lines = linesMap.get(lineName);
                    lines.add(line);
                }

            }
        }
        // Filtering runs first so that removed groups are not given distances or sorted. The sort
        // then rebuilds the map order, and trimming must come after it so that the first four kept
        // are the best ranked.
        filterLines(linesMap);
        //计算车站和当前位置的距离
        calculateDistance(linesMap);
        //排序
        sortLineMap(linesMap);

        //每个线路名只保留前4条线
        ArrayList<SelectableList<ConnectingLine>> arrLists = new ArrayList<>(linesMap.values());
        for (int i = 0; i < arrLists.size(); i++) {
            SelectableList<ConnectingLine> connectingLines = arrLists.get(i);
            if (connectingLines.isEmpty()) {
                continue;
            }
            // For example, six lines named "12" become the first four after sorting. Putting to an
            // existing key keeps its place in the LinkedHashMap, and the loop walks a snapshot
            // list, so replacing values here is harmless.
            if (connectingLines.size() > 4) {
                connectingLines = new SelectableList<ConnectingLine>(connectingLines.subList(0, 4));
                linesMap.put(connectingLines.get(0).getName(), connectingLines);
            }
        }
        Iterator<SelectableList<ConnectingLine>> itr = linesMap.values().iterator();

        // 格式化时间并计算车辆的显示信息
        while (itr.hasNext()) {
            // Every remaining line gets its times formatted and its running state set, and each
            // real-time bus has its display value recomputed; lines with null or empty bus lists
            // skip that last step.
            for (ConnectingLine line : itr.next()) {
                line.formatAllTimeString();
                line.setRunning();
                if (line.getRealTimeBuses() != null && !line.getRealTimeBuses().isEmpty()) {
                    for (RealTimeBus bus : line.getRealTimeBuses()) {
                        bus.setDisplay(bus.calculateDisplay());
                    }
                }
            }
        }
        return linesMap;
    }

    /**
     * 根据集合开关过滤线路
     */
    public void filterLines(Map<String, SelectableList<ConnectingLine>> linesMap) {
        // Keys are collected first and removed after the loop, because removing through the map
        // while iterating its keySet would throw ConcurrentModificationException.
        if (linesMap == null) {
            return;
        }
        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        Iterator<String> keyItr = linesMap.keySet().iterator();
        List<String> keysToBeRemoved = new ArrayList<>();
        while (keyItr.hasNext()) {
            String key = keyItr.next();
            SelectableList<ConnectingLine> connectingLines = linesMap.get(key);
            boolean shouldBeRemoved = false;
            // The decision uses only the first line of a group, and empty groups are never
            // removed. The bus test runs before the metro test.
            if (!GalbevioUtils.isEmpty(connectingLines)) {
                ConnectingLine line = connectingLines.get(0);
                if (!isBusEnable && isBus(line)) {
                    shouldBeRemoved = true;
                } else if (!isMetroEnable && isMetro(line)) {
                    shouldBeRemoved = true;
                }
            }
            if (shouldBeRemoved) keysToBeRemoved.add(key);
        }
        for (String toRemoveKey : keysToBeRemoved) {
            linesMap.remove(toRemoveKey);
        }
    }

    /**
     * 将TaiZhou的车辆数据的地图坐标系统转化成百度地图坐标系统
     */
    private static List<RealTimeBus> transferAxesOfTaiZhouCars(List<RealTimeBus> cars, boolean isWenling) {
        // The conversion changes the buses in place and returns the same list; null is passed
        // straight back.
        if (cars == null) {
            return cars;
        }
        CoordinateConverter converter = new CoordinateConverter();
        for (RealTimeBus car : cars) {
            //实时车辆的经纬度可能为空, 跳过无效数据
            if (car.getLatitude() == null || car.getLongitude() == null) {
                // Buses lacking either coordinate are left unconverted, and the loop goes on to
                // the next bus.
                Timber.e("invalid data. skip it");
                continue;
            }
            //如果是温岭的车坐标系为GPS,其它的都为普通坐标
            if (isWenling) {
                // The converter is reused for every bus, so the source type is set again on each
                // pass before the coordinate is given.
                converter.from(CoordinateConverter.CoordType.GPS);
            } else {
                converter.from(CoordinateConverter.CoordType.COMMON);
            }
            LatLng original = new LatLng(car.getLatitude(), car.getLongitude());
            converter.coord(original);
            LatLng converted = converter.convert();
            // The converted values overwrite the originals, so converting the same list a second
            // time would shift the buses again.
            car.setLatitude(converted.latitude);
            car.setLongitude(converted.longitude);
        }
        return cars;
    }

    private static boolean isStopInWenling(String stopId, String wenlingStopIdPrefix) {
        // The stop id must be strictly longer than the prefix and start with it. For a
        // three-character prefix, a four-character id that begins with it matches, while an id
        // equal to the prefix does not.
        return stopId.length() > wenlingStopIdPrefix.length() && stopId.substring(0, wenlingStopIdPrefix.length()).equals(wenlingStopIdPrefix);
    }

    /**
     * 是否地铁
     */
    public boolean isMetro(ConnectingLine line) {
        // A null bus_type never matches, because equals is called on the resource text.
        return MERTRO.equals(line.getBus_type());
    }

    /**
     * 是否公交(包括公交浦西,公交浦东)
     */
    public boolean isBus(ConnectingLine line) {
        // True for any of the three bus labels, so the two district bus labels count as buses as
        // well.
        return BUS.equals(line.getBus_type()) || GONG_JIAO_PU_XI.equals(line.getBus_type())
                || GONG_JIAO_PU_DONG.equals(line.getBus_type());
    }


    /**
     * 计算每条线路的站点与当前位置之间的距离
     */
    private static void calculateDistance(Map<String, SelectableList<ConnectingLine>> linesMap) {
        if (linesMap == null) {
            return;
        }
        Iterator<SelectableList<ConnectingLine>> iterator = linesMap.values().iterator();
        while (iterator.hasNext()) {
            SelectableList<ConnectingLine> lines = iterator.next();
            for (ConnectingLine line : lines) {
                ZeonixBusStation.AltInfoStation target = null;
                if (line.getStation() != null && line.getStation().getAlt() != null) {
                    for (ZeonixBusStation.AltInfoStation altinfo : line.getStation().getAlt()) {
                        // Picks the station's alternate entry whose id matches this line's stop
                        // id, which gives this stop's own coordinates.
                        if (altinfo.getId() == line.getStop_id()) {
                            target = altinfo;
                            break;
                        }
                    }
                }
                // Lines with no matching entry keep whatever distance they already had.
                if (target != null) {
                    // The origin is the last location stored on HomePageActivity. location[0] is
                    // read as latitude and location[1] as longitude.
                    Point point = CoordUtil.ll2point(HomePageActivity.lastLocation);
                    Point point1 = CoordUtil.ll2point(new LatLng(target.getLocation()[0], target.getLocation()[1]));
                    double distance = CoordUtil.getDistance(point, point1);
                    line.setDistanceToCenter(distance);
                }
            }
        }
    }

    private static void sortLineMap(Map<String, SelectableList<ConnectingLine>> linesMap) {
        if (linesMap == null || linesMap.isEmpty()) {
            return;
        }

        Map<String, SelectableList<ConnectingLine>> linesMapOrdered = new LinkedHashMap<String, SelectableList<ConnectingLine>>();

        // 标记已收藏的线路
        Iterator<SelectableList<ConnectingLine>> iterator = linesMap.values().iterator();
        while (iterator.hasNext()) {
            for (ConnectingLine line : iterator.next()) {
                // Favourite flags are set before either sort runs, so ConnectingLine's natural
                // ordering sees them.
                boolean isFaourite = FavouriteManager.getInstance().isTheLineCollected(line);
                line.setFavourite(isFaourite);
            }
        }

        ArrayList<ConnectingLine> tmp = new ArrayList<>();
        for (SelectableList<ConnectingLine> lines : linesMap.values()) {
            // 同一name的line, 按照排序规则进行排序
            sortArrayLine(lines);
            tmp.add(lines.get(0));
        }
        // Sorting the representatives sets the order of the groups. The rebuilt map is then filled
        // by name, which relies on all lines of a group sharing that name.
        sortArrayLine(tmp);
        for (ConnectingLine line : tmp) {
            linesMapOrdered.put(line.getName(), linesMap.get(line.getName()));
        }

        // 注意修改结果要对linesMap生效
        linesMap.clear();
        // The caller's map object is cleared and refilled rather than replaced, so every holder of
        // the reference sees the new order.
        linesMap.putAll(linesMapOrdered);
    }

    public static void sortArrayLine(ArrayList<ConnectingLine> lines) {
        // Sorts in place by ConnectingLine's natural ordering.
        Collections.sort(lines);
    }

    /**
     * 根据实时车辆信息去计算车的经纬度
     */
    public static boolean calculateCarRealTimeInfo(List<RealTimeBus> cars, BusLineInfo busLineInfo, ConnectingLine line, GalbevioCity curCity) {
        Timber.e("calculateCarRealTimeInfo start");
        // Returns false without changes for null or empty buses, a null route or a null line.
        if (cars == null || cars.isEmpty() || busLineInfo == null || line == null) {
            return false;
        }
        boolean isAllOK = true;
        // 获得线路上站点所处的对应route的下标
        indexStationWithRouteList(busLineInfo);

        // curCity is dereferenced inside the Taizhou check, so it must not be null.
        String taizhou = BootstrapApplication.getInstance().getResources().getString(R.string.tai_zhou_shi);
        // 如果是台州市: 将taiZhou的经纬度坐标系转换成百度地图的坐标系
        if (taizhou.equals(curCity.getName())) {
            String wenlingStopIdPrefix = BootstrapApplication.getInstance().getString(R.string.wenling_stop_id_prefix);
            // The coordinate conversion is applied to the line's stored buses, which in Wenling
            // are read as GPS and elsewhere as common coordinates.
            transferAxesOfTaiZhouCars(line.getRealTimeBuses(),
                    isStopInWenling(String.valueOf(line.getStop_id()), wenlingStopIdPrefix));
        }

        // 计算每辆车离当前站的位置
        for (RealTimeBus car : cars) {
            // Buses with time, stop distance and distance are placed by walking the route. Buses
            // with only a location use the location method instead. Buses with neither are left
            // untouched and do not affect the result, which becomes false if any attempted bus
            // fails.
            if (car.hasTime() && car.hasStopDistance() && car.hasDistance()) {
                isAllOK &= calculateCarRealTimeInfo(car, busLineInfo, line);
            } else if (car.hasLocation()) {
                isAllOK &= CarManager.getInstance().calculateCarRealTimeByLocation(line, line.getBusLineInfo(), car);
            }
        }
        // The buses are sorted by RealTimeBus's natural ordering only after every position has
        // been computed.
        Collections.sort(cars);
        Timber.e("calculateCarRealTimeInfo end");
        return isAllOK;
    }

    /**
     * 该车辆不具有经纬度,然后根据时间,距离,站点,上一个站点信息，经过一系列的确定，算出该车辆的经纬度
     */
    public static boolean calculateCarRealTimeInfo(RealTimeBus car, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        Timber.e("===========================calculateCarRealTimeInfo===========================");
        Timber.e(car.toString());

        // Earlier real-time results are cleared so that values from a previous fetch cannot leak
        // into this one.
        car.getRealTimeInfo().clear();


        int curStationIndex = currentLine.getStation_index();
        // 数据返回的是前一站点
        if (!TextUtils.isEmpty(car.getStopdis())) {
            // stopdis counts the stops before the current station. For example, with current index
            // 7 and stopdis "3", the previous stop is 4 and the next is 5. Integer.valueOf throws
            // on non-numeric text.
            car.getRealTimeInfo().setPreStopIndex(curStationIndex - Integer.valueOf(car.getStopdis()));
            car.getRealTimeInfo().setNextStopIndex(car.getRealTimeInfo().getPreStopIndex() + 1);
        }

        List<Step> stepList = busLineInfo.getStep_list();
        // Fails when the distance is missing or the route has fewer than two steps, because the
        // walk needs at least one segment.
        if (car.getDistance() == null || stepList == null || stepList.size() <= 1) {
            // 缺少距离或路线数据时直接返回false
            return false;
        }
        Station curStation = busLineInfo.getStation_list().get(curStationIndex);

        // The target is the reported distance from the bus to the current station, in the same
        // units that getDistanceOflatlngs returns.
        int targetDistance = Integer.parseInt(car.getDistance());
        // curStation在Step_list中的下标
        int stepIndexOfStation = curStation.stepIndex;
        // preStation在Step_list中的下标
        int preStationIndexInSteps = busLineInfo.getStation_list().get(
                car.getRealTimeInfo().getPreStopIndex()).stepIndex;
        // nextStation在Step_list中的下标
        int nextStationIndexInSteps = busLineInfo.getStation_list().get(
                car.getRealTimeInfo().getNextStopIndex()).stepIndex;
        // Clamping keeps the backward walk from reading below step 0.
        if (preStationIndexInSteps < 0) {
            preStationIndexInSteps = 0;
        }


        // Compound assignment into this int drops each step's fractional part; for example, adding
        // 120.7 adds 120.
        int travelDistance = 0;
        // 默认车一开始在当前站，往回推车到达的下一站
        // 从当前站回推下一站
        int runner = stepIndexOfStation;
        // First walks back from the current station to the next stop, on the assumption that the
        // bus has not yet covered those steps, and sums their lengths.
        while (runner > nextStationIndexInSteps) {
            double stepDistance = getDistanceOflatlngs(stepList.get(runner - 1).latitude,
                    stepList.get(runner - 1).longitude, stepList.get(runner).latitude, stepList.get(runner).longitude);
            travelDistance += stepDistance;
            runner--;
        }
        // 从下一站回推上一站，尝试计算目标点在站内
        while (runner > 0 && runner >= preStationIndexInSteps) {
            // Keeps walking back toward the previous stop. It returns the exact step when the sum
            // equals the target and stops at the first step where the sum passes it. For example,
            // with a target of 500 and a sum of 450, a 100-long step makes 550 and the walk stops
            // at that runner.
            double stepDistance = getDistanceOflatlngs(stepList.get(runner - 1).latitude,
                    stepList.get(runner - 1).longitude, stepList.get(runner).latitude, stepList.get(runner).longitude);
            travelDistance += stepDistance;
            if (travelDistance == targetDistance) {
                car.getRealTimeInfo().setLocation(
                        new Location(stepList.get(runner).latitude, stepList.get(runner).longitude));
                return true;
            }
            if (travelDistance > targetDistance) {
                break;
            }
            runner--;
        }
        // runner+1已超出stepList的范围, 直接取runner
        if (runner + 1 > stepList.size() - 1) {
            // When runner is the last step there is no runner+1 to compare, so runner's own
            // coordinates are used.
            car.getRealTimeInfo().setLocation(
                    new Location(stepList.get(runner).latitude, stepList.get(runner).longitude));
            return true;
        }
        // 在runner和runner+1之间,取离目标距离最接近的点
        double dis1 = Math.abs(getDistanceOflatlngs(stepList.get(runner).latitude, stepList.get(runner).longitude,
                curStation.latitude, curStation.longitude) - targetDistance);
        // Both candidates are compared by straight-line distance to the current station, not by
        // distance along the route, and the one closer to the target wins. A tie goes to runner+1.
        double dis2 = Math.abs(getDistanceOflatlngs(stepList.get(runner + 1).latitude,
                stepList.get(runner + 1).longitude, curStation.latitude, curStation.longitude) - targetDistance);
        if (dis1 < dis2) {
            car.getRealTimeInfo().setLocation(
                    new Location(stepList.get(runner).latitude, stepList.get(runner).longitude));
        } else {
            car.getRealTimeInfo().setLocation(
                    new Location(stepList.get(runner + 1).latitude, stepList.get(runner + 1).longitude));
        }
        return true;
    }

    /**
     * 处理线路上station信息，存储其在stepList的下标
     */
    public static boolean indexStationWithRouteList(BusLineInfo busLineInfo) {
        // Returns false, leaving every stepIndex unchanged, when the route or either list is
        // missing or empty.
        if (busLineInfo == null ||
                GalbevioUtils.isEmpty(busLineInfo.getStep_list()) ||
                GalbevioUtils.isEmpty(busLineInfo.getStation_list())) {
            return false;
        }

        int lastIndex = -1;

        // Each station is searched from the previous station's result onward, so stepIndex never
        // decreases along the line. For example, if A maps to step 10, B is looked up only from
        // step 10.
        for (int i = 0; i < busLineInfo.getStation_list().size(); ++i) {
            Station station = busLineInfo.getStation_list().get(i);
            lastIndex = getStepIndexNearLocation(busLineInfo.getStep_list(),
                    new LatLng(station.latitude, station.longitude), lastIndex, busLineInfo.getStep_list().size());
            station.stepIndex = lastIndex;
        }
        return true;
    }

    /**
     * 计算实时车辆位置, 目前始终返回null
     */
    public static LatLng getRealTimeCarPosition(RealTimeBus car, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        return null;
    }

    /**
     * 从stepList取与LatLng最近点 没找到,返回最近点的下标 找到即相同站点，返回相同点的下标 为防止数组越界，若超出start和end之间，按不找处理
     *
     * @param startIndex 查找的起始下标
     * @param endIndex   查找的结束下标(不包含)
     * @return 列表中与location最接近的坐标的序号
     */
    private static int getStepIndexNearLocation(List<? extends Locationable> stepList, LatLng location, int startIndex, int endIndex) {
        // startIndex must be below the list size, because that step is read even when the range is
        // empty. With an empty range, such as an end of 0, startIndex itself is returned.
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The end is exclusive and capped at the list size.
        int min = Math.min(stepList.size(), endIndex);
        // 未超出范围，但找到相同站点，返回该点下标
        for (int i = startIndex; i < min; i++) {
            // The first step whose coordinates exactly equal the location wins outright.
            Locationable step = stepList.get(i);
            if (step.getLatitude() == location.latitude && step.getLongitude() == location.longitude) {
                return i;
            }
        }

        // The starting candidate is the step at startIndex. startIndex is returned unless a step
        // in range is strictly closer.
        Locationable step = stepList.get(startIndex);
        // Otherwise the closest step wins, and on equal distances the earliest one is kept, since
        // only a strictly smaller distance replaces it.
        int leastDistanceIndex = startIndex;
        double leastDistance = getDistanceOflatlngs(location.latitude, location.longitude, step.getLatitude(), step.getLongitude());
        for (int i = startIndex; i < min; i++) {
            Locationable step1 = stepList.get(i);
            double distanceToStation = getDistanceOflatlngs(location.latitude, location.longitude, step1.getLatitude(), step1.getLongitude());
            if (distanceToStation < leastDistance) {
                leastDistance = distanceToStation;
                leastDistanceIndex = i;
            }
        }
        if (GalbevioSettings.isDebug()) {
        }
        return leastDistanceIndex;
    }

    /**
     * 计算两个经纬度之间的距离
     */
    private static double getDistanceOflatlngs(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Converts both coordinates to Baidu points with CoordUtil and measures the distance
        // between them.
        LatLng ll1 = new LatLng(latitude1, longitude1);
        LatLng ll2 = new LatLng(latitude2, longitude2);
        return CoordUtil.getDistance(CoordUtil.ll2point(ll1), CoordUtil.ll2point(ll2));
    }

    /**
     * 将有的数据迁移到另外一个字段box
     */
    public static void unionRealTimeCar(RealTimeBus car) {
        // TextUtils.isEmpty treats null as empty, so absent source fields leave plate and the
        // real-time info untouched.
        if (!TextUtils.isEmpty(car.getTerminal())) {
            car.setPlate(car.getTerminal());
        }

        if (!TextUtils.isEmpty(car.getStopdis())) {
            car.getRealTimeInfo().setStopdis(car.getStopdis());
        }
        if (!TextUtils.isEmpty(car.getDistance())) {
            car.getRealTimeInfo().setDistance(car.getDistance());
        }
        if (!TextUtils.isEmpty(car.getTime())) {
            car.getRealTimeInfo().setTime(car.getTime());
        }
    }

    /**
     * 格式化时间
     */
    public static String formatTimeString(String time) {
        // Inserts a colon before the last two digits of 3- or 4-character times. For example,
        // "930" gives "9:30" and "1245" gives "12:45". null, text that already has a colon, and
        // other lengths such as "5" or "12345" are returned as given.
        if (time == null || time.contains(TIME_SPLIT) || (time.length() != 3 && time.length() != 4)) {
            return time;
        } else {
            return time.substring(0, time.length() - 2) + TIME_SPLIT + time.substring(time.length() - 2);
        }
    }

    public boolean calculateCarRealTimeByLocation(ConnectingLine line, BusLineInfo busLineInfo, RealTimeBus car) {
        Timber.e("======calculateCarRealTimeByLocation======" + (line == null ? "null" : line.getName()));
        // Requires the line's stored buses and route, although the placement below reads the route
        // passed as an argument.
        if (line == null || line.getRealTimeBuses() == null || line.getBusLineInfo() == null) {
            return false;
        }

        //建立车站在stepList中的下标
        indexStationWithRouteList(busLineInfo);

        int curStationIndex = line.getStation_index();
        // 有距离但没有时间的情况
        double distance = 0;

        // 没有返回距离字段,就需要由经纬度计算距离
        if (car.hasDistance() && ValidationUtils.isNumeric(car.getDistance())) {
            distance = Double.parseDouble(car.getDistance());
        } else {
            Station curStation = busLineInfo.getStation_list().get(curStationIndex);
            //线路的当前车站处于step_list的index
            int stepIndexOfStation = curStation.stepIndex;
            //当前车所处于step_list的index
            int stepIndexOfCar = getStepIndexNearLocation(busLineInfo.getStep_list(),
                    new LatLng(car.getLatitude(), car.getLongitude()), 0, stepIndexOfStation);

            List<Step> stepList = busLineInfo.getStep_list();
            // 车处于站之前的话，距离为从当前位置沿线路到该站的距离，否则为0
            if (stepIndexOfCar < stepIndexOfStation) {
                int runner = stepIndexOfCar + 1;
                while (runner <= stepIndexOfStation) {
                    double stepDistance = getDistanceOflatlngs(stepList.get(runner - 1).latitude,
                            stepList.get(runner - 1).longitude, stepList.get(runner).latitude, stepList.get(runner).longitude);
                    distance += stepDistance;
                    runner++;
                }
            }
            // Stored truncated to a whole number.
            car.setDistance(String.valueOf((int) distance));
        }

        if (!car.hasStopDistance() && ValidationUtils.isNumeric(car.getStopdis())
                && busLineInfo.getStation_list() != null && !busLineInfo.getStation_list().isEmpty()) {
            // Stops remaining is the current station index minus the nearest station before it.
            // For example, current 8 and nearest 5 give "3".
            int stationIndexOfCar = getStepIndexNearLocation(busLineInfo.getStation_list(),
                    new LatLng(car.getLatitude(), car.getLongitude()), 0, curStationIndex);
            int stopdis = curStationIndex - stationIndexOfCar;
            car.setStopdis(String.valueOf(stopdis));
        }

        // 计算时间，时间只做显示用
        if (!car.hasTime() && car.getVelocity() > 0) {
            // With no previous time, calculateTime bases the first estimate on how far the
            // velocity is from its reference value.
            car.setTime(String.valueOf(calculateTime(null, car.getVelocity(), distance)));
        }
        return true;
    }

    /**
     * 温岭市公共汽车专用计算实时信息
     */
    public void calculateCarRealTimeInfoInWenLing(ConnectingLine line, BusLineInfo busLineInfo, RealTimeBus car) {
        if (line == null || car == null || busLineInfo == null) {
            return;
        }
        //当前车所处于station_list的index
        int stationIndexOfCar = getStepIndexNearLocation(busLineInfo.getStation_list(),
                new LatLng(car.getLatitude(), car.getLongitude()), 0, line.getStation_index() + 1);

        int stopDis = line.getStation_index() - stationIndexOfCar;
        //stopdis > 0说明车还没有到达该站
        if (stopDis > 0) {
            car.setStopdis(String.valueOf(stopDis));
            double travelDistance = 0;

            List<Station> stationList = busLineInfo.getStation_list();
            int runner = stationIndexOfCar + 1;
            // Adds straight-line distances between consecutive stations from the car's station up
            // to the current one.
            while (runner <= line.getStation_index()) {
                // Adds straight-line distances between consecutive stations, not route steps, from
                // the bus's station up to the current one.
                double stepDistance = getDistanceOflatlngs(stationList.get(runner - 1).latitude, stationList.get(runner - 1).longitude,
                        stationList.get(runner).latitude, stationList.get(runner).longitude);
                travelDistance += stepDistance;
                runner++;
            }
            car.setDistance(String.valueOf((int) travelDistance));
            if (car.getVelocity() > 0) {
                // A time is only set when the velocity is positive.
                car.setTime(String.valueOf(calculateTime(null, car.getVelocity(), travelDistance)));
            }
        }
    }

    /**
     * 为获得前一次的时间和距离的前提下,主要是为了更新每秒的时间
     *
     * @param previousTime     将每次时间进行更新
     * @param currentVelocity: 实时数据拉取速度,不更新
     * @param currentDistance: 实时数据拉取的距离,不更新
     */
    public static int calculateTime(@Nullable Integer previousTime, double currentVelocity, double currentDistance) {
        // Initial estimates: within 30% of 6 (above 4.2 and below 7.8) the velocity is trusted;
        // faster uses 4.2; slower uses 7.8. For distance 840, v=5 gives 168, v=10 gives 200 and
        // v=2 gives 107. With a previous time, the new distance/velocity value is accepted up to
        // 1.3 times that time and otherwise capped there. For example, previous 100 and a new 150
        // gives 130; v=0 makes the division infinite and also gives 130.
        final double MAGIC_VELOCITY = 6;
        int retval = 0;
        if (previousTime == null) {
            // 没有上一次的时间, 根据速度与参考速度的差距做初始化
            if (Math.abs(currentVelocity - MAGIC_VELOCITY) / MAGIC_VELOCITY < 0.3) {
                // 通过估算可以使用的
                retval = (int) (currentDistance / currentVelocity);
            } else if (currentVelocity > MAGIC_VELOCITY) {
                // 风险 - 需要乘以70%的保险
                retval = (int) (currentDistance / (MAGIC_VELOCITY * 0.7d));
            } else {
                // 安全 - 需要乘以130%的保险
                retval = (int) (currentDistance / (MAGIC_VELOCITY * 1.3d));
            }
        } else if (currentDistance / currentVelocity <= previousTime) {
            // An estimate no larger than the previous time is taken as is.
            retval = (int) (currentDistance / currentVelocity);
        } else if (currentDistance / currentVelocity <= previousTime * 1.3) {
            // 不准, 但是安全
            retval = (int) (currentDistance / currentVelocity);
        } else {
            // 不安全, 则跟着上次一起变化吧
            retval = (int) (previousTime * 1.3);
        }

        return retval;
    }

    /**
     * 发送补全当前line的广播
     *
     * @param line 需要更新的line
     */
    public void sendFetchLineBroadcast(ConnectingLine line) {
        // A broadcast goes out at most once per unique key until clearCache runs. The line itself
        // travels as the intent extra.
        if (isLineNeedToSendBroadcast(line)) {
            Timber.e("sendFetchLineBroadcast " + (line == null ? "null" : line.getName()));
            Intent broadcastIntent = new Intent("com.galbevio.icity.fetch_one_line_action");
            broadcastIntent.putExtra("FETCH_ONE_LINE_TAG", line);
            BootstrapApplication.getInstance().sendBroadcast(broadcastIntent);
            // The key is recorded only after sendBroadcast returns.
            lineBroadcastSentMap.put(line.getUniqueKey(), true);
        }
    }

    /**
     * 判断当前line是否已经发送过广播
     *
     * @param line 需要进行判断的line
     * @return 是否应该发送广播
     */
    public boolean isLineNeedToSendBroadcast(ConnectingLine line) {
        Boolean isSent = lineBroadcastSentMap.get(line.getUniqueKey());
        // A missing or false entry means the broadcast should still be sent.
        return !((isSent == null) ? false : isSent);
    }

    /**
     * 请求到目前为止已经拉取的数据
     *
     * @param line 返回此line对应的拉取状态
     */
    @NonNull
    public LoadingStatus getRealTimeLoadStatus(ConnectingLine line) {
        // A null line gives null; a line with no recorded status gives NOT_START.
        if (line == null) {
            return null;
        }
        String uniqueKey = line.getUniqueKey();
        LoadingStatus status = mLineLoadStatus.get(uniqueKey);
        if (status == null) {
            status = LoadingStatus.NOT_START;
        }
        return status;
    }

    /**
     * 写入当前line的拉取状态
     */
    public void setRealTimeLoadStatus(ConnectingLine line, LoadingStatus status) {
        // A null line or null status is ignored, so a stored status cannot be cleared through this
        // method.
        if (line == null || status == null) {
            return;
        }
        String uniqueKey = line.getUniqueKey();
        mLineLoadStatus.put(uniqueKey, status);
    }

    /**
     * 拉取数据的状态
     */
    public enum LoadingStatus {
        NOT_START, LOADING, LOADED
    }

    /**
     * 清空缓存的数据
     */
    public void clearCache() {
        // Clearing the static broadcast map as well allows a fetch broadcast to be sent again for
        // every line.
        if (mLineLoadStatus != null) {
            mLineLoadStatus.clear();
        }
        if (connectingLineHashMap != null) {
            connectingLineHashMap.clear();
        }
        if (lineBroadcastSentMap != null) {
            lineBroadcastSentMap.clear();
        }
    }

    /**
     * 缓存线路
     */
    public void putConnectLine(ConnectingLine line) {
        if (line == null) {
            return;
        }
        // A later line with the same unique key replaces the earlier one.
        connectingLineHashMap.put(line.getUniqueKey(), line);
    }

    /**
     * 返回缓存的线路, 没有缓存时为null
     */
    public ConnectingLine getConnectLine(ConnectingLine line) {
        // The argument is used only for its unique key, and it must not be null.
        ConnectingLine result = connectingLineHashMap.get(line.getUniqueKey());
        return result;
    }

}
