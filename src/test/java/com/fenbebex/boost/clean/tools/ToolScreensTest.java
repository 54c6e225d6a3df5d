/*
 * Robolectric tests for three rows of the tools tab's list: large files, clipboard manager and
 * device info. setUp empties a storage root and marks it mounted. open() then taps the matching
 * row through FromHome and idles the main looper, and each test checks the shown texts. The
 * large-file tests write sparse files and set the size threshold through ConfigUtils, the
 * clipboard test seeds ClipboardDBUtils and the system clipboard, and the device test sets shadow
 * build, memory, StatFs and battery values before opening the screen.
 */
package com.fenbebex.boost.clean.tools;

import com.fenbebex.boost.clean.FromHome;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.ClipboardManagerActivity;
import com.fenbebex.boost.clean.activity.DeviceInfoActivity;
import com.fenbebex.boost.clean.activity.LargeFilesActivity;
import com.fenbebex.boost.clean.doc.ClipboardDBUtils;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.ClipInfo;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.DateUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools tab's list rows: large files, clipboard manager, device info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolScreensTest {
    /**
     * 1048576 bytes; the sparse files and the memory size are written in these units.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same root as in the app manager tests, wiped and recreated so files from an earlier test
        // cannot show up.
        root = new File(Constants.FILEPATH).getParentFile();
        delete(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Storage must read as mounted for the screens to scan it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The tools tab's rows: large files, clipboard, device info. */
    private Activity open(Class<? extends Activity> screen) {
        // Row 0 opens large files and row 2 the clipboard; any other class falls to row 3, used
        // here for device info.
        int row = screen == LargeFilesActivity.class ? 0 : screen == ClipboardManagerActivity.class ? 2 : 3;
        Activity activity = FromHome.open(screen, FromHome.tapRow(FromHome.TOOLS_TAB, R.id.lv_more_tools, row)).get();
        // Runs pending main-thread work so the screen has loaded before it is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void largeFilesListsTheFilesFromTheChosenSizeUpAndDeletesTheSelected() throws IOException {
        // With the default threshold, the 12 MB and 10 MB files are listed and the 9 MB one is
        // not; rows are largest first.
        file("Movies/film.mp4", 12 * MB);
        file("Download/pack.zip", 10 * MB);
        file("Download/notes.txt", 9 * MB);
        Activity screen = open(LargeFilesActivity.class);
        FromHome.waitFor(() -> screen.findViewById(R.id.rl_large_files).getVisibility() == View.VISIBLE);
        ListView list = screen.findViewById(R.id.list_large_files);
        assertEquals(2, list.getCount());
        assertEquals("film.mp4", text(list.getChildAt(0), R.id.file_title));
        assertEquals(FormatUtils.formatBytesInByte(12 * MB), text(list.getChildAt(0), R.id.file_size));
        assertEquals("pack.zip", text(list.getChildAt(1), R.id.file_title));
        assertEquals("文件数：2", text(screen, R.id.tv_files_count));
        // The total may be set after the list appears, so the test waits for it; 12 + 10 gives 22
        // MB.
        FromHome.waitFor(() -> ("总大小：" + FormatUtils.formatBytesInByte(22 * MB)).equals(text(screen, R.id.tv_files_size)));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_large_files).getVisibility());

        list.getChildAt(0).findViewById(R.id.content_view).performClick();
        // Selecting the film puts its 12 MB on the delete button.
        assertEquals("清理 " + FormatUtils.formatBytesInByte(12 * MB), text(screen, R.id.btn_delete));
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(root, "Movies/film.mp4").exists());
        assertTrue(new File(root, "Download/pack.zip").exists());
        assertEquals(1, list.getCount());
        assertEquals("文件数：1", text(screen, R.id.tv_files_count));
        FromHome.waitFor(() -> ("总大小：" + FormatUtils.formatBytesInByte(10 * MB)).equals(text(screen, R.id.tv_files_size)));
        // After the delete, nothing is selected, so the button falls back to zero bytes while the
        // total drops to 10 MB.
        assertEquals("清理 " + FormatUtils.formatBytesInByte(0), text(screen, R.id.btn_delete));
        assertEquals(FormatUtils.formatBytesInByte2(12 * MB), CleanHelper.getTotalRubbishSize(app));
    }

    @Test
    public void largeFilesFollowTheSizeSetInSettingsAndShowTheEmptyViewWhenNoneIsThatLarge() throws IOException {
        file("Download/notes.txt", 9 * MB);
        file("Download/small.txt", 4 * MB);
        // The threshold is read as a string such as 5M: the 9 MB file passes it and the 4 MB file
        // does not.
        ConfigUtils.setString(app, "largesize", "5M");
        Activity screen = open(LargeFilesActivity.class);
        FromHome.waitFor(() -> screen.findViewById(R.id.rl_large_files).getVisibility() == View.VISIBLE);
        ListView list = screen.findViewById(R.id.list_large_files);
        assertEquals(1, list.getCount());
        assertEquals("notes.txt", text(list.getChildAt(0), R.id.file_title));

        // At 20M no file qualifies; a new screen is opened so the new setting is used.
        ConfigUtils.setString(app, "largesize", "20M");
        Activity none = open(LargeFilesActivity.class);
        FromHome.waitFor(() -> none.findViewById(R.id.ll_no_large_files).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rl_large_files).getVisibility());
        // Once the empty view shows, both the list and the scanning view are hidden.
        assertEquals(View.GONE, none.findViewById(R.id.ll_scaning).getVisibility());
    }

    @Test
    public void clipboardHistoryTakesTheCurrentClipOnceAndDeletedEntriesStayGone() {
        long now = System.currentTimeMillis();
        // Seeded entries carry times of three hours and one hour ago; rows list the newer first.
        ClipboardDBUtils.addInfo(app, "older", now - 3 * 3600_000L);
        ClipboardDBUtils.addInfo(app, "old", now - 3600_000L);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied"));

        Activity screen = open(ClipboardManagerActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // The current clip, not yet stored, is placed above the stored entries.
        assertEquals("copied", text(rows.getChildAt(0), R.id.tv_title));
        assertEquals("old", text(rows.getChildAt(1), R.id.tv_title));
        assertEquals(DateUtils.parseArticleTime(now - 3600_000L), text(rows.getChildAt(1), R.id.tv_time));
        assertEquals("older", text(rows.getChildAt(2), R.id.tv_title));
        // The clip is stored on this visit; deleting it removes it from the database as well.
        rows.getChildAt(0).findViewById(R.id.content_view).performClick();
        rows.getChildAt(2).findViewById(R.id.cb_checked).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        // The delete finishes only after the looper has run for two seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_result).getVisibility());
        // The deleted entry was the current clip, so the clipboard now holds empty text.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // The empty clip is not added again: only old remains.
        assertEquals(1, ((RecyclerView) open(ClipboardManagerActivity.class).findViewById(R.id.rv_list)).getAdapter().getItemCount());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "again"));
        open(ClipboardManagerActivity.class);
        // Two visits after setting again still give two entries, not three, so one clip is stored
        // only once.
        RecyclerView again = open(ClipboardManagerActivity.class).findViewById(R.id.rv_list);
        assertEquals(2, again.getAdapter().getItemCount());
        assertEquals("again", text(again.getChildAt(0), R.id.tv_title));
        List<ClipInfo> stored = ClipboardDBUtils.getClipInfoList(app);
        assertEquals(2, stored.size());
        // The database returns the newest entry first.
        assertEquals("again", stored.get(0).text);
        assertEquals("old", stored.get(1).text);
    }

    @Test
    public void deviceInfoShowsTheSystemMemoryStorageCpuAndBattery() {
        ShadowBuild.setBrand("DemoBrand");
        ShadowBuild.setModel("DemoModel");
        ShadowBuild.setVersionRelease("9");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GB is reported as total memory.
        memory.totalMem = 3L * 1024 * MB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Registers the data directory with 8192 total blocks and 4096 free and available; the
        // shown size is total blocks times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8192, 4096, 4096);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));

        Activity screen = open(DeviceInfoActivity.class);
        assertEquals("DemoBrand", text(screen, R.id.brand));
        assertEquals("DemoModel", text(screen, R.id.model));
        assertEquals("9", text(screen, R.id.android));
        // 360 by 640 dp at xhdpi, where one dp is two pixels, gives 720 by 1280.
        assertEquals("720*1280", text(screen, R.id.resolution));
        assertEquals("87%", text(screen, R.id.battery_level));
        assertEquals("36℃", text(screen, R.id.temperature));
        // The memory line is filled in later, so the test waits for it.
        FromHome.waitFor(() -> !text(screen, R.id.ram).isEmpty());
        assertEquals(FormatUtils.formatBytesInByte(3L * 1024 * MB), text(screen, R.id.ram));
        assertEquals(FormatUtils.formatBytesInByte(8192L * ShadowStatFs.BLOCK_SIZE), text(screen, R.id.internal_storage));
        // CPU values come from the machine the test runs on, so only their form is checked.
        assertFalse(text(screen, R.id.cpu_model).isEmpty());
        assertFalse(text(screen, R.id.cpu_model).contains(" "));
        assertTrue(Integer.parseInt(text(screen, R.id.cores)) > 0);
        assertTrue(text(screen, R.id.colck_range).matches("\\d+-\\d+"));
        assertTrue(text(screen, R.id.clock_speed).matches("\\d+"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A sparse file of the given length. */
    private void file(String path, long length) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(length);
        }
    }

    /**
     * Deletes children first; listFiles returns null for plain files, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
