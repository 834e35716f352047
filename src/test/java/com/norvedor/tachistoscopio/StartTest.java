/*
 * Launches the app from its manifest and then takes the intro it opens. The ad reply's delay is
 * pinned to about two seconds. A second test confirms that a splash screen finished early starts
 * nothing later.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's launcher activity, then the activity it opens.
 * Prints the intro's texts and writes a picture of it to target/intro.png.
 * Run alone with: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheIntroAfterNoAd() throws Exception {
        // Resolving the launcher intent, rather than naming a class, tests the manifest's launcher
        // entry itself.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded from the resolved name, so whichever activity the manifest marks as
        // launcher is the one built.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The ad service answers "no ad"; the intro opens 2 s later, not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // peek leaves the intent in place, so nothing has started at 1900 ms. After 200 ms more,
        // 2100 ms in total, the intro's intent is there, bounding the delay between those two
        // times.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity intro = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.uno, R.id.due, R.id.tre, R.id.quattro}) {
            System.out.println(((TextView) intro.findViewById(id)).getText());
        }
        System.out.println("[" + ((TextView) intro.findViewById(R.id.inizia)).getText() + "]");

        // Draws the whole window into a bitmap of its laid-out size and writes it as PNG under the
        // target folder of the working directory.
        View decor = intro.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "intro.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void leavingTheSplashBeforeTheAdAnswerOpensNothing() {
        // The splash is finished and torn down before any time passes. Even 6000 ms later, well
        // past the 2 s delay, nothing may start.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().finish();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
