/*
 * Formats durations and distances as Chinese display text, and reads asset files as strings.
 */
package com.galbevio.icity.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Strings {

    /**
     * 4500 gives "1小时15分钟", 300 gives "5分钟"; under a minute counts as one minute.
     */
    public static String formatTime(int seconds) {
        // Rounds up to whole minutes: 61 s gives (61 + 59) / 60 = 2, and 0 or a negative value
        // gives 1 through the max.
        int minutes = Math.max(1, (seconds + 59) / 60);
        int hours = minutes / 60;
        // Whole hours leave out the minutes, so 3600 s gives "1小时".
        return hours > 0 ? hours + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "") : minutes + "分钟";
    }

    /**
     * 800 gives "800米", 1500 gives "1.5公里".
     */
    public static String formatDistance(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        // Locale.US keeps '.' as the decimal point whatever the device locale; 1549 becomes 1.549,
        // which prints as "1.5公里".
        return String.format(java.util.Locale.US, "%.1f公里", metres / 1000f);
    }

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFromAssert(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // buffer reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
