package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.model.GalbevioSchemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.galbevio.icity.ui.HomeTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** hezai:// links and outlets, and the screens nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest extends TestSupport {

    /** The screen the system opens for a tapped link. */
    private static GalbevioRouteActivity open(String uri) {
        // The BROWSABLE category makes the intent look like one fired for a tapped link, so the
        // manifest's intent filters decide which activity takes it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity gives null when no activity matches, and this line would then throw, so
        // the manifest must keep accepting the hezai scheme.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        // setup() runs create, start and resume, so by the time it returns the route screen has
        // handled the link and decided whether to finish.
        return Robolectric.buildActivity(GalbevioRouteActivity.class, view).setup().get();
    }

    @Test
    public void hezaiLinksAndOutlets() {
        // A competition view link is forwarded: the route screen finishes itself and starts
        // EventCompetitionActivity with the id and auth copied as string extras.
        GalbevioRouteActivity link = open("hezai://view?type=competition&auth=true&id=1");
        assertTrue(link.isFinishing());
        Intent competition = next(link);
        assertEquals(EventCompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", competition.getStringExtra("COMPETITION_ID"));
        assertEquals("true", competition.getStringExtra("auth"));
        // a jump works on the home page only
        link = open("hezai://jump?latitude=31.2445&longitude=121.4975&zoom=18");
        // The jump link still closes the route screen, but nothing is started from it.
        assertTrue(link.isFinishing());
        assertNull(next(link));

        HomePageActivity home = launch();
        // The same jump succeeds on the home page; the map recentres asynchronously, so the
        // latitude is polled to within 1e-9.
        assertTrue(GalbevioSchemeManager.getInstance().routeOutlet(home, "hezai://jump?latitude=31.2445&longitude=121.4975&zoom=18"));
        waitFor("jumped", () -> Math.abs(home.getCenterPointOfMap().latitude - 31.2445) < 1e-9);
        // The zoom ends at DETAILED_ZOOM_LEVEL_THRESHOLD, not at the 18 written in the link.
        assertEquals(MapActivity.DETAILED_ZOOM_LEVEL_THRESHOLD, home.mBaiduMap.getMapStatus().zoom, 0.001f);
    }

    @Test
    public void outletsTakenButNotActedOn() {
        HomePageActivity home = launch();
        GalbevioSchemeManager links = GalbevioSchemeManager.getInstance();
        // An empty link and a null activity are both refused with false.
        assertFalse(links.routeOutlet(home, ""));
        assertFalse(links.routeOutlet(null, "hezai://jump?latitude=1&longitude=2"));
        // a view link without auth and id, a bad number, an unknown action, no "?", no link at all
        assertTrue(links.routeOutlet(home, "hezai://view?type=competition"));
        links.routeOutlet(home, "hezai://jump?latitude=abc&longitude=121.4975");
        links.routeOutlet(home, "hezai://open?type=competition&auth=true&id=1");
        links.routeOutlet(home, "hezai://view");
        links.routeOutlet(home, "not a link");
        assertNull(next(home));
        // The centre stays at the starting latitude, so the jump with a non-numeric latitude did
        // not move the map.
        assertEquals(31.2365, home.getCenterPointOfMap().latitude, 1e-9);
    }

    @Test
    public void demoAndRouteScreens() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Both demo screens fill their list with 100 items.
        assertEquals(100, demo.listView.getAdapter().getCount());
        click(demo.stationIv);
        // The tap on the station icon is checked only by a colour filter now being set on it.
        assertNotNull(demo.stationIv.getColorFilter());
        click(demo.findViewById(R.id.homepage_text));
        assertEquals(HomePageActivity.class.getName(), nextScreen(demo));
        click(demo.findViewById(R.id.demo));
        assertEquals(UserInfoActivity.class.getName(), nextScreen(demo));

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        assertEquals(100, route.listView.getAdapter().getCount());
        click(route.findViewById(R.id.demo));
        // In RouteActivity the demo button changes the station icon instead of opening a screen;
        // the check reads which drawable resource it was created from.
        assertEquals(R.drawable.icon_map_collection, shadowOf(route.stationIv.getDrawable()).getCreatedFromResId());
        click(route.findViewById(R.id.homepage_text));
        assertEquals(HomePageActivity.class.getName(), nextScreen(route));
    }

    @Test
    public void imageViewerShowsTheImageAndReturnsItsPath() throws Exception {
        // A real 40x30 PNG in the cache directory gives the viewer a file to decode; PNG is
        // lossless, so the quality argument has no effect.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG, file.getPath())).setup().get();
        // The image is loaded asynchronously, so the test polls until a bitmap drawable is set.
        waitFor("image", () -> viewer.imageView.getDrawable() instanceof BitmapDrawable);
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // a non-square image comes back as the square copy saved while it was processed
        Bitmap copy = android.graphics.BitmapFactory.decodeFile(shadowOf(viewer).getResultIntent().getStringExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG));
        // The shorter side of the 40x30 original sets the square: 30 by 30.
        assertEquals(30, copy.getWidth());
        assertEquals(30, copy.getHeight());
    }
}
