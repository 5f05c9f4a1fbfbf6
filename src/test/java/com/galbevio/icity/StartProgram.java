/*
 * Starts the app the way a launcher would, lets its start-up work run, and saves the first screen
 * as a PNG. The launcher intent is resolved through the package manager, so the activity the
 * manifest marks MAIN/LAUNCHER is the one built, and it has to be a HomePageActivity. After a
 * fixed settling time the decor view is drawn into a bitmap, a showing dialog is drawn centred
 * over it, and the bitmap is written out.
 */
package com.galbevio.icity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galbevio.icity.ui.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ReplacementServer;

/**
 * The program's start (README): the replacement server, then the launcher activity through the
 * manifest's MAIN/LAUNCHER intent in Robolectric; its first screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        ReplacementServer.ensureStarted();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first resolved activity is taken; with no launcher entry get(0) throws.
        launcher.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.getComponentName());
        // asSubclass throws ClassCastException when the launcher activity is not a
        // HomePageActivity.
        HomePageActivity home = (HomePageActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(HomePageActivity.class), launcher)
                .setup().visible().get();
        // Six real seconds of idling the main looper every 20 ms, so start-up replies from the
        // replacement server can post back.
        TestSupport.settle(6000);
        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        // a dialog shown at the start (the campaign bell) is its own window: drawn on top, centred
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centring offset: on the 360x640dp xhdpi screen the root is 720x1280 px, so a 600x400
            // px dialog is moved by 60 and 440.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("first screen written to " + out.getAbsolutePath());
    }
}
