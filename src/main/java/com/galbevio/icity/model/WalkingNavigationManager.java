/*
 * Drives step-by-step walking guidance for WalkingRouteDetailActivity. setData loads a route's
 * steps and draws them, startNavigation turns guidance on and schedules a periodic check, and each
 * location passed to updateUserLocation recentres the map, advances the highlighted step in the
 * list adapter and stops guidance near the final exit. shouldReNavigation tells the caller when
 * the user has strayed from the route. The scheduled task posts to the UI thread and recentres the
 * map on the last location once it has drifted far from the map centre and more than five seconds
 * have passed since lastUserMoveTime.
 */
package com.galbevio.icity.model;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.maputil.WalkingRouteOverlayManager;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailAdapter;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WalkingNavigationManager {

    /**
     * Serves both as the scheduler's delay and period in seconds and as the idle time before the
     * map may be recentred.
     */
    private static final int RELOCATE_TO_USER_LOCATION_TIME = 5;
    private static final int RELOCATE_TO_USER_LOCATION_DISTANCE = 80;//m to user when exceed this threshold
    private static final int RENAVIGATION_DIFF_DISTANCE = 50;//m from the route when exceed this threshold
    /**
     * Minimum gap between two positive shouldReNavigation answers, compared with elapsedRealtime
     * values.
     */
    private static final long RENAVIGATION_TIME = 15000L;//ms

    /**
     * Last fix given to updateUserLocation; read by the scheduled check and by startNavigation.
     */
    private BDLocation mMyLastLocation;

    private boolean isInNavigation = false;

    /**
     * elapsedRealtime of the last positive shouldReNavigation answer; null until the first one.
     */
    public Long lastReNavigationTime;
    /**
     * Null until a fix arrives during navigation and again after every setData; updateUserLocation
     * only moves it forward.
     */
    Integer currentIndex;// step index
    /**
     * Compared with SystemClock.elapsedRealtime in shouldReLocate, so it must be set in that
     * clock's milliseconds.
     */
    public long lastUserMoveTime;
    /**
     * Metres within which a step entrance counts as reached and the final exit ends navigation.
     */
    private static final int NAVIGATION_NEARBY_RANGE = 10;//m
    private final WalkingRouteDetailAdapter mAdapter;
    private final WalkingRouteDetailActivity mActivity;
    private final MapView mMapView;
    private final ListView mListView;
    private WalkingRouteOverlayManager walkingRouteOverlayManager;
    @NonNull List<WalkingRouteLine.WalkingStep> allSteps = new ArrayList<>();
    ScheduledExecutorService scheduler;
    ScheduledFuture<?> scheduledFuture;
    final Runnable scheduledRunnable;

    private GalbevioPOI startPoint;

    private GalbevioPOI endPoint;

    public GalbevioPOI getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(GalbevioPOI startPoint) {
        this.startPoint = startPoint;
    }

    public GalbevioPOI getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(GalbevioPOI endPoint) {
        this.endPoint = endPoint;
    }

    public WalkingNavigationManager(WalkingRouteDetailActivity mainContext,
                                    WalkingRouteDetailAdapter adapter,
                                    MapView mapView,
                                    HeaderUntouchableListView routeList) {
        mActivity = mainContext;
        mAdapter = adapter;
        mMapView = mapView;
        mListView = routeList;

        // A single thread, so scheduled checks never overlap; stopNavigation shuts it down and
        // startNavigation makes a new one.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Fired on the scheduler thread; the map is read and moved on the UI thread.
        scheduledRunnable = new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("[navi]: scheduledRunnable fired");
                        if(mMyLastLocation != null){
                            LatLng usrLoc = new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
                            if(WalkingNavigationManager.this.shouldReLocate(usrLoc)){
                                mActivity.centerLocation(usrLoc);
                            }
                        }
                    }
                });
            }
        };

    }

    private boolean shouldReLocate(@NonNull LatLng pointUser){
        boolean shouldRelocate;
        try {
            // The lookup throws when currentIndex is null or past the end of allSteps, and the
            // catch turns that into false, so nothing is recentred before a step is chosen.
            WalkingRouteLine.WalkingStep step = allSteps.get(currentIndex);

            double diff = Math.abs(SystemClock.elapsedRealtime()-lastUserMoveTime);
            // RELOCATE_TO_USER_LOCATION_TIME is in seconds, the elapsed time in milliseconds.
            boolean momentary = diff > RELOCATE_TO_USER_LOCATION_TIME * 1000L;
            if(!momentary){
                shouldRelocate = false;
            }else {
                // Example: idle for 6 s and 90 m from the map centre gives true; idle for 6 s and
                // 70 m gives false.
                boolean distanceToFar = CoordUtil.getDistance(CoordUtil.ll2point(pointUser), CoordUtil.ll2point(mActivity.getCenterPointOfMap())) >= RELOCATE_TO_USER_LOCATION_DISTANCE;
                shouldRelocate = distanceToFar;
            }

        } catch (Exception e) {
            shouldRelocate = false;
        }

        return shouldRelocate;

    }

    public boolean isInNavigation() {
        return isInNavigation;
    }

    /**
     * Cancels the periodic task with interruption and shuts the executor down; the route and step
     * index stay as they are.
     */
    public void stopNavigation() {
        isInNavigation = false;
        mActivity.startNaviText.setText(R.string.start_navigation);
        mAdapter.exitNavigation();

        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        scheduler.shutdownNow();
    }

    public void startNavigation() {
        // The flag is set first so that the updateUserLocation call below already recentres and
        // picks a step.
        this.isInNavigation = true;

        mActivity.startNaviText.setText(R.string.stop_navigation);

        if (mMyLastLocation != null) {
            updateUserLocation(mMyLastLocation);
        }

        Timber.e("[navi]: start scheduledRunnable");

        // Any earlier task is cancelled, so repeated starts leave a single periodic check.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        if (isInNavigation) {
            if (scheduler.isShutdown()) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
            }
            // First run 5 s after start, then every 5 s.
            scheduledFuture = scheduler.scheduleAtFixedRate(scheduledRunnable, RELOCATE_TO_USER_LOCATION_TIME, RELOCATE_TO_USER_LOCATION_TIME, TimeUnit.SECONDS);
        }
    }

    public void updateUserLocation(BDLocation location) {
        mMyLastLocation = location;
        // Outside navigation the fix is only stored.
        if (isInNavigation()) {
            mActivity.centerLocation(new LatLng(location.getLatitude(), location.getLongitude()));

            Integer newCurIndex;
            // The first fix of a route always maps to step 0; later fixes use
            // getStepIndexByLocation, which returns null only for an empty route.
            if (currentIndex == null) {
                newCurIndex = 0;
            } else {
                newCurIndex = getStepIndexByLocation(location);
                if (newCurIndex == null) {//no steps available
                    newCurIndex = 0;
                }
            }

            if(newCurIndex != null){
                // A lower index is ignored, so the highlighted step never moves back: at step 3, a
                // fix nearest step 2 keeps 3, while one at step 5 moves to 5.
                if(currentIndex == null || (currentIndex != null && currentIndex <= newCurIndex)){
                    currentIndex = newCurIndex;
                    mAdapter.setCurrentIndex(currentIndex);
                    mAdapter.notifyDataSetChanged();
                    mListView.smoothScrollToPositionFromTop(newCurIndex, 0);
                }
            }

            // Arrival is checked only on the last step: within 10 m of its exit, a long toast is
            // shown and stopNavigation runs.
            if (!allSteps.isEmpty() && currentIndex == allSteps.size() - 1) {
                WalkingRouteLine.WalkingStep lastStep = allSteps.get(allSteps.size() - 1);

                com.baidu.mapapi.model.inner.Point usrPoint = CoordUtil.ll2point(new LatLng(location.getLatitude(), location.getLongitude()));
                com.baidu.mapapi.model.inner.Point endPoint = CoordUtil.ll2point(lastStep.getExit().getLocation());
                if (CoordUtil.getDistance(usrPoint, endPoint) < NAVIGATION_NEARBY_RANGE) {
                    String stopNaviText = BootstrapApplication.getInstance().getResources().getString(R.string.you_have_arrived_destination_navi_end);
                    Timber.e(stopNaviText);
                    Toaster.showLong(mActivity, R.string.you_have_arrived_destination_navi_end);

                    stopNavigation();
                }
            }
        }
    }

    /**
     * return the index of the first step whose entrance is nearby, otherwise the nearest step;
     * null if there are no steps
     */
    @Nullable
    private Integer getStepIndexByLocation(BDLocation targetLocation) {
        // Example with entrance distances of 30, 12 and 8 m: the loop returns 2 when it reaches
        // it; with 30, 12 and 40 m it returns 1, the nearest.
        if (!allSteps.isEmpty()) {
            LatLng userCoords = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
            com.baidu.mapapi.model.inner.Point userPoint = CoordUtil.ll2point(userCoords);
            double theMinDis = -1;
            int theMinIndex = -1;

            for (int i = 0; i < allSteps.size(); i++) {
                WalkingRouteLine.WalkingStep step = allSteps.get(i);
                LatLng stepLoc = step.getEntrance().getLocation();
                double dis = CoordUtil.getDistance(CoordUtil.ll2point(stepLoc), userPoint);
                if (dis <= NAVIGATION_NEARBY_RANGE) {
                    return i;
                }

                if(theMinDis == -1){
                    theMinDis= dis;
                    theMinIndex = i;
                }else if(dis < theMinDis){
                    theMinDis = dis;
                    theMinIndex= i;
                }
            }

            if(theMinDis != -1 && theMinIndex != -1){
                return theMinIndex;
            }else {
                return 0;
            }
        }else {
            return null;
        }
    }

    public boolean shouldReNavigation(BDLocation bdLocation) {
        // Always false outside navigation.
        if (!isInNavigation()) {
            return false;
        }

        LatLng llOrigin = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        com.baidu.mapapi.model.inner.Point pointOrigin = CoordUtil.ll2point(llOrigin);
        boolean shouldReNavigation = false;
        // Distance is measured to the nearest way point of any step, not to the path between them;
        // steps with no way points are skipped, and a route with none gives false.
        if(allSteps != null){
            Double minDist = null;
            for(int i =0; i < allSteps.size(); i++){
                WalkingRouteLine.WalkingStep step = allSteps.get(i);
                if(step.getWayPoints() != null){
                    for(LatLng ll: step.getWayPoints()){
                        double dist = CoordUtil.getDistance(pointOrigin, CoordUtil.ll2point(ll));
                        if(minDist == null||(minDist != null && dist < minDist)){
                            minDist = dist;
                        }
                    }
                }
            }

            if(minDist != null && minDist > RENAVIGATION_DIFF_DISTANCE){
                long now = SystemClock.elapsedRealtime();

                // A positive answer records the time, so for 15 s after it the method returns
                // false: 60 m off route 10 s later gives false, 20 s later true.
                if (lastReNavigationTime == null || Math.abs(now - lastReNavigationTime) > RENAVIGATION_TIME) {
                    lastReNavigationTime = SystemClock.elapsedRealtime();
                    shouldReNavigation= true;
                }
            }
        }

        return shouldReNavigation;
    }

    /**
     * Replaces the route; the overlay manager is made once and cleared on later calls. A null
     * route clears the steps and is still passed to the overlay manager.
     */
    public void setData(WalkingRouteLine routeLine){
        allSteps.clear();
        // a new route (a re-route too) is followed again from its first step
        currentIndex = null;

        if(routeLine != null && routeLine.getAllStep() != null){
            allSteps.addAll(routeLine.getAllStep());
        }

        if (walkingRouteOverlayManager == null) {
            walkingRouteOverlayManager = new WalkingRouteOverlayManager(mMapView, mActivity);
        }else {
            walkingRouteOverlayManager.clear();
        }

        walkingRouteOverlayManager.setData(routeLine);
        walkingRouteOverlayManager.drawOverlays();
    }

    /**
     * True when both are given and less than 50 m apart; the location parameter is used, not the
     * stored last location.
     */
    public boolean startPointNearUserLocation(GalbevioPOI startMarker, BDLocation mMyLastLocation) {
        if(startMarker != null && mMyLastLocation != null){
            return CoordUtil.getDistance(CoordUtil.ll2point(startMarker.getLocation().toLatLng()), CoordUtil.ll2point(new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude()))) < 50;
        }else {
            return false;
        }
    }
}
