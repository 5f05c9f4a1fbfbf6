package com.galbevio.icity.ui;

import android.content.Intent;
import android.view.MotionEvent;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevio.icity.TestSupport;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.database.GreenDaoManager;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Shared steps of the home-screen tests: start the launcher, fix the time of day. */
final class HomeTestKit {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    private HomeTestKit() {
    }

    /** The test world (TestSupport) and a fresh install: the app's database and login singletons outlive a test. */
    static void fresh() {
        TestSupport.freshWorld();
        GreenDaoManager db = (GreenDaoManager) forget(GreenDaoManager.class);
        if (db != null) {
            db.getSession().getDatabase().close();
        }
        forget(GalbevioLoginManager.class);
        try {
            // ButterKnife's debounce flag is static: a test that ended right after a bound click leaves it off
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A click, then the main looper runs what it posted (ButterKnife's debounce lets the next click through). */
    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Object forget(Class<?> singleton) {
        try {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, null);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static HomePageActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomePageActivity.class, launcher).setup().visible().get();
    }

    /** The shown text view with that text. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable view holding the text (the row, button or cell a user taps). */
    static View withText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The text of view id in the item that shows the given text (e.g. a line's first arrival). */
    static String textBeside(View root, String text, int id) {
        View v = viewBeside(root, text, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    static View viewBeside(View root, String text, int id) {
        View v = find(root, text);
        while (v != null && v.findViewById(id) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? null : v.findViewById(id);
    }

    /** A finger tap (down, up) in the middle of the view. */
    static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger tap on the screen where the view shows: the window routes it to whatever lies on top there. */
    static void tapOnScreen(View target) {
        swipeOnScreen(target, 0);
    }

    /** A finger put down where the view shows and moved dx pixels sideways before it is lifted. */
    static void swipeOnScreen(View target, float dx) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View root = target.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        TestSupport.settle(50);
    }

    /** The list row (its view holder) that shows the text. */
    static Object rowOf(View list, String text, Class<?> holder) {
        View v = find(list, text);
        while (v != null && !holder.isInstance(v.getTag())) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? null : v.getTag();
    }

    /** The map's marker whose extra info holds an instance of the class. */
    static Marker marker(HomePageActivity home, Class<?> kind) {
        for (Overlay o : home.mBaiduMap.getOverlays()) {
            if (o instanceof Marker && o.getExtraInfo() != null && kind.isInstance(o.getExtraInfo().getSerializable("EXTRA_INFO_TAG"))) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Picks an item of the latest list dialog (platform or support AlertDialog). */
    static void clickItem(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        items.performItemClick(null, which, 0);
    }

    /** Runs a second of frames, drawing the window each time (a sliding drawer moves as it is drawn). */
    static void animate(android.app.Activity activity) {
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }


    /** Makes it about noon on the device and on the server (Shanghai), so lines are in service at any real time of day. */
    static long noon() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60000, "noon"));
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        shanghai.set(Calendar.HOUR_OF_DAY, 12);
        shanghai.set(Calendar.MINUTE, 0);
        shanghai.set(Calendar.SECOND, 0);
        shanghai.set(Calendar.MILLISECOND, 0);
        stubserver.ReplacementServer.setTime(shanghai.getTimeInMillis());
        return shanghai.getTimeInMillis();
    }

    static void restoreClock() {
        TimeZone.setDefault(ORIGINAL);
        stubserver.ReplacementServer.setTime(null);
    }
}
