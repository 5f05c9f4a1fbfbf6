/*
 * Converts elapsed-realtime stamps into wall-clock display times.
 */
package com.galbevio.icity.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The wall-clock time ("HH:mm:ss") of a SystemClock.elapsedRealtime() value.
     */
    public static String displayElapsedRealtime(long elapsedRealtime) {
        // Subtracts the stamp's age from the current time: a stamp 90,000 ms old maps to the
        // current time minus 90 s.
        long wallClock = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtime);
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(wallClock));
    }
}
