package com.galbevio.icity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.crashlytics.android.Crashlytics;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.util.SafeAsyncTask;
import com.garvidor.didi.openapi.DIOpenSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import butterknife.internal.DebouncingOnClickListener;
import cn.smssdk.SMSSDK;
import stubserver.ReplacementServer;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests, which extend it: a fresh world before each test, the test's own
 * work ended after it; waiting, and what tests of every area find, tap and fake on the device.
 */
public abstract class TestSupport {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public final void freshWorldBeforeTheTest() {
        freshWorld();
    }

    /** Work a test started ends within it: what it posts back would otherwise run in the next test's start. */
    @After
    public final void quietAfterTheTest() {
        quiet();
    }

    /**
     * Starts the replacement server in its start state (real clock), the location stand-in at its default
     * fix, the device in its own time zone. State that outlives Robolectric's per-test application is
     * dropped: the app's singletons (database, login, managers holding the old application), its static
     * city and position, the stand-ins' settings, ButterKnife's click-debounce flag, the local broadcasts'
     * receivers (the config is reloaded by each test's application start). Only the newest Timber tree
     * stays, and Crashlytics' record starts empty. The device's media scanner is there.
     */
    public static void freshWorld() {
        ReplacementServer.ensureStarted();
        ReplacementServer.reset();
        ReplacementServer.setTime(null);
        TimeZone.setDefault(ZONE);
        LocationClient.reset();
        GreenDaoManager db = (GreenDaoManager) forget(GreenDaoManager.class);
        if (db != null) {
            db.getSession().getDatabase().close();
        }
        CarManager cars = (CarManager) forget(CarManager.class);
        if (cars != null) {
            cars.clearCache();
        }
        for (Class<?> singleton : new Class<?>[]{GalbevioLoginManager.class, FavouriteManager.class, CampaignEventManager.class,
                BusComingReminderManager.class, BusArrivingReminderManager.class}) {
            forget(singleton);
        }
        set(GalbevioSettings.class, "currentCityId", -1L);
        set(GalbevioSettings.class, "currentCityName", null);
        set(GalbevioSettings.class, "currentCityConfig", new GalbevioSettings.CityConfig());
        HomePageActivity.lastLocation = null;
        HomePageActivity.lastLocationAddress = null;
        BusRealTimeProvider.getInstance().setAllInterfaces(null);
        SMSSDK.unregisterAllEventHandler();
        SsoHandler.setNextAnswer(null);
        RoutePlanSearch.noRoute = false;
        DIOpenSDK.lastPageRequest = null;
        set(DebouncingOnClickListener.class, "enabled", true);
        set(LocalBroadcastManager.class, "mInstance", null);
        List<Timber.Tree> trees = Timber.forest();
        if (trees.size() > 1) {
            Timber.uprootAll();
            Timber.plant(trees.get(trees.size() - 1));
        }
        Crashlytics.LOGGED_LINES.clear();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Idles the main looper until no worker task runs (each waits for what it posts to the main thread). */
    public static void quiet() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field(null, SafeAsyncTask.class, "EXECUTOR");
        int[] idle = {0};
        waitFor("the test's worker tasks to end", () -> (idle[0] = workers.getActiveCount() == 0 ? idle[0] + 1 : 0) > 2);
    }

    /** Sets the static field, returning what it held. */
    public static Object set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, value);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clears the static singleton field "instance" of the class, returning what it held. */
    public static Object forget(Class<?> singleton) {
        return set(singleton, "instance", null);
    }

    /** The field's value (static when target is null). */
    public static Object field(Object target, Class<?> declaring, String name) {
        try {
            Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (work runs on worker threads and posts back). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted work and short worker tasks run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes the device's local time now the given minute of the day (+30 s), whatever the real time, by its time zone. */
    public static void deviceClock(int minuteOfDay) {
        long day = 86400000L;
        long offset = Math.floorMod(minuteOfDay * 60000L + 30000 - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** A click, and what it posted run. */
    public static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first shown text view under root with exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The map's markers, in the order they were added. */
    public static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** Confirms the latest alert (its click is handled through the main looper). */
    public static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The message of the latest alert while it shows, else null. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Taps the view that takes a photo; the camera writes a picture into the file the app gave it. */
    public static void takePhoto(Activity host, View trigger) throws Exception {
        click(trigger);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Parcelable[] cameras = request.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri out = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /**
     * The device's media scanner, which the framework asks to turn the camera's file Uri into a
     * content Uri when an app below API 30 starts the camera; it keeps the file Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
