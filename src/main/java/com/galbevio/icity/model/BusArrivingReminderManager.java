/*
 * Keeps one bus-arrival reminder watched at a time. Adding a reminder flags the station in two
 * maps and registers a notify listener on the station's coordinates with a 500 m radius. It then
 * starts a location client that takes a fix every 5 s. When the listener fires, it stops the
 * client, posts a system notification and a dialog naming the station, drops that reminder's map
 * entries and broadcasts a refresh action for station screens. A new reminder stops the previous
 * client and replaces the listener, so earlier stations stay flagged in the map but are no longer
 * watched.
 */
package com.galbevio.icity.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.HomePageActivity;

import java.util.HashMap;

import javax.inject.Inject;

import timber.log.Timber;

public class BusArrivingReminderManager {

    /**
     * Field initializers run in order, so this must stay above alarmMgr, which reads it.
     */
    Context context = BootstrapApplication.getInstance();

    protected static final String BUS_ARRIVING_REMINDER_ACTION = "com.galbevio.icity.bus_arriving_reminder_action";

    private static BusArrivingReminderManager instance;

    private HashMap<Long, Boolean> stationReminderHashMap = new HashMap<Long, Boolean>(); // station to bus of this line, if reminder is in action

    /**
     * Keyed by the line's unique key, so a second reminder on the same line overwrites the stop id
     * stored for that line.
     */
    private HashMap<String, Long> lineStationHashMap = new HashMap<String, Long>();

    private PendingIntent alarmIntent;

    private AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Inject
    protected BootstrapService bootstrapService;

    /**
     * Synchronized so two first calls cannot create two instances; the public constructor can
     * still make separate ones.
     */
    public static synchronized BusArrivingReminderManager getInstance() {
        if (instance == null) {
            instance = new BusArrivingReminderManager();
        }
        return instance;
    }

    public BusArrivingReminderManager() {
        // Fills bootstrapService through the application's injection component.
        BootstrapApplication.component().inject(this);
    }


    /* ===============================================================
         bus arriving reminder via BD location notification
       =============================================================== */
    LocationClient mLocClient;
    /**
     * Holds the newest reminder's listener only; removeReminder reads its station to decide
     * whether to stop watching.
     */
    NotifyListener mNotifyer;

    /**
     * Radius in metres handed to SetNotifyLocation together with the station's coordinates.
     */
    final Float NOTIFY_REGION = 500.f;     //note: coordinate is bd-09, unit m , 0 : exact right

    /**
     * Inner (non-static) class, so it reaches mLocClient, mNotifyer and the manager's UI and
     * removal methods.
     */
    public class NotifyListener extends BDNotifyListener {

        private BootstrapActivity activity;
        private ConnectingLine lineOfStation;
        private BusLineInfo.Station station;
        private String popMsg;

        @Override
        public void onNotify(BDLocation mlocation, float distance) {
            if (mlocation == null || distance < 0) {
                Timber.e("invalid data in bd onNotify()");
            } else {
                Timber.e(distance + " mi@lat " + mlocation.getLatitude() + "@lng " + mlocation.getLongitude());
                // Stops location fixes for this reminder before the UI is shown.
                if (mLocClient != null) {
                    // bus arrives at this station
                    mLocClient.stop();
                    mLocClient.removeNotifyEvent(mNotifyer);
                }
                // Both fields come from setData; without it, a fire only stops the client.
                if (popMsg != null && activity != null) {
                    showBusArrivingReminder(popMsg, activity);
                    // finish reminde task
                    removeReminder(lineOfStation, station);
                    Intent broadcastIntent = new Intent("com.galbevio.icityREFRESH_STATION_UI_ACTION");
                    BootstrapApplication.getInstance().sendBroadcast(broadcastIntent);
                }
            }

        }

        /**
         * Must run before the listener is registered, as addBusArrivingReminder does, or a fire
         * would show nothing.
         */
        public void setData(BootstrapActivity activity, ConnectingLine lineOfStation, BusLineInfo.Station station, String popMsg) {
            this.activity = activity;
            this.station = station;
            this.popMsg = popMsg;
            this.lineOfStation = lineOfStation;
        }
    }

