/*
 * Runs the junk clean screen end to end on real files. Before each test the external storage root
 * is emptied and refilled with files of known sizes, and one package, com.demo.app, is installed.
 * Each test opens JunkCleanActivity as the home tab's ll_clean tap does and waits for btn_clean to
 * appear, which marks the end of the scan. The tests then check the four groups and their totals,
 * stop a scan part way, delete the selected items and open a leftover's detail. The sizes make
 * every group total, and the overall 28000 bytes, distinct and traceable.
 */
package com.fenbebex.boost.clean.junk;

import com.fenbebex.boost.clean.FromHome;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.JunkCleanActivity;
import com.fenbebex.boost.clean.activity.RubbishDetailActivity;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Junk clean from its start (the home tab's ll_clean), on files laid out on the host's external
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class JunkCleanTest {
    /**
     * External storage root, deleted and rebuilt by layOut for each test.
     */
    private File root;
    /**
     * Set by open(); every assertion helper reads its views from it.
     */
    private Activity activity;

    @Before
    public void layOut() throws IOException {
        // The app's own folder (Constants.FILEPATH) is fixed when the class loads: the test's
        // storage is its parent, so that folder is on it.
        root = new File(Constants.FILEPATH).getParentFile();
        // Cleared first, so files left behind or removed by an earlier test don't change the
        // sizes.
        delete(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // System junk: thumbnails 3000, log 2000 and temp file 1000, 6000 in all.
        file("DCIM/.thumbnails/t1.jpg", 3000);
        file("logs/app.log", 2000);
        file("tmp/a.tmp", 1000);
        // The installed app's cache, 5000, counts as cache; its files/keep.dat is in no group.
        file("Android/data/com.demo.app/cache/c.bin", 5000);
        file("Android/data/com.demo.app/files/keep.dat", 900);
        // The apk group holds 7000. com.gone.app is not installed, so its data (4000) and obb
        // (6000) make 10000 of leftovers, while the song and the app's own backup are not junk.
        // Sum: 6000 + 5000 + 7000 + 10000 = 28000.
        file("Download/game.apk", 7000);
        file("Android/data/com.gone.app/files/x.dat", 4000);
        file("Android/obb/com.gone.app/main.obb", 6000);
        file("Music/song.mp3", 800);
        file(".appclean/backup/mine.apk", 8000);
        // With com.demo.app installed under the label Demo, its data folder is cache rather than a
        // leftover, and its cache row is titled Demo.
        PackageInfo demo = new PackageInfo();
        demo.packageName = "com.demo.app";
        demo.applicationInfo = new ApplicationInfo();
        demo.applicationInfo.packageName = "com.demo.app";
        demo.applicationInfo.nonLocalizedLabel = "Demo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(demo);
    }

    /** The home tab's ll_clean: new Intent(mContext, JunkCleanActivity.class). */
    private ActivityController<JunkCleanActivity> open() {
        ActivityController<JunkCleanActivity> controller = FromHome.open(JunkCleanActivity.class,
                FromHome.tap(FromHome.HOME_TAB, R.id.ll_clean));
        activity = controller.get();
        return controller;
    }

    @Test
    public void scanFillsTheFourGroups() {
        open();
        FromHome.waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        assertGroup(0, R.string.junk_system, 3000 + 2000 + 1000);
        assertGroup(1, R.string.junk_cache, 5000);
        assertGroup(2, R.string.junk_apk, 7000); // the app's own backup is not offered
        assertGroup(3, R.string.junk_residual, 4000 + 6000);
        // formatBytesInByte2 joins number and unit with ##; the header shows them in two views.
        String[] total = FormatUtils.formatBytesInByte2(28000).split("##");
        assertEquals(total[0], text(activity, R.id.tv_clean_size));
        assertEquals(total[1], text(activity, R.id.tv_clean_unit));
        assertEquals(activity.getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(28000)),
                text(activity, R.id.btn_clean));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_stop_scan).getVisibility());
        assertEquals("Demo", text(expand(1).getChildAt(0), R.id.tv_title));
        assertEquals("game.apk", text(expand(2).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void stopCancelsAndShowsWhatWasFound() throws Exception {
        // Holds the scan in the screen's first onRubbishFound (it logs there) until Stop is tapped.
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        PrintStream old = ShadowLog.stream;
        // Only the first matching line blocks, because reached is then zero. The await is capped
        // at 10 s, so the logging thread is never held for good. The override doesn't call super,
        // so log lines print nothing while it is installed.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                if (line.contains("onRubbishFound") && reached.getCount() > 0) {
                    reached.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        try {
            open();
            // False if no onRubbishFound line was logged within 10 s, so the test fails here
            // rather than in a later wait.
            assertTrue(reached.await(10, TimeUnit.SECONDS));
            TextView stop = activity.findViewById(R.id.btn_stop_scan);
            stop.performClick();
            // The label is already changed while the held scan has yet to see the stop.
            assertEquals("正在停止", stop.getText().toString());
            // Releasing lets the scan resume and see the stop, so it ends with only what it had
            // already reported.
            release.countDown();
            FromHome.waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        } finally {
            // Repeated in finally so that an early failure still frees the held thread and
            // restores the log stream for later tests; counting down a latch already at zero does
            // nothing.
            release.countDown();
            ShadowLog.stream = old;
        }
        assertEquals(View.GONE, activity.findViewById(R.id.btn_stop_scan).getVisibility());
        int rows = 0;
        long shown = 0;
        // Only groups whose size is not the formatted zero are expanded and their child counts
        // summed; exactly one item was found before the stop, and nothing was deleted.
        for (int i = 0; i < 4; i++) {
            View row = rows(activity).getChildAt(i);
            String size = text(row, R.id.tv_size);
            if (!size.equals(FormatUtils.formatBytesInByte(0))) {
                rows += expand(i).getCount();
            }
        }
        assertEquals(1, rows);
        assertTrue(new File(root, "tmp/a.tmp").exists());
    }

    @Test
    public void cleanDeletesTheSelectedAndAddsToTheTotals() {
        open();
        FromHome.waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        // Every item starts selected; tapping app.log's checkbox deselects it, dropping the
        // selection to 28000 - 2000 = 26000.
        ListView system = expand(0);
        for (int i = 0; i < system.getChildCount(); i++) {
            View row = system.getChildAt(i);
            if (text(row, R.id.tv_title).contains("app.log")) {
                row.findViewById(R.id.cb_checked).performClick();
            }
        }
        long selected = 28000 - 2000;
        assertEquals(activity.getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(selected)),
                text(activity, R.id.btn_clean));
        activity.findViewById(R.id.btn_clean).performClick();
        // One second of looper time is enough for the result panel to show.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
        // Deletion runs in the background; the wait ends once the obb folder is gone and the
        // result shows the 26000 cleaned.
        FromHome.waitFor(() -> !new File(root, "Android/obb/com.gone.app").exists()
                && FormatUtils.formatBytesInByte(selected).equals(text(activity, R.id.tv_cleand_size)));
        // The thumbnails folder, the demo cache folder and com.gone.app's data folder are removed
        // whole. The unselected log, keep.dat, the song and the app's own backup remain.
        assertFalse(new File(root, "DCIM/.thumbnails").exists());
        assertFalse(new File(root, "tmp/a.tmp").exists());
        assertFalse(new File(root, "Android/data/com.demo.app/cache").exists());
        assertFalse(new File(root, "Download/game.apk").exists());
        assertFalse(new File(root, "Android/data/com.gone.app").exists());
        assertTrue(new File(root, "logs/app.log").exists());
        assertTrue(new File(root, "Android/data/com.demo.app/files/keep.dat").exists());
        assertTrue(new File(root, "Music/song.mp3").exists());
        assertTrue(new File(root, ".appclean/backup/mine.apk").exists());
        // Both totals start empty in a fresh test application, so each equals the 26000 just
        // cleaned.
        assertEquals(FormatUtils.formatBytesInByte2(selected), CleanHelper.getTotalRubbishSize(activity));
        assertEquals(FormatUtils.formatBytesInByte2(selected), CleanHelper.getTodayRubbishSize(activity));
    }

    @Test
    public void leftoverRowOpensItsDetailLargestFirst() {
        open();
        FromHome.waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        // com.gone.app is the only leftover, so it is row 0 of group 3.
        View row = expand(3).getChildAt(0);
        assertEquals("com.gone.app", text(row, R.id.tv_title));
        row.findViewById(R.id.content_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RubbishDetailActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the detail screen gets the same extras the row tap put
        // in.
        Activity detail = Robolectric.buildActivity(RubbishDetailActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("com.gone.app", text(detail, R.id.tv_activity_title));
        RecyclerView list = detail.findViewById(R.id.rv_list);
        // Two items, largest first: the obb package (6000) before the data (4000).
        assertEquals(2, list.getChildCount());
        assertEquals("残留数据包", text(list.getChildAt(0), R.id.tv_title));
        assertEquals(FormatUtils.formatBytesInByte(6000), text(list.getChildAt(0), R.id.tv_size));
        assertEquals("残留数据", text(list.getChildAt(1), R.id.tv_title));
        assertEquals(FormatUtils.formatBytesInByte(4000), text(list.getChildAt(1), R.id.tv_size));
    }

    /**
     * The app stores the day of the month (Calendar.DATE) under updateRubbishDB at start, and the
     * test compares it with its own calendar.
     */
    @Test
    public void appStartAsksForTheDailyRuleUpdate() {
        // MyApplication.onCreate has run for this test.
        assertEquals(Calendar.getInstance().get(Calendar.DATE),
                ConfigUtils.getInt(RuntimeEnvironment.getApplication(), "updateRubbishDB"));
    }

    private void assertGroup(int position, int title, long size) {
        // getChildAt counts laid-out children, so the group is found only while its row is on
        // screen; the tall w360dp-h900dp qualifiers leave room for it, and assertNotNull fails
        // early otherwise.
        View row = rows(activity).getChildAt(position);
        assertNotNull(row);
        assertEquals(activity.getString(title), text(row, R.id.tv_title));
        assertEquals(FormatUtils.formatBytesInByte(size), text(row, R.id.tv_size));
    }

    private RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rv_list);
    }

    /** Taps a group row open and returns its child list, laid out. */
    private ListView expand(int position) {
        // Tapping content_view opens the group; idling the main looper lays out its child ListView
        // so getChildAt works on it.
        View row = rows(activity).getChildAt(position);
        row.findViewById(R.id.content_view).performClick();
        shadowOf(getMainLooper()).idle();
        return row.findViewById(R.id.lv_junk);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Writes size zero bytes after creating the parent folders, so each file's length is exactly
     * the count the tests add up.
     */
    private void file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Depth-first: children go before their folder, because File.delete cannot remove a non-empty
     * directory; listFiles returns null for plain files and missing paths, which ends the
     * recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
