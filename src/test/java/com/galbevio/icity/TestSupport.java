package com.galbevio.icity;

import android.os.Looper;

import com.baidu.location.LocationClient;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the app's tests: the replacement server, the location stand-in, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the replacement server in its start state, and the location stand-in at its default fix. */
    public static void freshWorld() {
        ReplacementServer.ensureStarted();
        ReplacementServer.reset();
        LocationClient.reset();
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
}
