package com.galbevio.icity.entity;

import android.support.annotation.NonNull;

import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.Scoreable;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A line stopping at a station, as the server lists it in a station's connecting_lines.
 * direction: bit 0 up/down, bit 2 has real time, the bits from 3 on the route index; a line built
 * from a POI search has no direction yet (-1). station_index is the 1-based index of the station
 * on the line. The @Expose fields are what a favourite line keeps.
 */
public class ConnectingLine implements Serializable, Cloneable, Comparable<ConnectingLine>, Scoreable {
    public static final String NOT_RUNNING = "非运营时间";

    @Expose long id;
    @Expose String name;
    @Expose String bus_type;
    @Expose int direction = -1;
    @Expose String real_time;
    @Expose int station_index;
    @Expose long stop_id;
    @Expose String terminal;
    @Expose String departure;
    @Expose String next_stop;
    @Expose String start_time;
    @Expose String end_time;
    @Expose String currentStationName;

    GalbevioBusStation station;
    BusLineInfo busLineInfo;
    List<RealTimeBus> realTimeBuses;
    double distanceToCenter;
    boolean favourite;
    /**
     * True by default, so a line counts as running until setRunning() is called.
     */
    boolean running = true;

    /**
     * Object.clone is shallow, so station, busLineInfo and realTimeBuses stay shared with origin.
     * CloneNotSupportedException cannot occur, since the class implements Cloneable.
     */
    public static ConnectingLine from(ConnectingLine origin) {
        try {
            return (ConnectingLine) origin.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBus_type() {
        return bus_type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getReal_time() {
        return real_time;
    }

    public int getStation_index() {
        return station_index;
    }

    public long getStop_id() {
        return stop_id;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getDeparture() {
        return departure;
    }

    public String getNext_stop() {
        return next_stop;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCurrentStationName() {
        return currentStationName;
    }

    public void setCurrentStationName(String currentStationName) {
        this.currentStationName = currentStationName;
    }

    public GalbevioBusStation getStation() {
        return station;
    }

    public void setStation(GalbevioBusStation station) {
        this.station = station;
    }

    public BusLineInfo getBusLineInfo() {
        return busLineInfo;
    }

    public void setBusLineInfo(BusLineInfo busLineInfo) {
        this.busLineInfo = busLineInfo;
    }

    public List<RealTimeBus> getRealTimeBuses() {
        return realTimeBuses;
    }

    public void setRealTimeBuses(List<RealTimeBus> realTimeBuses) {
        this.realTimeBuses = realTimeBuses;
    }

    public double getDistanceToCenter() {
        return distanceToCenter;
    }

    public void setDistanceToCenter(double distanceToCenter) {
        this.distanceToCenter = distanceToCenter;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Running when now lies between start_time and end_time ("H:mm"); an end before the start
     * runs past midnight. Unknown times count as running.
     */
    public void setRunning() {
        int start = minutesOf(start_time);
        int end = minutesOf(end_time);
        if (start < 0 || end < 0) {
            running = true;
            return;
        }
        Calendar now = Calendar.getInstance();
        // Minutes since midnight in the device time zone, from 0 to 1439. For example, 14:05 gives
        // 845.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Both ends are inclusive. With start 22:00 (1320) and end 1:30 (90), the times 23:00
        // (1380) and 0:45 (45) run, while 12:00 (720) does not.
        running = start <= end ? minutes >= start && minutes <= end : minutes >= start || minutes <= end;
    }

    /**
     * Example: "6:30" gives 390. Any exception while formatting or parsing, including a missing
     * ":", yields -1.
     */
    private static int minutesOf(String time) {
        try {
            String[] parts = CarManager.formatTimeString(time).split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Rewrites both times in place with the same formatTimeString step that minutesOf applies
     * before parsing.
     */
    public void formatAllTimeString() {
        start_time = CarManager.formatTimeString(start_time);
        end_time = CarManager.formatTimeString(end_time);
    }

    /**
     * Identifies the line at its station and direction; built from the fields a favourite keeps.
     */
    public String getUniqueKey() {
        // All four parts must match. A line built from a POI search still has direction -1, so its
        // key differs from the same line once a direction is set.
        return name + "@" + id + "@" + direction + "@" + stop_id;
    }

    /**
     * Higher comes first: favourites (0 to -9999) before the others (-10000 to -19999), each by
     * the distance in metres; an event cell with a positive score goes before every line.
     */
    @Override
    public int getCompareScore() {
        // The distance is clamped to 0..9999 and truncated. A favourite at 250.7 m scores -250,
        // and a non-favourite at 12000 m scores -19999.
        return (favourite ? 0 : -10000) - (int) Math.min(Math.max(distanceToCenter, 0), 9999);
    }

    @Override
    public int compareTo(@NonNull ConnectingLine another) {
        // The subtraction cannot overflow because both scores lie in -19999..0. A tie (same flag
        // and whole metres, or both past 9999 m) falls to the exact distance, nearer first.
        int result = another.getCompareScore() - getCompareScore();
        if (result == 0) {
            result = Double.compare(distanceToCenter, another.distanceToCenter);
        }
        return result;
    }
}
