/*
 * Models one real-time bus arrival entry read from an XML car element, and turns its time,
 * distance and stop-count strings into sortable and displayable form. Callers may call cleanData
 * first to turn the literal "null" and "-1" strings into real nulls, after which hasTime,
 * hasDistance and hasStopDistance decide which values count as present. compareTo ranks buses by
 * seconds to arrival, then by distance, then by stop count. getDisplay builds a label from a
 * format string of alternatives and caches each result per format. Position comes from the nested
 * CarRealTimeInfo location when set, otherwise from the latitude and longitude fields.
 */
package com.galbevio.icity.entity;

import android.text.TextUtils;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import timber.log.Timber;

/**
 * as know in shanghai, "car" really means "bus"
 */
@Root(name="car")
public class RealTimeBus implements Comparable<RealTimeBus>, Serializable {

    public static class RealtimeBusStatus {
        public static final int BUS_ARRIVAL_STATUS_NORMAL = 0;
        public static final int BUS_ARRIVAL_STATUS_NOCAR = 1;
        public static final int BUS_ARRIVAL_STATUS_BREAKDOWN = 3;
        public static final int BUS_ARRIVAL_STATUS_OUTDATED = 4;
        public static final int BUS_ARRIVAL_STATUS_UNKNOWN = -1;

    }

    /**
     * Each constant matches one token of the display format parsed by timeFormatToList: "stop",
     * "time" and "distance" respectively.
     */
    public enum CarTimeType {
        StopDis,    // 到达第N站还有几站
        Time,       // 到达第N站还有X分钟
        Distance    // 到达第N站还有Y米
    }

    @Element(name="terminal")
    String terminal;
    @Element(name="stopdis")
    String stopdis;
    @Element(name="distance")
    String distance;
    @Element(name="time")
    String time;      // unit is second
    @Element(name="vehicle", required = false)
    String vehicle;

    /**
     * Starts as an empty CarRealTimeInfo, so getLocation can call getRealTimeInfo().getLocation()
     * on a fresh object and fall back to latitude and longitude.
     */
    CarRealTimeInfo realTimeInfo = new CarRealTimeInfo();

    String plate;

    /**
     * Boxed so that null means no coordinate; hasLocation and getLocation test for null, while the
     * setters only accept primitive values.
     */
    Double latitude;

    Double longitude;

    double velocity;

    /**
     * this attribute indicates the interface type the info is fetched from.
     */
    BusRealTimeProvider.RealTimeInterfaceType sourceType;

