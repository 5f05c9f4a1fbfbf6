package com.galbevio.icity;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galbevio.icity.ui.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.freshWorld();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(HomePageActivity.class.getName(), found.get(0).activityInfo.name);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, launcher).setup().get();
        TestSupport.settle(3000);
        assertNotNull(home.findViewById(R.id.bmapView));
    }
}
