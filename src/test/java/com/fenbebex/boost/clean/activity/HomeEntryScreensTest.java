/*
 * Robolectric tests for the memory boost and CPU cooler screens. Each case reaches its screen by
 * tapping the home tab's row through FromHome, then polls views and ConfigUtils values until the
 * work settles. Because the screens also rely on worker threads, the helpers alternate 50 ms of
 * main-looper time with 10 ms of real sleep, repeating until a condition holds or 15 s of
 * wall-clock time pass. Results are read from visibilities, texts, background colours and the
 * stored totalRubbishSize and last_boost_time.
 */
package com.fenbebex.boost.clean.activity;

import com.fenbebex.boost.clean.FromHome;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.utils.CleanUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.MemoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The memory boost and CPU cooler screens that the home tab's ll_boost and ll_cooler rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEntryScreensTest {
    /**
     * 1048576 bytes, used so the freed-size bounds can be written in whole megabytes.
     */
    private static final long MB = 1024 * 1024;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void memoryBoostCountsUpTheFreedSizeThenRecordsItAndTheBoostTime() {
        MemoryBoostActivity activity = open(MemoryBoostActivity.class);
        // Taken before any boost work, so the saved boost time must be at or after it.
        long before = System.currentTimeMillis();

        // This first back press arrives while the count is running and must be ignored.
        activity.onBackPressed();
        assertFalse("back is blocked while the count runs", activity.isFinishing());

        // Nothing to kill here, so the screen shows 100 MB up to a tenth of the RAM plus 99 MB.
        waitUntil(() -> ConfigUtils.getLong(app, "totalRubbishSize") > 0);
        long freed = ConfigUtils.getLong(app, "totalRubbishSize");
        // Example: with 4 GiB of RAM, total / 10 / MB is 409, so the freed size must lie in [100
        // MB, 509 MB).
        assertTrue(freed >= 100 * MB && freed < (MemoryUtils.getRuntimeTotalMemory() / 10 / MB + 100) * MB);
        // The formatter joins number and unit with "##", and the two parts must match the two text
        // views.
        String[] shown = FormatUtils.formatBytesInByte2(freed).split("##");
        assertEquals(shown[0], text(activity, R.id.tv_process_size));
        assertEquals(shown[1], text(activity, R.id.tv_process_unit));
        assertTrue(ConfigUtils.getLong(app, "last_boost_time") >= before);
        // Right after a boost, canBoost is false, the same window the no-clean case below relies
        // on.
        assertFalse(CleanUtils.canBoost(app));

        // Once the count is done, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memoryBoostEndsOnItsResultPanel() {
        MemoryBoostActivity activity = open(MemoryBoostActivity.class);

        // The result panel shows first, and the ripple is hidden only later, so back is tried
        // after both.
        waitUntil(() -> activity.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        waitUntil(() -> activity.findViewById(R.id.ripple_view).getVisibility() == View.INVISIBLE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memoryBoostWithinThreeMinutesOfTheLastShowsNothingToClean() {
        // Saving a boost time now puts the open inside the three-minute window, so no size is
        // stored and the no-clean panel shows.
        CleanUtils.saveBoostTime(app);
        MemoryBoostActivity activity = open(MemoryBoostActivity.class);
        idle(500);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_clean).getVisibility());
        assertEquals(0, ConfigUtils.getLong(app, "totalRubbishSize"));
    }

    @Test
    public void cpuCoolerSweepsThenCoolsUnderFallingSnowAndReachesTheBestEffect() {
        CpuCoolerActivity activity = open(CpuCoolerActivity.class);
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cpu_scan).getVisibility());
        // Sends a full down/up key pair through dispatchKeyEvent, so back travels the way a real
        // key press does, unlike onBackPressed above.
        pressBack(activity);
        assertFalse("back is blocked while it animates", activity.isFinishing());

        // The finished state is detected from the status text. By then cpu_scan is gone and the
        // snow view is showing.
        waitUntil(() -> "已达到最佳效果".equals(text(activity, R.id.tv_scan_status)));
        assertEquals(View.GONE, activity.findViewById(R.id.cpu_scan).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.falling_view).getVisibility());
        int cool = app.getResources().getColor(R.color.cpu_cool_finish_color);
        // Both backgrounds must be ColorDrawables here, or the casts throw.
        assertEquals(cool, ((ColorDrawable) activity.findViewById(R.id.root_layout).getBackground()).getColor());
        assertEquals(cool, ((ColorDrawable) activity.findViewById(R.id.rl_bg).getBackground()).getColor());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** The Intent that MainFragment's rows build (no extras). */
    private <T extends Activity> T open(Class<T> screen) {
        // Any screen other than MemoryBoostActivity maps to the cooler row.
        int row = screen == MemoryBoostActivity.class ? R.id.ll_boost : R.id.ll_cooler;
        return FromHome.open(screen, FromHome.tap(FromHome.HOME_TAB, row)).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Steps for a fixed span of wall-clock time, however many 50 ms looper ticks fit in it.
     */
    private static void idle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets the main looper and the worker threads run, for up to 15 s. */
    private static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            step();
        }
    }

    private static void step() {
        // Looper time moves 50 ms per step, while the real sleep gives worker threads time to post
        // their results.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