    public void addBusArrivingReminder(ConnectingLine lineOfStation, BusLineInfo.Station station, BootstrapActivity activity) {

        // 1. cache new reminder
        Long stationId = station.stop_id;
        stationReminderHashMap.put(stationId, true);
        lineStationHashMap.put(lineOfStation.getUniqueKey(), stationId);

        // The station name is both the message shown and, through its hash, the notification id.
        String popMsg = station.stop_name;

        // 2. add BD notifyer
        if(mLocClient!=null&&mLocClient.isStarted())
            mLocClient.stop();

        mNotifyer = new NotifyListener();
        mNotifyer.setData(activity, lineOfStation, station, popMsg);

        Timber.e("SetNotifyLocation: lat@"+station.getLatitude()+" lng@"+station.getLongitude());
        // "bd09ll" matches the client's coordinate type, so the reported distance compares like
        // with like.
        mNotifyer.SetNotifyLocation(station.getLatitude(),station.getLongitude(), NOTIFY_REGION, "bd09ll");

        // A fresh client each call; the old one was stopped above and its reference is dropped
        // here.
        mLocClient = new LocationClient(BootstrapApplication.getInstance());
        mLocClient.registerNotify(mNotifyer);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//must open gps
        option.setCoorType("bd09ll");
        // Fix interval in milliseconds, so the distance is checked about every 5 s.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /* ===============================================================
       ui handlers
       =============================================================== */

    private void showNotificationImmediately(String message, BootstrapActivity ctx) {
        String bus_coming_reminder = BootstrapApplication.getInstance().getString(R.string.bus_arriving_reminder);
        // use support library to fit lower api
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(bus_coming_reminder)
                .setAutoCancel(true)
                .setTicker(bus_coming_reminder + message)
                .setContentText(message);

        // action after click
        Intent resultIntent = new Intent(ctx, HomePageActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses the same pending
        // intent to open HomePageActivity.
        PendingIntent resultPendingIntent=
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // message.hashCode(): station name is used as notification id
        int mId = message.hashCode();
        Notification notification = mBuilder.build();
        // default of notification: lights, sound, vibration
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(mId, notification);
    }

    /**
     * The notification is posted even for a finishing activity; the dialog only appears while the
     * activity is alive.
     */
    private void showBusArrivingReminder(String message, BootstrapActivity context) {
        if (context != null) {
            showNotificationImmediately(message, context);
            if (!context.isFinishing()) {
                try {
                    BusArrivingReminderDialog dialog = new BusArrivingReminderDialog(context, message);
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e, "activity window gone, reminder dialog not shown");
                }
            }
        }
    }

    /* ===============================================================
       new bus arriving reminder observers
       =============================================================== */

    public boolean isUnderReminding(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        // Looks up by stop id only, so the same station on any line reports true.
        Boolean isRemind = stationReminderHashMap.get(station.stop_id);
        if (isRemind == null) {
            isRemind = false;
        }
        return isRemind;
    }

    /**
     * remove all bus arriving reminders observed by this user
     */
    public void removeAllReminders() {
        lineStationHashMap.clear();
        stationReminderHashMap.clear();
        stopWatching();
    }

    /**
     * Clears the bookkeeping; stops the location watch when this station is the one watched (only
     * the newest reminder's station is).
     */
    public void removeReminder(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        // Both entries are removed even when this station is not the one being watched.
        stationReminderHashMap.remove(station.stop_id);
        lineStationHashMap.remove(lineOfStation.getUniqueKey());
        if (mNotifyer != null && mNotifyer.station.stop_id == station.stop_id) {
            stopWatching();
        }
    }

    /**
     * The client object is kept; the next addBusArrivingReminder replaces it.
     */
    private void stopWatching() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.removeNotifyEvent(mNotifyer);
        }
    }

    public void clearAllNotification() {
        // Only the station flags are cleared; the line map and any active location watch are left
        // as they are.
        stationReminderHashMap.clear();
    }
}
