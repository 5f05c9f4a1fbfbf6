package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.entity.ConnectingLine;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.ReplacementServer;

import static com.galbevio.icity.TestSupport.findText;
import static com.galbevio.icity.TestSupport.markers;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the home-screen tests: the launcher, finding and touching what shows, noon. */
final class HomeTestKit {

    private HomeTestKit() {
    }

    /**
     * Built the way the launcher starts it; visible() attaches the window, so views get laid out
     * and have screen positions that the tap helpers need.
     */
    static HomePageActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomePageActivity.class, launcher).setup().visible().get();
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so a second call gives the
     * one after it, or null.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextScreen(Activity activity) {
        // Throws NullPointerException when no activity was started.
        return next(activity).getComponent().getClassName();
    }

    /**
     * The view itself counts as well as its ancestors. Gives null when v is null or nothing up to
     * the root matches.
     */
    private static View up(View v, Predicate<View> until) {
        while (v != null && !until.test(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The clickable view holding the text. */
    static View withText(View root, String text) {
        return up(findText(root, text), View::isClickable);
    }

    /** The view id in the item that shows the text. */
    static View beside(View root, String text, int id) {
        // The nearest ancestor that holds the id, so the id is looked up inside the text's own
        // item rather than anywhere on the screen.
        View item = up(findText(root, text), v -> v.findViewById(id) != null);
        return item == null ? null : item.findViewById(id);
    }

    static String textBeside(View root, String text, int id) {
        View v = beside(root, text, id);
        // Gives "" when the text or the id is missing. Throws ClassCastException when the view is
        // not a TextView.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The view holder of the list row that shows the text. */
    @SuppressWarnings("unchecked")
    static <T> T rowOf(View list, String text, Class<T> holder) {
        // The row is the nearest ancestor whose tag is the holder class.
        View row = up(findText(list, text), v -> holder.isInstance(v.getTag()));
        return row == null ? null : (T) row.getTag();
    }

    /** A tap where the view shows on screen: the window gives it to whatever lies on top there. */
    static void tapOnScreen(View target) {
        // With dx 0, only a down and an up are sent.
        swipeOnScreen(target, 0);
    }

    /** A finger put down where the view shows, moved dx pixels sideways and lifted. */
    static void swipeOnScreen(View target, float dx) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre of the view in window coordinates. The events go to the root, so a view lying
        // over the target gets them instead.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = target.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        TestSupport.settle(50);
    }

    /** The map's marker whose extra info holds an instance of the class. */
    static Marker marker(HomePageActivity home, Class<?> kind) {
        for (Marker m : markers(home.mBaiduMap)) {
            // Markers without extra info are skipped. The first match in map order wins.
            if (m.getExtraInfo() != null && kind.isInstance(m.getExtraInfo().getSerializable("EXTRA_INFO_TAG"))) {
                return m;
            }
        }
        return null;
    }

    /** The lines heading the list's rows. */
    static List<String> rows(HomePageActivity home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            // Each adapter item is a list. Only rows that start with a ConnectingLine are counted,
            // and an empty row list throws.
            Object first = ((List<?>) home.mAdapter.getItem(i)).get(0);
            if (first instanceof ConnectingLine) {
                names.add(((ConnectingLine) first).getName());
            }
        }
        return names;
    }

    /** A second of frames, the window drawn each time (a sliding drawer moves as it is drawn). */
    static void animate(Activity activity) {
        // 60 frames of 16 ms make 960 ms.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Noon on the device and on the server (Shanghai), whatever the real time; gives the server's time. */
    static long noon() {
        TestSupport.deviceClock(12 * 60);
        // Keeps today's Shanghai date and sets only the time of day, so both clocks agree on the
        // same noon.
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        shanghai.set(Calendar.HOUR_OF_DAY, 12);
        shanghai.set(Calendar.MINUTE, 0);
        shanghai.set(Calendar.SECOND, 0);
        shanghai.set(Calendar.MILLISECOND, 0);
        ReplacementServer.setTime(shanghai.getTimeInMillis());
        return shanghai.getTimeInMillis();
    }
}
