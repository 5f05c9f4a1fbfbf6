package com.galbevio.icity.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Shared steps of the home-screen tests: start the launcher, fix the time of day. */
final class HomeTestKit {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    private HomeTestKit() {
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
        View v = find(root, text);
        while (v != null && v.findViewById(id) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    static void dump(View v, String ind) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) System.out.println("XX " + ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    /** Makes it about noon on the device and on the server (Shanghai), so lines are in service at any real time of day. */
    static long noon() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60000, "noon"));
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        shanghai.set(Calendar.HOUR_OF_DAY, 12);
        shanghai.set(Calendar.MINUTE, 0);
        stubserver.ReplacementServer.setTime(shanghai.getTimeInMillis());
        return shanghai.getTimeInMillis();
    }

    static void restoreClock() {
        TimeZone.setDefault(ORIGINAL);
        stubserver.ReplacementServer.setTime(null);
    }
}
