/*
 * Runs the launch path on Robolectric and saves a picture of where it leads. It grants StartTest's
 * permissions and feeds host disk and JVM heap figures to the shadowed StatFs and ActivityManager.
 * It then builds SplashActivity from the package's launch intent and advances the main looper so
 * the splash starts its next screen. That screen is built from the started Intent, and its decor
 * view is measured, laid out and drawn into a 720 x 1440 bitmap that is written as a PNG.
 */
package com.fenbebex.boost.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, as README says (mvn -B test -Dtest=StartApp): boots MyApplication,
 * launches the manifest's launcher activity, lets the splash move on, and draws the screen it
 * reaches into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, as in StartTest's later-launch case, where no tips dialog appears and
        // the splash moves on by itself.
        shadowOf(app).grantPermissions(StartTest.PERMISSIONS);
        // The host's storage stands for the device's data partition.
        File disk = new File("/");
        // StatFs counts 4096-byte blocks, so byte totals are divided by 4096: 64 GiB becomes
        // 16777216 blocks. The int casts hold up to 2^31-1 blocks, just under 8 TiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        // and the JVM's free memory for the device's available RAM.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Heap the JVM can still get: the unreserved headroom (max minus total) plus what is free
        // inside the current heap.
        memory.availMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Three seconds of looper time is more than the 2.6 s after which StartTest sees the
        // splash start Home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is loaded from the started Intent, so whichever screen the splash chose is the
        // one built.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        View decor = activity.getWindow().getDecorView();
        int width = 720, height = 1440;
        // EXACTLY specs force 720 x 1440 pixels, which is w360dp-h720dp at xhdpi's scale factor of
        // 2.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + screen.getSimpleName() + "; picture: " + out.getAbsolutePath());
    }
}
