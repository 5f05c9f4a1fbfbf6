/*
 * Robolectric tests of the app's start. The launcher intent must resolve to the home screen, which
 * then shows 上海市 and fills its list of nearby lines. A second run of the application's onCreate
 * must set up crash reporting, Timber logging, a new dependency component and the city config. The
 * second test first clears each of those (Fabric's singleton, Timber's trees, Crashlytics'
 * recorded lines, the config), so every assert sees only what that onCreate installs. Both tests
 * use waitFor and forget from TestSupport.
 */
package com.galbevio.icity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.galbevio.icity.logging.CrashlyticsTree;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        // setPackage limits the query to this app, so the activities found are only its own
        // launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is checked, so the home screen must be the first launcher activity
        // the package manager lists.
        assertEquals(HomePageActivity.class.getName(), found.get(0).activityInfo.name);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, launcher).setup().get();
        ListView lines = home.findViewById(R.id.parallax_list_view);
        // The city label and the list fill in asynchronously. The list counts its header views, so
        // a count above the header count means at least one real line row has arrived.
        waitFor("the city and its nearby lines", () -> "上海市".equals(((TextView) home.findViewById(R.id.sidebar_current_city_text)).getText().toString())
                && lines.getAdapter().getCount() > lines.getHeaderViewsCount());
        assertNotNull(home.findViewById(R.id.bmapView));
    }

    /** The manifest's application, started again from scratch: Crashlytics, its Timber tree, the component, the config. */
    @Test
    public void applicationStartsCrashlyticsTimberComponentAndConfig() throws Exception {
        // The runner has already created this application once; the steps below undo that start so
        // it can be checked again.
        BootstrapApplication app = (BootstrapApplication) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BootstrapApplicationImpl);
        // With Fabric, the Timber forest, the recorded Crashlytics lines and the config all
        // cleared, each assert below can pass only if this onCreate installs them again.
        forget(Fabric.class);
        Timber.uprootAll();
        Crashlytics.LOGGED_LINES.clear();
        ICityConfigManager.getInstance().setCfg(null);
        // Kept so the test can prove that onCreate builds a new component rather than keeping the
        // old one.
        BootstrapComponent before = BootstrapApplication.component();

        app.onCreate();

        assertTrue(Fabric.isInitialized());
        // Exactly one tree, so onCreate plants the CrashlyticsTree and nothing else.
        assertEquals(1, Timber.forest().size());
        assertTrue(Timber.forest().get(0) instanceof CrashlyticsTree);
        // the start's own log line went through the tree to Crashlytics
        assertTrue(Crashlytics.LOGGED_LINES.toString(), Crashlytics.LOGGED_LINES.contains(Log.INFO + "/null: loadICityConfig"));
        assertNotSame(before, BootstrapApplication.component());
        assertNotNull(app.bootstrapService);
        // The loaded config maps city id 310000, the id used across these tests, to its config
        // file name.
        assertEquals("shanghai.cfg", ICityConfigManager.getInstance().getCfg().get("310000"));
        assertFalse(ICityConfigManager.getInstance().getStyles().isEmpty());
    }
}