    /**
     * Falls back to the plate when no terminal was set, so the result is null only when both are
     * null.
     */
    public String getTerminal() {
        // 没有站点名时带上车牌信息
        return terminal==null?getPlate(): terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getStopdis() {
        return stopdis;
    }

    public void setStopdis(String stopdis) {
        this.stopdis = stopdis;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public CarRealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }

    public void setRealTimeInfo(CarRealTimeInfo realTimeInfo) {
        this.realTimeInfo = realTimeInfo;
    }

    public void setSourceType(BusRealTimeProvider.RealTimeInterfaceType sourceType) {
        this.sourceType = sourceType;
    }

    public BusRealTimeProvider.RealTimeInterfaceType getSourceType() {
        return sourceType;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return "terminal:"+terminal+" @distance:"+distance+" @time:"+time+" @stopdis:"+stopdis+" @vehicle:"+vehicle;
    }

    /**
     * Orders buses by the first of three measures that either side has: time as a double, then
     * distance as a double, then stopdis as an integer. Within that measure, a bus with a valid
     * value sorts before one without, and two valid values compare numerically, so time "90" sorts
     * before "120". A later measure is used only when neither bus has a valid earlier one. A null
     * argument, no valid measure on either side, or a NumberFormatException all give 0.
     */
    @Override
    public int compareTo(RealTimeBus another) {
        int result = 0;
        if (another != null) {
            try {
                if (ValidationUtils.isDouble(getTime()) || ValidationUtils.isDouble(another.getTime())) {
                    // one of two has time info
                    if (ValidationUtils.isDouble(getTime()) && !ValidationUtils.isDouble(another.getTime())) {
                        result = -1;
                    } else if (!ValidationUtils.isDouble(getTime()) && ValidationUtils.isDouble(another.getTime())) {
                        result = 1;
                    } else {
                        /**
                         * both timed, compare by time
                         */
                        Double thisTime = Double.valueOf(getTime());
                        Double anotherTime = Double.valueOf(another.getTime());
                        result = thisTime.compareTo(anotherTime);
                    }
                } else if (ValidationUtils.isDouble(getDistance()) || ValidationUtils.isDouble(another.getDistance())) {
                    // one of two has distance info
                    if (ValidationUtils.isDouble(getDistance()) && !ValidationUtils.isDouble(another.getDistance())) {
                        result = -1;
                    } else if (!ValidationUtils.isDouble(getDistance()) && ValidationUtils.isDouble(another.getDistance())) {
                        result = 1;
                    } else {
                        Double thisDistance = Double.valueOf(getDistance());
                        Double anotherDistance = Double.valueOf(another.getDistance());
                        result = thisDistance.compareTo(anotherDistance);
                    }
                } else if (ValidationUtils.isInteger(getStopdis()) || ValidationUtils.isInteger(another.getStopdis())) {
                    // stop info only
                    if (ValidationUtils.isInteger(getStopdis()) && !ValidationUtils.isInteger(another.getStopdis())) {
                        result = -1;
                    } else if (!ValidationUtils.isInteger(getStopdis()) && ValidationUtils.isInteger(another.getStopdis())) {
                        result = 1;
                    } else {
                        Integer thisStopDis = Integer.valueOf(getStopdis());
                        Integer anotherStopDis = Integer.valueOf(another.getStopdis());
                        result = thisStopDis.compareTo(anotherStopDis);
                    }
                }
                /**
                 * note: if everything is invalid, both are assumed to be "equal"
                 * and the final relationship of these two will be determined by their previous order
                 */
            } catch (NumberFormatException nfe) {
                Timber.e(nfe, "NumberFormatException when sort");
            }
        }
        return result;
    }

    private String display;

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Sentinels for missing values: cleanData maps NULL_VALUE and EMPTY_VALUE to null, and hasTime
     * also rejects NO_DATA.
     */
    private final static String NULL_VALUE="null";
    private final static String EMPTY_VALUE="-1";
    public final static String  NO_DATA="Nodata";
    /**
     * These unit strings are resolved once, when the class is first initialised, through
     * BootstrapApplication.getInstance(), so that instance has to be reachable before a
     * RealTimeBus is first used.
     */
    private final static String MI= BootstrapApplication.getInstance().getString(R.string.meter);
    private final static String MINUTE=BootstrapApplication.getInstance().getString(R.string.minute);
    private final static String ZHAN=BootstrapApplication.getInstance().getString(R.string.zhan);
    private final static String COMMING=BootstrapApplication.getInstance().getString(R.string.bus_is_comming);
    /**
     * time format remember
     */
    private HashMap<String, String> displayMap = new HashMap<String, String>();
    /**
     * Caches calculateDisplay per format string. Entries are never removed, so changing time,
     * distance or stopdis after the first call does not alter the label already cached for that
     * format.
     */
    public String getDisplay(String timeFormat) {
        if (!displayMap.containsKey(timeFormat)) {
            displayMap.put(timeFormat, calculateDisplay(timeFormat));
        }
        return displayMap.get(timeFormat);
    }

    /**
     * Builds a label from a format such as "time,stop&distance", where commas separate
     * alternatives tried in order and "&" joins pieces that must all be present. A parseable time
     * under 60 seconds short-circuits to the coming text. Example with time "Nodata", stopdis "3"
     * and distance "800": the first alternative fails on time and is cleared, and the second
     * yields "3" + ZHAN + "800" + MI. If no alternative fully succeeds, the result is "-".
     */
    public String calculateDisplay(String timeFormat) {

        String time = getTime();
        boolean hasTime = hasTime();
        boolean hasStopDis = hasStopDistance();
        boolean hasDistance = hasDistance();
        List<List<CarTimeType>> carTimeTypes = new ArrayList<List<CarTimeType>>();
        timeFormatToList(timeFormat, carTimeTypes);

        StringBuffer display = new StringBuffer();
        // less than one minute: bus is coming
        if(hasTime&&ValidationUtils.isDouble(time)){
            Integer timeValue=Double.valueOf(time).intValue();
            // 秒转换为分钟
            timeValue = timeValue/ 60 ;
            // Integer division drops the seconds, so 0 here means under a minute; for example "45"
            // gives 45 / 60 = 0.
            if(timeValue==0){
                return COMMING;
            }
        }
        // loop for possible times
        for (List<CarTimeType> carTimeTypeList : carTimeTypes) {
            // A non-empty buffer means the previous alternative succeeded in full, because every
            // failed piece clears the buffer, so processing stops at the first success.
            if (display.length() > 0) {
                break;
            }
            for (CarTimeType carTimeType : carTimeTypeList) {
                if (carTimeType == CarTimeType.Time) {
                    if (hasTime) {
                        // Rounds up to whole minutes: 125 seconds is 125 / 60 = 2 with remainder
                        // 5, so 3 minutes. A time that passed hasTime but is not an integer, such
                        // as "125.5", is appended as the raw string without the minute unit.
                        if(ValidationUtils.isInteger(time)){
                            Integer timeValue=Integer.valueOf(time);
                            // 秒转换为分钟
                            int timeInMinute = timeValue/ 60 ;
                            // 不足一分钟的部分按一分钟计
                            timeInMinute=timeValue.intValue()%60>0?timeInMinute+1:timeInMinute;
                            display.append(timeInMinute);
                            display.append(MINUTE);
                        } else {
                            display.append(time);
                        }
                    } else {
                        // reset current possible value
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType == CarTimeType.StopDis) {
                    if (hasStopDis) {
                            display.append(getStopdis());
                            display.append(ZHAN);
                    } else {
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType == CarTimeType.Distance) {
                    if (hasDistance) {
                            display.append(getDistance());
                            display.append(MI);
                    } else {

                        display.setLength(0);
                        break;
                    }
                } else {
                    Timber.e("unexpected value in parse time format in cfg file");
                }
            }
        }
        // Reached with an empty buffer when the format parsed to no alternatives, or when none had
        // all its pieces present.
        if (display.length() == 0) {
            display.append("-");
        }
        return display.toString();
    }


    /**
     * Fills carTimeTypes with one list per comma-separated alternative, each holding the enum for
     * every "&"-separated piece in order. Unrecognised pieces are dropped, so "time&foo" becomes
     * [Time]. Matching uses String.equals, so it is case-sensitive, and surrounding spaces prevent
     * a match. A format that GalbevioUtils.isEmpty rejects leaves the list untouched.
     */
    private static void timeFormatToList(String timeFormat, List<List<CarTimeType>> carTimeTypes) {
        if (!GalbevioUtils.isEmpty(timeFormat)) {
            carTimeTypes.clear();
            List<String> timeSplits = new ArrayList<String>();
            if (timeFormat.contains(",")) {
                String[] splits = timeFormat.split(",");
                timeSplits.addAll(Arrays.asList(splits));
            } else {
                timeSplits.add(timeFormat);
            }
            for (String timeSplit : timeSplits) {
                List<String> timePieceList = new ArrayList<String>();
                List<CarTimeType> timePieceEnumList = new ArrayList<CarTimeType>();
                if (timeSplit.contains("&")) {
                    String[] timePieceArr = timeSplit.split("&");
                    timePieceList.addAll(Arrays.asList(timePieceArr));
                } else {
                    timePieceList.add(timeSplit);
                }
                for (String timePiece : timePieceList) {
                    try {
                        if ("time".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.Time);
                        } else if ("stop".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.StopDis);
                        } else if ("distance".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.Distance);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                carTimeTypes.add(timePieceEnumList);
            }
        }
    }

    /**
     * Null, "Nodata" and "-1" count as no time; unlike hasDistance and hasStopDistance, an empty
     * string counts as present here.
     */
    public boolean hasTime() {
        boolean result = getTime() != null ;
        if ( result && (NO_DATA.equals(getTime()) || EMPTY_VALUE.equals(getTime()))) {
            result = false;
        }
        return result;
    }

    /**
     * Null, empty and "-1" count as no distance.
     */
    public boolean hasDistance() {
        boolean result = !TextUtils.isEmpty(getDistance());
        if (result && EMPTY_VALUE.equals(getDistance())) {
            result = false;
        }
        return result;
    }

    public boolean hasStopDistance() {
        boolean result = !TextUtils.isEmpty(getStopdis());
        if (result && EMPTY_VALUE.equals(getStopdis())) {
            result = false;
        }
        return result;
    }

    public boolean hasLocation() {
        return getLatitude() != null && getLongitude() != null;
    }

    /**
     * Prefers the location held by realTimeInfo. Only when that is null does it build one from
     * latitude and longitude, and it returns null when neither is available.
     */
    public Location getLocation() {
        Location l = getRealTimeInfo().getLocation();
        if (l == null) {
            if (getLatitude() != null && getLongitude() != null) {
                l = new Location(getLatitude(), getLongitude());
            }
        }
        return l;
    }

    /**
     * Returns whole minutes as a string, rounding up by adding 59 seconds before dividing: "61"
     * gives (61 + 59) / 60 = 2, and "60" gives 1. A present time that is not a double is returned
     * unchanged, and a missing one becomes "-".
     */
    public String getDisplayTime() {
        String displayTime = getTime();
        if (ValidationUtils.isDouble(displayTime)) {
            // up to nearest minute
            displayTime = String.valueOf((Double.valueOf(displayTime).intValue() + 59) / 60);
        } else if (!hasTime()) {
            displayTime = "-";
        }
        return displayTime;
    }

    /**
     * Turns the literal strings "null" and "-1" into real nulls for time, stopdis and distance, so
     * later null checks see them as absent; "Nodata" is left as is.
     */
    public void cleanData() {
        if (NULL_VALUE.equals(time) || EMPTY_VALUE.equals(time)) {
            time = null;
        }
        if (NULL_VALUE.equals(stopdis) || EMPTY_VALUE.equals(stopdis)) {
            stopdis = null;
        }
        if (NULL_VALUE.equals(distance) || EMPTY_VALUE.equals(distance)) {
            distance = null;
        }
    }

    /**
     * Keeps its own location, neighbouring stop indexes and copies of the three arrival strings;
     * within RealTimeBus only its location is read, by getLocation.
     */
    @Deprecated
    public static class CarRealTimeInfo implements Serializable {
        Location location;
        int preStopIndex = -1;
        int nextStopIndex = -1;

        String stopdis;
        String distance;
        String time;

        /**
         * Restores every field to its initial value; -1 is the starting and cleared value of both
         * stop indexes.
         */
        public void clear() {
            location = null;
            preStopIndex = -1;
            nextStopIndex = -1;

            stopdis = null;
            distance = null;
            time = null;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public int getPreStopIndex() {
            return preStopIndex;
        }

        public void setPreStopIndex(int preStopIndex) {
            this.preStopIndex = preStopIndex;
        }

        public int getNextStopIndex() {
            return nextStopIndex;
        }

        public void setNextStopIndex(int nextStopIndex) {
            this.nextStopIndex = nextStopIndex;
        }

        public String getStopdis() {
            return stopdis;
        }

        public void setStopdis(String stopdis) {
            this.stopdis = stopdis;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    ConnectingLine line;

    public ConnectingLine getLine() {
        return line;
    }

    public void setLine(ConnectingLine line) {
        this.line = line;
    }
}
