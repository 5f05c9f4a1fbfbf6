// Stand-in for the Baidu search SDK's RoutePlanSearch (a server): routes computed from the two PlanNodes over the city data,
// posted to the main looper. Walking: an L-shaped path (north/south, then east/west) at 1.2 m/s. Mass transit: for every
// line direction whose stops nearest the two ends come in order, walk - ride - walk (fastest first; RESULT_NOT_FOUND when
// no line serves both ends). Driving: the same path at 30 km/h plus a minute. Tests can make every search find nothing (noRoute).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.CityServer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubdata.CityData;

public class RoutePlanSearch {
    private static final double WALK_SPEED = 1.2, DRIVE_SPEED = 30 / 3.6, MAX_WALK = 1500;

    // test hook: while set, every route search answers RESULT_NOT_FOUND
    public static volatile boolean noRoute;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the Baidu SDK, which plans walks along streets on its servers, this returns exactly
     * one line built at once from the two locations, without looking at any street network.
     */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult();
        if (known(option.from, option.to)) {
            result.lines.add(walk(option.from.location, option.to.location));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return deliver(result);
    }

    /**
     * A plan here is at most one line, with a walk at each end and never a transfer between lines,
     * and its price is that line's basic price. The Baidu SDK's mass transit plans can include
     * transfers, trains and planes.
     */
    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        MassTransitRouteResult result = new MassTransitRouteResult();
        if (known(option.from, option.to)) {
            result.lines.addAll(transit(option.from.location, option.to.location));
        }
        result.error = result.lines.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        return deliver(result);
    }

    /**
     * Real driving times come from road data. Here a 2500 m L-path gives round(2500 / 8.333) = 300
     * s plus 60 = 360 s, and at most one line is ever returned.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        if (known(option.from, option.to)) {
            int metres = (int) Math.round(length(path(option.from.location, option.to.location)));
            result.lines.add(new DrivingRouteLine(metres, (int) Math.round(metres / DRIVE_SPEED) + 60));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return deliver(result);
    }

    // the result goes to the listener's callback of its kind on the main looper
    private boolean deliver(final SearchResult result) {
        CityServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result instanceof WalkingRouteResult) {
                    listener.onGetWalkingRouteResult((WalkingRouteResult) result);
                } else if (result instanceof MassTransitRouteResult) {
                    listener.onGetMassTransitRouteResult((MassTransitRouteResult) result);
                } else {
                    listener.onGetDrivingRouteResult((DrivingRouteResult) result);
                }
            }
        });
        return true;
    }

    private static boolean known(PlanNode from, PlanNode to) {
        return !noRoute && from != null && to != null && from.location != null && to.location != null;
    }

    private static WalkingRouteLine walk(LatLng a, LatLng b) {
        WalkingRouteLine line = new WalkingRouteLine();
        List<ArrayList<LatLng>> legs = legs(a, b);
        for (int i = 0; i < legs.size(); i++) {
            ArrayList<LatLng> points = legs.get(i);
            int metres = (int) Math.round(length(points));
            line.steps.add(new WalkingRouteLine.WalkingStep(points, (i == 0 ? "从起点" : "") + "向" + heading(points)
                    + "步行" + metres + "米" + (i == legs.size() - 1 ? "，到达终点" : "")));
            line.distance += metres;
        }
        line.duration = (int) Math.round(line.distance / WALK_SPEED);
        return line;
    }

    private static List<MassTransitRouteLine> transit(LatLng a, LatLng b) {
        CityData d = CityServer.data();
        List<MassTransitRouteLine> found = new ArrayList<>();
        double direct = CityServer.distance(a, b);
        for (CityData.Line l : d.lines) {
            for (List<Long> stops : l.directions) {
                int i = nearest(stops, a), j = nearest(stops, b);
                LatLng on = CityServer.at(stops.get(i)), off = CityServer.at(stops.get(j));
                double w1 = CityServer.distance(a, on), w2 = CityServer.distance(off, b);
                if (i >= j || w1 > MAX_WALK || w2 > MAX_WALK || w1 + w2 >= direct) {
                    continue;
                }
                String from = d.station(stops.get(i)).name, to = d.station(stops.get(j)).name;
                MassTransitRouteLine route = new MassTransitRouteLine();
                walkLeg(route, a, on, "到达" + from);
                ArrayList<LatLng> ride = new ArrayList<>();
                for (int k = i; k <= j; k++) {
                    ride.add(CityServer.at(stops.get(k)));
                }
                int metres = (int) Math.round(length(ride)), seconds = (int) Math.round(metres / l.speed);
                BusInfo info = new BusInfo(l.name, "subway".equals(l.type) ? 1 : 0, from, to, j - i);
                route.legs.add(step(MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS,
                        "乘坐" + l.name + "，经过" + (j - i) + "站，到达" + to, ride, seconds, info));
                route.distance += metres;
                route.duration += seconds;
                route.price += l.basic_price;
                walkLeg(route, off, b, "到达终点");
                found.add(route);
            }
        }
        Collections.sort(found, new Comparator<MassTransitRouteLine>() {
            @Override
            public int compare(MassTransitRouteLine x, MassTransitRouteLine y) {
                return x.duration - y.duration;
            }
        });
        return found;
    }

    private static void walkLeg(MassTransitRouteLine route, LatLng a, LatLng b, String arrival) {
        ArrayList<LatLng> points = path(a, b);
        int metres = (int) Math.round(length(points));
        if (metres >= 10) {
            int seconds = (int) Math.round(metres / WALK_SPEED);
            route.legs.add(step(MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK,
                    "步行" + metres + "米，" + arrival, points, seconds, null));
            route.distance += metres;
            route.duration += seconds;
        }
    }

    private static List<MassTransitRouteLine.TransitStep> step(MassTransitRouteLine.TransitStep.StepVehicleInfoType type,
                                                               String text, ArrayList<LatLng> points, int seconds, BusInfo info) {
        List<MassTransitRouteLine.TransitStep> leg = new ArrayList<>();
        leg.add(new MassTransitRouteLine.TransitStep(type, text, points, seconds, info));
        return leg;
    }

    private static int nearest(List<Long> stops, LatLng p) {
        int best = 0;
        for (int k = 1; k < stops.size(); k++) {
            if (CityServer.distance(CityServer.at(stops.get(k)), p) < CityServer.distance(CityServer.at(stops.get(best)), p)) {
                best = k;
            }
        }
        return best;
    }

    // the L-shaped path as its legs (first along the meridian, then along the parallel), way points at most ~20 m apart
    private static List<ArrayList<LatLng>> legs(LatLng a, LatLng b) {
        LatLng corner = new LatLng(b.latitude, a.longitude);
        List<ArrayList<LatLng>> legs = new ArrayList<>();
        for (LatLng[] ends : new LatLng[][]{{a, corner}, {corner, b}}) {
            double metres = CityServer.distance(ends[0], ends[1]);
            if (metres >= 1) {
                int n = (int) Math.ceil(metres / 20);
                ArrayList<LatLng> points = new ArrayList<>();
                for (int k = 0; k <= n; k++) {
                    points.add(new LatLng(ends[0].latitude + (ends[1].latitude - ends[0].latitude) * k / n,
                            ends[0].longitude + (ends[1].longitude - ends[0].longitude) * k / n));
                }
                legs.add(points);
            }
        }
        if (legs.isEmpty()) {
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(a);
            points.add(b);
            legs.add(points);
        }
        return legs;
    }

    private static ArrayList<LatLng> path(LatLng a, LatLng b) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (ArrayList<LatLng> leg : legs(a, b)) {
            points.addAll(points.isEmpty() ? leg : leg.subList(1, leg.size()));
        }
        return points;
    }

    private static double length(List<LatLng> points) {
        double sum = 0;
        for (int k = 1; k < points.size(); k++) {
            sum += CityServer.distance(points.get(k - 1), points.get(k));
        }
        return sum;
    }

    private static String heading(List<LatLng> points) {
        LatLng a = points.get(0), b = points.get(points.size() - 1);
        if (Math.abs(b.latitude - a.latitude) >= Math.abs(b.longitude - a.longitude)) {
            return b.latitude >= a.latitude ? "北" : "南";
        }
        return b.longitude >= a.longitude ? "东" : "西";
    }
}
