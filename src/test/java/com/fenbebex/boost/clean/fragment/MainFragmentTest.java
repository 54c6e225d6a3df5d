/*
 * Drives the home tab's MainFragment under Robolectric with faked device figures, and checks its
 * storage and RAM gauges and its one-tap boost. Each test registers StatFs block counts for the
 * data directory, and in one case for a removable card. setUp fixes available RAM at 15% of the
 * runtime total, and MemoryShadow gives every process the same PSS. The fragment is then reached
 * through HomeActivity, and the test waits until the expected text appears. The boost tests also
 * install one user app with a known pid, so its kill, the stored totals and the update broadcast
 * can be checked.
 */
package com.fenbebex.boost.clean.fragment;

import android.support.v4.app.Fragment;
import com.fenbebex.boost.clean.FromHome;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.HomeActivity;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.MemoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: its storage and RAM gauges and its one-tap boost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFragmentTest.MemoryShadow.class)
public class MainFragmentTest {

    /** The framework's ActivityManager has no memory figures under Robolectric: each pid reports PSS_KB (the shortcut boost's test uses it too). */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = PSS_KB;
            }
            return infos;
        }
    }

    /**
     * Per-process PSS in KB; with a single running app the boost test expects PSS_KB * 1024 =
     * 204,800,000 bytes freed.
     */
    public static final int PSS_KB = 200000;
    /**
     * pid given to the fake running app, checked afterwards with ShadowProcess.wasKilled.
     */
    private static final int USER_PID = 4242;
    /**
     * Bytes per block as ShadowStatFs reports them, so the block counts below convert to the byte
     * figures the gauges format.
     */
    private static final long BLOCK = ShadowStatFs.BLOCK_SIZE;

    private Application app;
    /**
     * Runtime total memory as MemoryUtils reports it; the RAM gauge's total, of which setUp makes
     * 15% available.
     */
    private long maxRam;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        maxRam = MemoryUtils.getRuntimeTotalMemory();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 15% available means 85% used: with a maxRam of 1000 MB, availMem is 150 MB and the gauge
        // reads 850 MB used, 85%. The test repeats the same integer expression, so its rounding
        // matches.
        memoryInfo.availMem = maxRam * 15 / 100;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void gaugesShowInternalStorageAndRamUseInWarningColours() {
        // 1000 blocks with 50 free and 50 available gives 950 used, 95%, shown in red; RAM at 85%
        // is shown in orange.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        View view = open().getView();

        String storage = FormatUtils.formatBytesInByte(950 * BLOCK) + "/" + FormatUtils.formatBytesInByte(1000 * BLOCK);
        long usedRam = maxRam - maxRam * 15 / 100;
        String ram = FormatUtils.formatBytesInByte(usedRam) + "/" + FormatUtils.formatBytesInByte(maxRam);
        // Both gauges fill in asynchronously, so the formatted used/total strings are awaited
        // before the percentages and colours are checked.
        FromHome.waitFor(() -> storage.equals(text(view, R.id.tv_stronge_value)) && ram.equals(text(view, R.id.tv_memory_value)));

        assertEquals("95", text(view, R.id.tv_parent_value_stronge));
        assertEquals(color(R.color.red), textColor(view, R.id.tv_parent_value_stronge));
        assertEquals(color(R.color.red), textColor(view, R.id.tv_parent_unit_stronge));
        assertEquals("85", text(view, R.id.tv_parent_value));
        assertEquals(color(R.color.orange), textColor(view, R.id.tv_parent_value));
        assertEquals(color(R.color.orange), textColor(view, R.id.tv_parent_unit));
    }

    @Test
    public void storageGaugeAddsAMountedSdCard() {
        // Internal storage of 1000 blocks with 500 free, plus a mounted removable card of 1000
        // with 900 free: used 500 + 100 = 600 of 2000, 30%, shown in white.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        File card = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowStatFs.registerStats(card, 1000, 900, 900);
        View view = open().getView();

        String storage = FormatUtils.formatBytesInByte(600 * BLOCK) + "/" + FormatUtils.formatBytesInByte(2000 * BLOCK);
        FromHome.waitFor(() -> storage.equals(text(view, R.id.tv_stronge_value)));
        assertEquals("30", text(view, R.id.tv_parent_value_stronge));
        assertEquals(color(R.color.white), textColor(view, R.id.tv_parent_value_stronge));
    }

    @Test
    public void oneTapBoostKillsBackgroundAppsShowsAndRecordsTheFreedSizeThenSaysTheDeviceIsFine() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // Only com.example.game runs, at USER_PID, so it is the one process the boost can kill and
        // count.
        runningUserApp("com.example.game", USER_PID);
        View view = open().getView();
        long before = System.currentTimeMillis();

        view.findViewById(R.id.iv_boost_shortcut).performClick();
        // The spinner shows as soon as the tap is handled, before any background work finishes.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_boost_shortcut_scroll).getVisibility());
        assertNotNull("it spins", view.findViewById(R.id.iv_boost_shortcut_scroll).getAnimation());

        long freed = PSS_KB * 1024L;
        // formatBytesInByte3 returns number and unit joined by ##; the result line shows them run
        // together.
        String[] shown = FormatUtils.formatBytesInByte3(freed).split("##");
        FromHome.waitFor(() -> visible(view, R.id.tv_clean_result_2) && "已释放".equals(text(view, R.id.tv_clean_result_2)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_result).getVisibility());
        FromHome.waitFor(() -> (shown[0] + shown[1]).equals(text(view, R.id.tv_clean_result_1)));
        assertTrue(ShadowProcess.wasKilled(USER_PID));
        // The boost stores its time and adds the freed bytes to totalRubbishSize; after one boost
        // in a fresh test app that total equals freed.
        assertTrue(ConfigUtils.getLong(app, "last_boost_time") >= before);
        assertEquals(freed, ConfigUtils.getLong(app, "totalRubbishSize"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_UPDATE_CLEAN_SIZE".equals(i.getAction())));
        // The result panel hides itself later; waiting for GONE lets the second tap start from the
        // idle screen.
        FromHome.waitFor(() -> view.findViewById(R.id.ll_result).getVisibility() == View.GONE);

        // A second tap within three minutes frees nothing.
        view.findViewById(R.id.iv_boost_shortcut).performClick();
        FromHome.waitFor(() -> visible(view, R.id.tv_clean_result_2) && "设备运行良好，请保持~".equals(text(view, R.id.tv_clean_result_2)));
        // With nothing freed the size line stays invisible and the stored total is unchanged.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_clean_result_1).getVisibility());
        assertEquals(freed, ConfigUtils.getLong(app, "totalRubbishSize"));
        FromHome.waitFor(() -> view.findViewById(R.id.ll_result).getVisibility() == View.GONE);
    }

    @Test
    public void leavingHomeWhileTheBoostResultShowsKeepsTheAppRunning() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        runningUserApp("com.example.game", USER_PID);
        // Built directly rather than through open(), so the test keeps the controller and can take
        // the activity through its teardown.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View view = mainTab(home.get()).getView();

        view.findViewById(R.id.iv_boost_shortcut).performClick();
        View icon = view.findViewById(R.id.iv_clean_result);
        // The icon's third rise (500 ms offset) has ended: the run waits, then reloads the RAM gauge.
        FromHome.waitFor(() -> icon.getAnimation() != null && icon.getAnimation().getStartOffset() == 500 && icon.getAnimation().hasEnded());
        // The activity is destroyed while the run is still going. The waits that follow let that
        // work finish and record its total, so an exception thrown while the main looper runs it
        // ends the test.
        home.pause().stop().destroy();
        FromHome.waitFor(() -> ConfigUtils.getLong(app, "totalRubbishSize") > 0);
        // One more second of looper time lets anything still queued after the total is written run
        // against the destroyed screen.
        long end = System.currentTimeMillis() + 1000;
        FromHome.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The home tab as HomeActivity shows it. */
    private MainFragment open() {
        return mainTab(FromHome.home(FromHome.HOME_TAB));
    }

    /**
     * Returns the first MainFragment among the activity's fragments; the AssertionError reports a
     * home screen that has not added one.
     */
    private static MainFragment mainTab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * Installs the package and replaces the running-process list with this one entry, so the boost
     * sees exactly one user app.
     */
    private void runningUserApp(String packageName, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
        shadowOf(am).setProcesses(processes);
    }

    /**
     * Resolves a colour resource to the ARGB int that getCurrentTextColor returns, so the two
     * compare directly.
     */
    private int color(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * Throws if the id is missing or is not a TextView; inside a waitFor condition that exception
     * reaches the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int textColor(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the main looper and the worker threads run, for up to 15 s. */
}
