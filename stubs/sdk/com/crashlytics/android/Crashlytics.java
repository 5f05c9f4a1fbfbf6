// Stand-in for Crashlytics (a Fabric kit): keeps the logged lines in memory (tests read and clear
// LOGGED_LINES) and reports nowhere.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    // One line per log call: "<priority>/<tag>: <message>".
    public static final List<String> LOGGED_LINES = Collections.synchronizedList(new ArrayList<String>());

    public static void log(int priority, String tag, String msg) {
        LOGGED_LINES.add(priority + "/" + tag + ": " + msg);
    }

    /**
     * Drops the exception; Crashlytics reports it.
     */
    public static void logException(Throwable throwable) {
    }
}
