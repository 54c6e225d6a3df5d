/*
 * Checks under Robolectric that the one-tap boost started from a launcher shortcut kills running
 * user apps, leaves system apps and its own process alone, then shows the freed size in a toast
 * and finishes. It also checks that a boost requested soon after a recorded one kills nothing.
 * setUp installs two packages, one flagged as system, and gives the shadow ActivityManager three
 * running processes, so both tests start from the same process list. The expected freed size comes
 * from MainFragmentTest.MemoryShadow's PSS_KB value.
 */
package com.fenbebex.boost.clean.activity;

import com.fenbebex.boost.clean.fragment.MainFragmentTest;
import com.fenbebex.boost.clean.FromHome;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenbebex.boost.clean.utils.CleanUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher shortcut's one-tap boost, with the process-kill rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFragmentTest.MemoryShadow.class)
public class ShortcutBoostActivityTest {

    /**
     * Both pids differ from the 1000 used for the app's own process, so wasKilled can tell the
     * three processes apart.
     */
    private static final int USER_PID = 4242, SYSTEM_PID = 4343;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install("com.example.game", 0);
        // FLAG_SYSTEM marks this package as a system app, which the first test expects the boost
        // to leave running.
        install("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own package is listed as running, so the test can prove the boost never kills
        // its own process.
        processes.add(process(app.getPackageName(), 1000));
        processes.add(process("com.example.game", USER_PID));
        processes.add(process("com.example.systemui", SYSTEM_PID));
        // Replaces the shadow's running-process list. This is the list the boost walks when it
        // picks what to kill.
        shadowOf(am).setProcesses(processes);
    }

    @Test
    public void shortcutBoostKillsBackgroundAppsThenToastsFreedSizeAndFinishes() throws InterruptedException {
        ActivityController<ShortcutBoostActivity> controller = open();
        ShortcutBoostActivity activity = controller.get();
        // The kill runs in real time while waitFor plays the 20 s spin five times as fast, so a slow
        // machine could end the spin first: the kill is let finish before the looper runs.
        long end = System.currentTimeMillis() + 15000;
        // Polls every 10 ms for up to 15 s. A timeout just falls through, and the wasKilled
        // assertion below then reports the failure.
        while (!ShadowProcess.wasKilled(USER_PID) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        FromHome.waitFor(activity::isFinishing);

        // Only the game process is killed, so the freed amount is one process's PSS converted from
        // kilobytes to bytes. For example, a PSS_KB of 100 gives 102400 bytes.
        long freed = MainFragmentTest.PSS_KB * 1024L;
        assertEquals("加速完成，释放内存：" + FormatUtils.formatBytesInByte(freed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(USER_PID));
        assertFalse("system apps are kept", ShadowProcess.wasKilled(SYSTEM_PID));
        assertFalse("the app never kills itself", ShadowProcess.wasKilled(1000));
        // The stored totals start at zero in a fresh test application, so each one should equal
        // exactly this single boost's amount.
        assertEquals(freed, ConfigUtils.getLong(app, "totalRubbishSize"));
        assertEquals(freed, ConfigUtils.getLong(app, "todayRubbishSize"));
    }

    @Test
    public void boostWithinThreeMinutesOfTheLastOneKillsNothingAndSaysTheDeviceRunsWell() {
        // Records a boost at the current time, so the shortcut's boost falls inside the window
        // since the last one.
        CleanUtils.saveBoostTime(app);
        ShortcutBoostActivity activity = open().get();

        FromHome.waitFor(activity::isFinishing);

        assertEquals("加速完成，设备运行良好", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(USER_PID));
        // Nothing was freed, so nothing is added to the running total.
        assertEquals(0, ConfigUtils.getLong(app, "totalRubbishSize"));
    }

    /** What the launcher shortcut made by Settings' "tap boost" row (ShortcutUtils) starts. */
    private ActivityController<ShortcutBoostActivity> open() {
        // ACTION_MAIN matches the intent a launcher shortcut sends.
        Intent intent = new Intent(app, ShortcutBoostActivity.class).setAction(Intent.ACTION_MAIN);
        // setup() drives the activity through create, start and resume, so the boost begins as it
        // would on a real launch.
        return Robolectric.buildActivity(ShortcutBoostActivity.class, intent).setup();
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // The shadow package manager now answers with this info, including the flags the boost
        // reads to tell system apps from user apps.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName, int pid) {
        // The package list holds only the package itself, which ties each pid to one installed
        // package.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        return info;
    }

}
