package com.galbevio.icity;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.crashlytics.android.Crashlytics;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.database.GreenDaoManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the app's tests: the replacement server, the location stand-in, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the replacement server in its start state, and the location stand-in at its default fix.
     * The app's database and login state live in singletons that outlive Robolectric's per-test
     * application: they are dropped here, so each test starts with an empty database and no login.
     * Each test's application plants its Timber tree: only the newest stays, and Crashlytics' record
     * starts empty.
     */
    public static void freshWorld() {
        ReplacementServer.ensureStarted();
        ReplacementServer.reset();
        LocationClient.reset();
        GreenDaoManager db = (GreenDaoManager) forget(GreenDaoManager.class);
        if (db != null) {
            db.getSession().getDatabase().close();
        }
        forget(GalbevioLoginManager.class);
        List<Timber.Tree> trees = Timber.forest();
        if (trees.size() > 1) {
            Timber.uprootAll();
            Timber.plant(trees.get(trees.size() - 1));
        }
        Crashlytics.LOGGED_LINES.clear();
        Crashlytics.LOGGED_EXCEPTIONS.clear();
    }

    /** Clears the static singleton field "instance" of the class, returning what it held. */
    public static Object forget(Class<?> singleton) {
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
