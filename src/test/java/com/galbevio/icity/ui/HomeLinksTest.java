package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.model.GalbevioSchemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    @Before
    public void setUp() {
        HomeTestKit.fresh();
    }

    @After
    public void tearDown() {
        HomeTestKit.restoreClock();
    }

    private Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        return view.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }

    @Test
    public void h12_hezaiLinksAndOutlets() {
        GalbevioRouteActivity route = Robolectric.buildActivity(GalbevioRouteActivity.class,
                link("hezai://view?type=competition&auth=true&id=1")).setup().get();
        assertTrue(route.isFinishing());
        Intent competition = shadowOf(route).getNextStartedActivity();
        assertEquals(EventCompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", competition.getStringExtra("COMPETITION_ID"));
        assertEquals("true", competition.getStringExtra("auth"));

        // a jump link works on the home page only
        route = Robolectric.buildActivity(GalbevioRouteActivity.class, link("hezai://jump?latitude=31.2445&longitude=121.4975&zoom=18")).setup().get();
        assertTrue(route.isFinishing());
        assertNull(shadowOf(route).getNextStartedActivity());

        HomePageActivity home = HomeTestKit.launch();
        assertTrue(GalbevioSchemeManager.getInstance().routeOutlet(home, "hezai://jump?latitude=31.2445&longitude=121.4975&zoom=18"));
        TestSupport.waitFor("jumped", () -> Math.abs(home.getCenterPointOfMap().latitude - 31.2445) < 1e-9);
        assertEquals(MapActivity.DETAILED_ZOOM_LEVEL_THRESHOLD, home.mBaiduMap.getMapStatus().zoom, 0.001f);

        GalbevioSchemeManager.getInstance().routeOutlet(home, "http://127.0.0.1:8089/pages/race.html");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/pages/race.html", web.getStringExtra("URL_FLAG"));
    }

    @Test
    public void schemeManagerRules() {
        HomePageActivity home = HomeTestKit.launch();
        GalbevioSchemeManager links = GalbevioSchemeManager.getInstance();
        assertFalse(links.routeOutlet(home, ""));
        assertFalse(links.routeOutlet(null, "hezai://jump?latitude=1&longitude=2"));
        // taken but not acted on: a single argument is never read, a bad number, an unknown action, no "?"
        assertTrue(links.routeOutlet(home, "hezai://view?type=competition"));
        links.routeOutlet(home, "hezai://jump?latitude=abc&longitude=121.4975");
        links.routeOutlet(home, "hezai://open?type=competition&auth=true&id=1");
        links.routeOutlet(home, "hezai://view");
        links.routeOutlet(home, "not a link");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(31.2365, home.getCenterPointOfMap().latitude, 1e-9);

        // a finished competition is refused with a message; a running one opens
        links.routeOutlet(home, "hezai://view?type=competition&auth=true&id=1&end_time=2019-12-31%2023:59:59");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.the_competition_is_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        links.routeOutlet(home, "hezai://view?type=competition&auth=false&id=2&end_time=2099-12-31%2023:59:59");
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("COMPETITION_ID"));
    }

    @Test
    public void x1_demoAndRouteScreens() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertEquals(100, demo.listView.getAdapter().getCount());
        HomeTestKit.click(demo.stationIv);
        assertNotNull(demo.stationIv.getColorFilter());
        HomeTestKit.click(demo.findViewById(R.id.homepage_text));
        assertEquals(HomePageActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        HomeTestKit.click(demo.findViewById(R.id.demo));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        assertEquals(100, route.listView.getAdapter().getCount());
        HomeTestKit.click(route.findViewById(R.id.demo));
        assertEquals(R.drawable.icon_map_collection, shadowOf(route.stationIv.getDrawable()).getCreatedFromResId());
        HomeTestKit.click(route.findViewById(R.id.homepage_text));
        assertEquals(HomePageActivity.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void x1_imageViewerShowsTheImageAndReturnsItsPath() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG, file.getPath())).setup().get();
        TestSupport.waitFor("image", () -> viewer.imageView.getDrawable() instanceof BitmapDrawable);
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(file.getPath(), shadowOf(viewer).getResultIntent().getStringExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG));
    }
}
