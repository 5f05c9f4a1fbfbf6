/*
 * Keeps bus-arrival reminders: the user picks a lead time in a dialog, the resulting
 * RemindAbleRealTimeCar is stored in two maps (by line key and by plate), and an elapsed-realtime
 * wakeup alarm is armed halfway to the remind time. When that alarm's broadcast arrives,
 * AlarmReceiver looks the car up by plate. At the remind time it shows the reminder: a dialog
 * through a broadcast to the active activity, or a notification when no activity is active. Within
 * a minute of it, the receiver re-arms for the exact time. Otherwise it refreshes real-time data
 * in the background, which re-arms again. Showing or cancelling a reminder removes both map
 * entries, so alarms still pending for that plate then do nothing. The constructor registers the
 * alarm receiver and injects bootstrapService, which the background refresh needs.
 */
package com.galbevio.icity.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BusComingReminderCreateDialog;
import com.galbevio.icity.ui.BusComingReminderEditDialog;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.HomePageLineListAdapter;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.TimeUtil;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioCallBack;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Obtained through getInstance; every construction registers another AlarmReceiver on the
 * application context.
 */
public class BusComingReminderManager {
    /**
     * Created lazily by getInstance and then reused.
     */
    private static BusComingReminderManager instance;
    Context globalCtx = BootstrapApplication.getInstance();
    BusComingReminderCreateDialog comingReminderCreateDialog;
    BusComingReminderEditDialog comingReminderEditDialog;
    @Inject
    protected BootstrapService bootstrapService;
    private AlarmManager alarmMgr;
    /**
     * Holds only the intent last built by registerBusComing; other paths build fresh intents
     * without storing them.
     */
    private PendingIntent alarmIntent;
    /**
     * Both maps point at the same RemindAbleRealTimeCar object for a reminder;
     * addBusComingReminder and removeReminder keep them in step.
     */
    private HashMap<String, RemindAbleRealTimeCar> lineBusHashMap; //用户保存line uniqueKey-realTimeBus,经常变
    private HashMap<String, RemindAbleRealTimeCar> comingBusHashMap; //用户保存plate-realTimeBus, key不会变，但是value里面的realTimeBus里面的信息会变
    /**
     * Extra key for the plate in alarm intents; AlarmReceiver reads it back to find the reminder
     * in comingBusHashMap.
     */
    private static final String REAL_TIME_BUS_PLATE_TAG = "plate";

    public BusComingReminderManager() {
        this.lineBusHashMap = new HashMap<>();
        this.comingBusHashMap = new HashMap<>();
        this.alarmMgr = (AlarmManager) globalCtx.getSystemService(Context.ALARM_SERVICE);
        BroadcastReceiver alarmReceiver = new AlarmReceiver();
        // The action matches the one buildAlarmIntent uses, so every alarm set here comes back to
        // this receiver.
        globalCtx.registerReceiver(alarmReceiver, new IntentFilter("com.galbevio.icity.bus_coming_reminder_fired_action"));
        // Fills bootstrapService, which fetchLineRealTimeDate uses for its network requests.
        BootstrapApplication.component().inject(this);
    }

    /**
     * Synchronized so that two threads calling at the same time still end up with one instance.
     */
    public static synchronized BusComingReminderManager getInstance() {
        if (null == instance) {
            instance = new BusComingReminderManager();
        }
        return instance;
    }

    /**
     * A later reminder with the same line key or the same plate replaces the earlier value under
     * that key.
     */
    public void addBusComingReminder(RealTimeBus realTimeBus, RemindAbleRealTimeCar remindAbleRealTimeCar) {
        this.lineBusHashMap.put(realTimeBus.getLine().getUniqueKey(), remindAbleRealTimeCar);
        this.comingBusHashMap.put(realTimeBus.getPlate(), remindAbleRealTimeCar);
    }

    /**
     * Only the plate travels with the alarm, so the receiver always acts on whatever reminder the
     * map holds for that plate when it fires.
     */
    private PendingIntent buildAlarmIntent(RealTimeBus realTimeBus) {
        Intent intent = new Intent("com.galbevio.icity.bus_coming_reminder_fired_action");
        intent.putExtra(REAL_TIME_BUS_PLATE_TAG, realTimeBus.getPlate());
        //使用同一个requestCode,后面的alarm intent会挤掉前面的（见PendingIntent文档）,这里肯定是不可以的，所以使用一个随机数
        PendingIntent alarmIntent = PendingIntent.getBroadcast(globalCtx, UUID.randomUUID().hashCode(), intent, 0);
        return alarmIntent;
    }

    /**
     * ELAPSED_REALTIME_WAKEUP means notifyTime must be in the SystemClock.elapsedRealtime() base,
     * the same base all remind times here use.
     */
    private void scheduleAlarm(long notifyTime, PendingIntent alarmIntent) {
        //要唤醒屏幕
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, alarmIntent);
    }

    /**
     * A null line gives false; only the line's unique key is checked, not the plate.
     */
    public boolean isUnderRemind(ConnectingLine line) {
        if (null == line) {
            return false;
        }
        return lineBusHashMap.containsKey(line.getUniqueKey()) ? true : false;
    }

    /**
     * Alarms already set are not cancelled; when they fire, AlarmReceiver finds no entry for the
     * plate and does nothing.
     */
    public void removeReminder(RemindAbleRealTimeCar remindAbleRealTimeCar) {
        if (null == remindAbleRealTimeCar || remindAbleRealTimeCar.getRealTimeBus() == null) {
            return;
        }
        RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
        this.comingBusHashMap.remove(realTimeBus.getPlate());
        lineBusHashMap.remove(realTimeBus.getLine().getUniqueKey());
    }

    /**
     * Returns null when no reminder is stored for the plate.
     */
    public RemindAbleRealTimeCar getRemindcar(String plate) {
        RemindAbleRealTimeCar remindAbleRealTimeCar = comingBusHashMap.get(plate);
        return remindAbleRealTimeCar;
    }

    /**
     * Converts the bus time string to whole minutes, or null when the bus is null or the string
     * fits neither form below.
     */
    public Integer getTimeInMinute(RealTimeBus tmpCar) {
        Integer timeInMinutes = null;
        if (tmpCar != null) {
            String time = tmpCar.getTime();
            if (ValidationUtils.isDouble(time)) {
                // Seconds rounded up to minutes: "125" gives (125 + 59) / 60 = 3, and "60" gives
                // 1.
                timeInMinutes = (Double.valueOf(time).intValue() + 59) / 60;
            } else {
                // Keeps the digits before the marker, so "5分钟以上" yields 5; a non-integer prefix
                // leaves the result null.
                if (time.contains("分钟以上")) {
                    time = time.substring(0, time.indexOf("分钟以上"));
                    if (ValidationUtils.isInteger(time)) {
                        timeInMinutes = Integer.valueOf(time);
                    }
                }
            }
        }
        return timeInMinutes;
    }

    /**
     * Meant to be registered by an activity. It shows a BusComingReminderDialog for the
     * show-dialog broadcast sent by showBusIsComingReminder; the arriving action is only logged.
     */
    public static BroadcastReceiver createBusComingAndArrivingReceiver(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (null == intent || GalbevioUtils.isEmpty(intent.getAction())) {
                    return;
                }
                switch (intent.getAction()) {
                    case "com.galbevio.icity.bus_coming_reminder_show_dialog_action":
                        // Without the car extra there is nothing to show, so the broadcast is
                        // ignored.
                        if (intent.hasExtra("bus_coming_reminder_car_tag")) {
                            Timber.e("ready to show dialog of BUS_COMING_REMINDER_SHOW_DIALOG_ACTION");
                            BusComingReminderManager.RemindAbleRealTimeCar car = (RemindAbleRealTimeCar) intent.getSerializableExtra("bus_coming_reminder_car_tag");
                            BusComingReminderDialog dialog = new BusComingReminderDialog(activity, car);
                            dialog.show();
                        }
                        break;
                    case "com.galbevio.icity.bus_arriving_reminder_show_dialog_action":
                        Timber.e("ready to show dialog of BUS_ARRIVING_REMINDER_SHOW_DIALOG_ACTION");
                        break;
                    default:
                        break;
                }
            }
        };
        return receiver;
    }

    /**
     * The title comes from a string resource and the text is the line name. Tapping opens the
     * target activity, or HomePageActivity when none is given, with the car as an extra.
     */
    public static void showNotification(Context ctx, RemindAbleRealTimeCar remindAbleRealTimeCar, Class targetAtivityClass) {
        String bus_coming_reminder = BootstrapApplication.getInstance().getString(R.string.bus_coming_reminder);
        String message = createPopMsg(remindAbleRealTimeCar);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.icon_app)
                        .setContentTitle(bus_coming_reminder)
                        .setAutoCancel(true)
                        .setTicker(bus_coming_reminder + message)
                        .setContentText(message);

        Class c = (targetAtivityClass == null) ? HomePageActivity.class : targetAtivityClass;

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(ctx, c);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.putExtra("bus_coming_reminder_car_tag", remindAbleRealTimeCar);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means notifications opening the same activity
        // class share one PendingIntent, whose car extra is replaced by the latest call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        int mId = message.hashCode();
        Notification notification = mBuilder.build();
        // DEFAULT_ALL adds the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(mId, notification);
    }

    private void showBusIsComingReminder(RemindAbleRealTimeCar remindAbleRealTimeCar) {
        Context globalCtx = BootstrapApplication.getInstance();
        // Removed before showing so that alarms still pending for this plate find no entry and do
        // not fire the reminder again.
        removeReminder(remindAbleRealTimeCar);
        Activity activeActivity = BootstrapApplication.getInstance().getActiveActivity();
        // With no activity in front, a dialog cannot be shown, so a notification is posted that
        // reopens the last active activity.
        if (activeActivity == null) {
            showNotification(globalCtx, remindAbleRealTimeCar, BootstrapApplication.getInstance().getLastActiveActivity());
        } else {
            Intent broadcastIntent = new Intent("com.galbevio.icity.bus_coming_reminder_show_dialog_action");
            broadcastIntent.putExtra("bus_coming_reminder_car_tag", remindAbleRealTimeCar);
            globalCtx.sendBroadcast(broadcastIntent);
        }
        // The line list is refreshed in both cases; the line extra is only added when there is a
        // line.
        if (remindAbleRealTimeCar.realTimeBus.getLine() != null) {
            sendUpdateUIBroadCast(remindAbleRealTimeCar.realTimeBus.getLine());
        } else {
            sendUpdateUIBroadCast(null);
        }
    }

    private void sendUpdateUIBroadCast(@Nullable ConnectingLine line) {
        // Receivers treat a missing line extra as having no specific line.
        Intent broadcastIntent = new Intent("com.galbevio.icityREFRESH_LINE_LIST_UI_ACTION");
        if (null != line) {
            broadcastIntent.putExtra("com.galbevio.icityREFRESH_LINE_LIST_UI_ACTION_LINE_TAG", line);
        }
        BootstrapApplication.getInstance().sendBroadcast(broadcastIntent);
    }

    /**
     * Re-checks the bus's position before reminding. It needs a reminder with a plate and a line
     * that has real-time info, and returns quietly otherwise. The background call reloads the
     * line's buses and finds the one with the same plate. If the remind time is within a second,
     * it returns the car; otherwise it arms a new halfway alarm.
     */
    private void fetchLineRealTimeDate(final RemindAbleRealTimeCar remindAbleRealTimeCar) {
        if (null == remindAbleRealTimeCar) {
            return;
        }
        final RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
        if (realTimeBus == null || GalbevioUtils.isEmpty(realTimeBus.getPlate())) {
            return;
        }
        final ConnectingLine line = realTimeBus.getLine();
        if (line == null || !CarManager.getInstance().hasRealTimeInfo(line)) {
            return;
        }
        //异步查询
        SafeAsyncTask<RemindAbleRealTimeCar> task = new SafeAsyncTask<RemindAbleRealTimeCar>() {
            @Override
            public RemindAbleRealTimeCar call() throws Exception {
                RemindAbleRealTimeCar resultCar = null;
                Timber.i("[ninja track]:" + "fetchLineRealTimeDate " + line.toString() + line.getDirection());
                // 泰州专用
                if (GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null) {
                    long cityId = GalbevioSettings.getCurrentCityId();
                    final String identification = GalbevioEncrypt.getInstance()
                            .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                    GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                    BusLineResponse resp = bootstrapService.getBusLine(cityId, line.getId(), identification);
                    if (null != resp.getResult() && TextUtils.isEmpty(resp.getResult().getError())) {
                        line.setBusLineInfo(resp.getResult().toBusLineInfo(line.getDirection()));
                    }
                }
                CarManager.requestCarRealTimeInfo(line, bootstrapService);
                if (line.getRealTimeBuses() != null) {
                    CarManager.getInstance().cacheRealTimeBuses(line);
                    RealTimeBus obsoleteBus = null;
                    //遍历realtimebus 看是否找到plate一样的车
                    for (RealTimeBus car : line.getRealTimeBuses()) {
                        final String plate = car.getPlate();
                        if (realTimeBus.getPlate().equals(plate)) {
                            obsoleteBus = car;
                        }
                    }
                    if (obsoleteBus != null) {
                        // Reading from the map means a reminder removed while the request ran
                        // yields null, and nothing is shown.
                        RemindAbleRealTimeCar car = comingBusHashMap.get(obsoleteBus.getPlate());
                        if (null != car) {
                            long now = SystemClock.elapsedRealtime();
                            long remindTime = car.getRemindTimeInMilliseconds();//提醒设置的时间
                            // A one-second margin counts alarms that arrive slightly early as on
                            // time.
                            if (now + 1000 >= remindTime) {
                                resultCar = car;
                            } else {
                                // Halfway point: with now at 100000 ms and the remind time at
                                // 400000 ms, the alarm is set for 250000 ms.
                                scheduleAlarm((now + remindTime) / 2, buildAlarmIntent(car.getRealTimeBus()));
                            }
                        }
                    }
                }
                return resultCar;
            }

            @Override
            public void onSuccess(RemindAbleRealTimeCar car) {
                if (null != car) {
                    // Shows the reminder, which also removes it from both maps and refreshes the
                    // line list.
                    showBusIsComingReminder(remindAbleRealTimeCar);
                } else {
                    if (remindAbleRealTimeCar.realTimeBus.getLine() != null) {
                        sendUpdateUIBroadCast(remindAbleRealTimeCar.realTimeBus.getLine());
                    }
                }
            }
        };
        // If the refresh fails or no longer lists the plate, the reminder still fires at its
        // remind time.
        scheduleAlarm(remindAbleRealTimeCar.getRemindTimeInMilliseconds(), buildAlarmIntent(realTimeBus));
        task.execute();
    }

    /**
     * The message is just the line name; the car must have a bus with a line.
     */
    private static String createPopMsg(RemindAbleRealTimeCar car) {
        RealTimeBus realTimeBus = car.getRealTimeBus();
        ConnectingLine line = realTimeBus.getLine();
        return line.getName();
    }

    /**
     * True when the target is at most 60 seconds away.
     */
    private boolean nearTargetTime(long now, long targetTime) {
        return now + 60000 >= targetTime;
    }

    /**
     * Clears the maps only; pending alarms later find no entries and do nothing.
     */
    public void clearAllNotification() {
        this.lineBusHashMap.clear();
        this.comingBusHashMap.clear();
    }

    /**
     * The bus must have a line and a plate; otherwise the call logs and returns without storing
     * anything. It stores the reminder, then arms one alarm. Calling it again for an edited
     * reminder arms another alarm without cancelling earlier ones, and those read the updated map
     * entry.
     */
    public void registerBusComing(RealTimeBus realTimeBus, RemindAbleRealTimeCar remindAbleRealTimeCar) {
        Timber.i("registerBusComing:" + (realTimeBus == null ? "" : realTimeBus.getPlate()));
        if (realTimeBus.getLine() == null) {
            Timber.e("invalid realTimeBus has no line. " + realTimeBus);
            return;
        }
        if (GalbevioUtils.isEmpty(realTimeBus.getPlate())) {
            Timber.e("invalid realtime bus, has no plate");
            return;
        }
        alarmIntent = buildAlarmIntent(realTimeBus);
        long now = SystemClock.elapsedRealtime();
        Timber.d("start schedule at " + now + "@" + TimeUtil.displayElapsedRealtime(now) + realTimeBus.getPlate());

        addBusComingReminder(realTimeBus, remindAbleRealTimeCar);

        // With under ten seconds left, the alarm goes straight to the remind time.
        if ((remindAbleRealTimeCar.getRemindTimeInMilliseconds() - now) < 10 * 1000) {
            scheduleAlarm(remindAbleRealTimeCar.getRemindTimeInMilliseconds(), alarmIntent);
        } else {
            // Otherwise it goes halfway: with now at 0 and the remind time at 300000 ms, it fires
            // at 150000 ms, and the receiver decides again from there.
            long notifyTime = (remindAbleRealTimeCar.getRemindTimeInMilliseconds() + now) / 2;
            scheduleAlarm(notifyTime, alarmIntent);
        }
    }


    /**
     * Offers lead times from 2 minutes up to two less than the bus's minutes, capped at 20. For
     * example, 10 minutes gives 2 to 8. A bus whose time cannot be read gets no dialog.
     */
    public void showComingReminderCreateDialog(final RealTimeBus realTimeBus, HomePageLineListAdapter.ViewHolder holder, BootstrapActivity bootstrapActivity) {
        Integer time = this.getTimeInMinute(realTimeBus);
        if (null == time) {
            Timber.e("showComingReminderCreateDialog with invalid time " + time);
            return;
        }
        final int custmizeMaxTime = time - 2;
        List<Integer> spnData = new ArrayList<>();
        for (int i = 2; i <= 20; i++) {
            if (i <= custmizeMaxTime) {
                spnData.add(i);
            } else {
                break;
            }
        }

        // With exactly 3 minutes the loop adds nothing, so 2 is offered alone.
        if (spnData.isEmpty() && time == 3) {
            spnData.add(time - 1);
        }
        // At 2 minutes or less the list stays empty; a debug build shows a toast, but the dialog
        // is still opened.
        if (spnData.isEmpty()) {
            if (GalbevioSettings.isDebug()) {
                Toaster.showShort(bootstrapActivity, "error date with " + realTimeBus.getPlate() + " is " + realTimeBus.getTime() + ", can not set reminder");
            }
        }
        GalbevioCallBack confirmCB = new GalbevioCallBack() {
            @Override
            public Boolean callBack(Object args) {
                // The create dialog returns the chosen lead in minutes; any other value leaves no
                // reminder set.
                if (args instanceof Integer) {
                    final int preRemindInMinute = (int) args;
                    long now = SystemClock.elapsedRealtime();
                    Timber.d("start schedule at " + now + "@" + TimeUtil.displayElapsedRealtime(now));
                    // The bus time string is treated as seconds until arrival (or "N分钟以上" as N
                    // minutes), minus the chosen lead time. For example, 600 seconds with a
                    // 3-minute lead gives now + 420000 ms.
                    int seconds = ValidationUtils.isDouble(realTimeBus.getTime()) ? Double.valueOf(realTimeBus.getTime()).intValue() : time * 60;
                    long remindTimeInMillisecond = now + (seconds - preRemindInMinute * 60) * 1000;
                    Timber.d("preRemindInMinute " + preRemindInMinute);
                    Timber.d("start remind schedule at " + remindTimeInMillisecond + "@" + TimeUtil.displayElapsedRealtime(remindTimeInMillisecond));
                    // The stored maximum is the largest lead offered, or time minus 2 when nothing
                    // was offered.
                    BusComingReminderManager.RemindAbleRealTimeCar remindAbleRealTimeCar = new RemindAbleRealTimeCar(realTimeBus,
                            remindTimeInMillisecond, preRemindInMinute, spnData.isEmpty() ? custmizeMaxTime : spnData.get(spnData.size() - 1));
                    registerBusComing(realTimeBus, remindAbleRealTimeCar);
                    // Redraws the row so it shows the new reminder state.
                    holder.vpAdapter.notifyDataSetChanged();
                }
                return true;
            }
        };
        comingReminderCreateDialog = new BusComingReminderCreateDialog(bootstrapActivity, confirmCB, spnData);

        comingReminderCreateDialog.show();
    }

    /**
     * Runs on the manager's maps, so it only acts on plates that still have a stored reminder.
     */
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long now = SystemClock.elapsedRealtime();
            if (intent.hasExtra(REAL_TIME_BUS_PLATE_TAG)) {

                String plate = intent.getStringExtra(REAL_TIME_BUS_PLATE_TAG);
                String debugmsg = "onReceive(): plate is " + plate;
                RemindAbleRealTimeCar remindAbleRealTimeCar = comingBusHashMap.get(plate);
                if (null != remindAbleRealTimeCar) {
                    long remindTimeInMilliseconds = remindAbleRealTimeCar.getRemindTimeInMilliseconds();
                    debugmsg += ";after " + (remindTimeInMilliseconds - now) / 1000 + " seconds will alarm";
                    Timber.d(debugmsg);
                    // At the remind time, or within a second of it, the reminder is shown.
                    if (now + 1000 >= remindTimeInMilliseconds) {
                        showBusIsComingReminder(remindAbleRealTimeCar);
                    } else {//有可能闹钟时间差太久远，这里比较近才提醒
                        // Within a minute, a final alarm is armed for the exact time; further out,
                        // fetchLineRealTimeDate refreshes the bus data and arms again.
                        if (nearTargetTime(now, remindTimeInMilliseconds)) {
                            scheduleAlarm(remindTimeInMilliseconds, buildAlarmIntent(remindAbleRealTimeCar.getRealTimeBus()));
                        } else {
                            fetchLineRealTimeDate(remindAbleRealTimeCar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a stored reminder for the plate, this falls back to the create dialog. Otherwise the
     * edit dialog gets a confirm callback that moves the remind time and a cancel callback that
     * removes the reminder.
     */
    public void editExistComingReminder(final RealTimeBus realTimeBus, final HomePageLineListAdapter.ViewHolder holder, BootstrapActivity bootstrapActivity) {
        final RemindAbleRealTimeCar remindcar = this.getRemindcar(realTimeBus.getPlate());
        if (remindcar == null) {
            showComingReminderCreateDialog(realTimeBus, holder, bootstrapActivity);
        } else {
            // The lead is captured before the dialog opens, so the callback can compare the old
            // value with the new one.
            final int chosenTime = remindcar.getUserChosenTime();
            final BusComingReminderManager manager=this;
            GalbevioCallBack confirmCB = new GalbevioCallBack() {
                @Override
                public Boolean callBack(Object args) {

                    if (args instanceof BusComingReminderManager.RemindAbleRealTimeCar) {
                        Timber.e("edit callBack args " + args);
                        final RemindAbleRealTimeCar args1 = (BusComingReminderManager.RemindAbleRealTimeCar) args;
                        // A longer lead reminds earlier: the remind time moves by the change.
                        args1.setRemindTimeInMilliseconds(args1.getRemindTimeInMilliseconds() + (chosenTime - args1.getUserChosenTime()) * 60000L);
                        // Re-registering replaces both map entries and arms a new alarm for the
                        // moved time.
                        manager.registerBusComing(args1.getRealTimeBus(), args1);
                        holder.vpAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            };
            GalbevioCallBack cancelCB = new GalbevioCallBack() {
                @Override
                public Boolean callBack(Object args) {
                    if (args instanceof BusComingReminderManager.RemindAbleRealTimeCar) {
                        RemindAbleRealTimeCar args1 = (BusComingReminderManager.RemindAbleRealTimeCar) args;
                        Timber.e("cancel callBack args " + args);
                        // After removal, alarms already set for this plate find no entry and do
                        // nothing.
                        manager.removeReminder(args1);
                        holder.vpAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            };
            comingReminderEditDialog = new BusComingReminderEditDialog(bootstrapActivity, confirmCB, cancelCB, remindcar);
            comingReminderEditDialog.show();
        }
    }

    /**
     * Serializable so it can travel as an intent extra to the reminder dialog and the
     * notification's activity.
     */
    public static class RemindAbleRealTimeCar implements Serializable {
        private RealTimeBus realTimeBus;
        /**
         * In the SystemClock.elapsedRealtime() base, matching the alarms.
         */
        private long remindTimeInMilliseconds;
        /**
         * Lead time in minutes before arrival.
         */
        private int userChosenTime;
        /**
         * Largest lead offered when the reminder was created; it is fixed for the reminder's life.
         */
        private final int userMaxTime;

        public RemindAbleRealTimeCar(RealTimeBus realTimeBus, long remindTimeInMillisecon, int remindTime, int userMaxTime) {
            this.realTimeBus = realTimeBus;
            this.remindTimeInMilliseconds = remindTimeInMillisecon;
            this.userChosenTime = remindTime;
            this.userMaxTime = userMaxTime;
        }

        public RealTimeBus getRealTimeBus() {
            return realTimeBus;
        }

        public void setRealTimeBus(RealTimeBus realTimeBus) {
            this.realTimeBus = realTimeBus;
        }

        public long getRemindTimeInMilliseconds() {
            return remindTimeInMilliseconds;
        }

        public void setRemindTimeInMilliseconds(long remindTimeInMilliseconds) {
            this.remindTimeInMilliseconds = remindTimeInMilliseconds;
        }

        public int getUserChosenTime() {
            return userChosenTime;
        }

        public void setUserChosenTime(int userChosenTime) {
            this.userChosenTime = userChosenTime;
        }

        public int getUserMaxTime() {
            return userMaxTime;
        }
    }
}
