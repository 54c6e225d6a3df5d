/*
 * Drives the WeChat and QQ cleaner screens end to end under Robolectric. Each test writes
 * byte-filled files of chosen sizes and ages under the external storage root, opens a cleaner from
 * the home screen's tools tab, and checks the six group rows, the total and the clean button
 * against sums of those sizes. List-screen tests take the intent the cleaner started, build that
 * activity from it, and delete through its confirm dialog. They then hand the result back so the
 * cleaner's rows can be checked again. The cleaner and started fields carry this state between
 * helpers, so a screen must be opened before anything is handed back.
 */
package com.fenbebex.boost.clean.wechatqq;

import com.fenbebex.boost.clean.FromHome;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AudioListActivity;
import com.fenbebex.boost.clean.activity.FileListActivity;
import com.fenbebex.boost.clean.activity.ImageListActivity;
import com.fenbebex.boost.clean.activity.QQCleanActivity;
import com.fenbebex.boost.clean.activity.VideoListActivity;
import com.fenbebex.boost.clean.activity.WechatCleanActivity;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.FormatUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat and QQ clean from the tools tab (ll_clean_wechat / ll_clean_qq), on app folders laid out
 * on the host's external storage, with the image, voice, video and file lists they open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WechatQQCleanTest {
    /**
     * One day in milliseconds (86,400,000), used to backdate files so they fall into the age tabs
     * of the list screens.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Group titles in row order; the index into this array is the group position used by
     * assertGroups, openGroup and expand.
     */
    private static final String[] GROUPS = {"放心清理", "缓存文件", "聊天图片", "聊天语音", "视频文件", "其他文件"};
    /**
     * External storage root, set before each test; every fixture path and existence check is
     * relative to it.
     */
    private File root;
    /**
     * Cleaner activity under test, set by open and read by nearly every helper.
     */
    private Activity cleaner;
    /**
     * Last intent the cleaner started for a result; handBack replays it, so it must be set by
     * openGroup or by hand before handBack runs.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * Runs before each test and deletes both fixture trees, so no file from an earlier test adds
     * to the sizes; the empty-scan test depends on this.
     */
    @Before
    public void clearStorage() {
        root = Environment.getExternalStorageDirectory();
        delete(new File(root, "tencent"));
        delete(new File(root, "Android"));
    }

    /** The tools tab's rows: new Intent(mContext, WechatCleanActivity/QQCleanActivity.class). */
    private void open(Class<? extends Activity> screen) {
        // Any screen other than WechatCleanActivity is treated as QQ and gets the QQ row.
        int row = screen == WechatCleanActivity.class ? R.id.ll_clean_wechat : R.id.ll_clean_qq;
        cleaner = FromHome.open(screen, FromHome.tap(FromHome.TOOLS_TAB, row)).get();
        // The assertions that follow read scan results right after this wait, so the clean button
        // showing is the point the tests treat as ready.
        FromHome.waitFor(() -> cleaner.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
    }

    /**
     * Twelve WeChat files. Two are backdated, 400 and 30 days old, so the image list has entries
     * for more than one age tab.
     */
    private void wechatFiles() throws IOException {
        long now = System.currentTimeMillis();
        file("tencent/MicroMsg/a1b2/image2/aa/new.jpg", 3000, now);
        file("tencent/MicroMsg/a1b2/image2/bb/old.jpg", 2000, now - 400 * DAY);
        file("tencent/MicroMsg/a1b2/sns/mid.jpg", 1000, now - 30 * DAY);
        file("tencent/MicroMsg/a1b2/voice2/v.amr", 500, now);
        file("tencent/MicroMsg/a1b2/video/m.mp4", 7000, now);
        file("tencent/MicroMsg/a1b2/avatar/h", 200, now);
        file("tencent/MicroMsg/a1b2/emoji/e", 300, now);
        file("Android/data/com.tencent.mm/cache/c", 600, now);
        file("tencent/MicroMsg/xlog/x.xlog", 400, now);
        file("tencent/MicroMsg/Download/doc.pdf", 900, now);
        file("tencent/MicroMsg/Download/big.zip", 2000, now);
        file("tencent/MicroMsg/WeiXin/saved.jpg", 1500, now);
    }

    /**
     * Ten QQ files. One voice file is 400 days old, so the voice list has an entry in its oldest
     * tab.
     */
    private void qqFiles() throws IOException {
        long now = System.currentTimeMillis();
        file("tencent/MobileQQ/chatpic/chatimg/x/p.jpg", 3000, now);
        file("tencent/MobileQQ/chatpic/chatthumb/t", 100, now);
        file("tencent/MobileQQ/photo/s.jpg", 1000, now);
        file("tencent/MobileQQ/12345/ptt/a.amr", 500, now);
        file("tencent/MobileQQ/12345/ptt/b.amr", 700, now - 400 * DAY);
        file("tencent/MobileQQ/shortvideo/v.mp4", 7000, now);
        file("tencent/MobileQQ/diskcache/d", 300, now);
        file("Android/data/com.tencent.mobileqq/cache/c", 600, now);
        file("tencent/MobileQQ/log/l.log", 400, now);
        file("tencent/QQfile_recv/doc.pdf", 900, now);
    }

    @Test
    public void wechatScanFillsTheSixGroupsAndCleanDeletesTheSelected() throws IOException {
        wechatFiles();
        open(WechatCleanActivity.class);
        // Group sums from the fixture, for example 1000 = 600-byte cache file + 400-byte log, the
        // two files the clean later removes, and 4400 = 900 + 2000 + 1500 for the downloads and
        // saved image.
        assertGroups(1000, 500, 6000, 500, 7000, 4400);
        // 19400 is the sum of all six groups: 1000 + 500 + 6000 + 500 + 7000 + 4400.
        assertTotal(19400);
        // Before any change, only group 0 counts toward the button, so it shows 1000 bytes.
        assertEquals(cleaner.getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(1000)),
                text(cleaner, R.id.btn_clean));
        ListView cache = expand(1);
        assertEquals(2, cache.getChildCount());
        // The order of the two items inside the cache group is not fixed, so the avatar row is
        // picked by its title.
        View avatar = text(cache.getChildAt(0), R.id.tv_title).equals("头像缓存") ? cache.getChildAt(0) : cache.getChildAt(1);
        avatar.findViewById(R.id.cb_checked).performClick();
        // Ticking the 200-byte avatar item adds to the 1000 already selected: 1000 + 200 = 1200.
        assertEquals(cleaner.getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(1200)),
                text(cleaner, R.id.btn_clean));

        cleaner.findViewById(R.id.btn_clean).performClick();
        // Waits for the cleaned-size text because the delete finishes asynchronously.
        FromHome.waitFor(() -> FormatUtils.formatBytesInByte(1200).equals(text(cleaner, R.id.tv_cleand_size)));
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.ll_result).getVisibility());
        assertFalse(new File(root, "Android/data/com.tencent.mm/cache/c").exists());
        assertFalse(new File(root, "tencent/MicroMsg/xlog/x.xlog").exists());
        assertFalse(new File(root, "tencent/MicroMsg/a1b2/avatar/h").exists());
        // The 300-byte emoji item, left unticked in the same group, must survive.
        assertTrue(new File(root, "tencent/MicroMsg/a1b2/emoji/e").exists());
        assertTrue(new File(root, "tencent/MicroMsg/a1b2/image2/aa/new.jpg").exists());
        assertTrue(new File(root, "tencent/MicroMsg/Download/big.zip").exists());
        // The stored running totals grow by exactly what this clean removed.
        assertEquals(FormatUtils.formatBytesInByte2(1200), CleanHelper.getTotalRubbishSize(cleaner));
        assertEquals(FormatUtils.formatBytesInByte2(1200), CleanHelper.getTodayRubbishSize(cleaner));
    }

    @Test
    public void qqScanFillsTheSixGroupsAndCleanDeletesTheSafeGroup() throws IOException {
        qqFiles();
        open(QQCleanActivity.class);
        // QQ sums: 1000 = cache 600 + log 400; 300 = disk cache; 4100 = 3000 + 100 + 1000 images;
        // 1200 = 500 + 700 voice; 7000 video; 900 received file.
        assertGroups(1000, 300, 4100, 1200, 7000, 900);
        assertTotal(14500);
        assertEquals(2, expand(0).getChildCount());

        // Nothing is changed before cleaning, so only the default-selected group 0 (1000 bytes) is
        // removed.
        cleaner.findViewById(R.id.btn_clean).performClick();
        FromHome.waitFor(() -> FormatUtils.formatBytesInByte(1000).equals(text(cleaner, R.id.tv_cleand_size)));
        assertFalse(new File(root, "Android/data/com.tencent.mobileqq/cache/c").exists());
        assertFalse(new File(root, "tencent/MobileQQ/log/l.log").exists());
        // The disk-cache file belongs to group 1, which is not selected, so it stays.
        assertTrue(new File(root, "tencent/MobileQQ/diskcache/d").exists());
        assertTrue(new File(root, "tencent/QQfile_recv/doc.pdf").exists());
        assertEquals(FormatUtils.formatBytesInByte2(1000), CleanHelper.getTotalRubbishSize(cleaner));
    }

    @Test
    public void nothingFoundLeavesEveryGroupEmptyAndCleanIgnored() {
        // With both trees deleted in setup and nothing written, the scan finds nothing.
        open(WechatCleanActivity.class);
        assertGroups(0, 0, 0, 0, 0, 0);
        assertTotal(0);
        cleaner.findViewById(R.id.btn_clean).performClick();
        // Gives any delayed work a second to run, then checks that the result panel never
        // appeared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, cleaner.findViewById(R.id.ll_result).getVisibility());
    }

    @Test
    public void chatImagesOpenByAgeDeleteTheSelectedAndHandTheRestBack() throws IOException {
        wechatFiles();
        open(WechatCleanActivity.class);
        FragmentActivity list = openGroup(2, ImageListActivity.class);
        assertEquals("聊天图片", text(list, R.id.tv_activity_title));
        List<TextView> tabs = tabs(list);
        assertEquals("7天内", tabs.get(0).getText().toString());
        assertEquals("半年内", tabs.get(1).getText().toString());
        assertEquals("更早", tabs.get(2).getText().toString());
        // The first tab starts selected and coloured blue.
        assertEquals(color(list, R.color.blue), tabs.get(0).getCurrentTextColor());
        // Page 0 (recent) holds only new.jpg (3000 bytes); page 2 holds the 400-day-old image.
        RecyclerView recent = waitForGrid(list, 0, R.id.rv_image, 1);
        assertEquals(FormatUtils.formatBytesInByte(3000), text(recent.getChildAt(0), R.id.tv_size));
        assertEquals(1, waitForGrid(list, 2, R.id.rv_image, 1).getChildCount());

        recent.getChildAt(0).findViewById(R.id.cb_selected).performClick();
        assertEquals("清理：" + FormatUtils.formatBytesInByte(3000), text(list, R.id.btn_delete));
        list.findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> !new File(root, "tencent/MicroMsg/a1b2/image2/aa/new.jpg").exists());
        assertEquals(0, recent.getChildCount());
        // The stored total now holds exactly the 3000 bytes deleted from the list screen.
        assertEquals(FormatUtils.formatBytesInByte2(3000), CleanHelper.getTotalRubbishSize(list));

        // The tab strip: a tap selects the page, and the page change moves the colours.
        tabs.get(1).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(color(list, R.color.blue), tabs.get(1).getCurrentTextColor());
        assertEquals(color(list, R.color.secondary_textcolor), tabs.get(0).getCurrentTextColor());

        handBack(list);
        // After the hand-back, group 2 shrinks from 6000 to the remaining 2000 + 1000 = 3000.
        assertEquals(FormatUtils.formatBytesInByte(3000), text(rows().getChildAt(2), R.id.tv_size));
        assertTotal(19400 - 3000);
    }

    @Test
    public void voiceAndVideoListsDeleteTheSelectedAndHandTheRestBack() throws IOException {
        qqFiles();
        open(QQCleanActivity.class);
        FragmentActivity voice = openGroup(3, AudioListActivity.class);
        // The voice list has three age tabs, like the image list.
        assertEquals(3, tabs(voice).size());
        waitForList(voice, 0, 1);
        tabs(voice).get(2).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The oldest tab holds only b.amr, the 700-byte file backdated 400 days.
        ListView older = waitForList(voice, 2, 1);
        assertEquals("b.amr", text(older.getChildAt(0), R.id.file_title));
        older.getChildAt(0).findViewById(R.id.content_view).performClick();
        voice.findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> !new File(root, "tencent/MobileQQ/12345/ptt/b.amr").exists());
        handBack(voice);
        // 1200 - 700 leaves the 500-byte recent voice file in group 3.
        assertEquals(FormatUtils.formatBytesInByte(500), text(rows().getChildAt(3), R.id.tv_size));

        FragmentActivity video = openGroup(4, VideoListActivity.class);
        waitForGrid(video, 0, R.id.rv_video, 1);
        // Page 2 of the video list shows its empty view, because the only video is recent.
        FromHome.waitFor(() -> pageView(video, 2).findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // The select-all box selects the one 7000-byte video across the pages.
        video.findViewById(R.id.cb_all_check).performClick();
        assertEquals("清理：" + FormatUtils.formatBytesInByte(7000), text(video, R.id.btn_delete));
        video.findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> !new File(root, "tencent/MobileQQ/shortvideo/v.mp4").exists());
        handBack(video);
        assertEquals(FormatUtils.formatBytesInByte(0), text(rows().getChildAt(4), R.id.tv_size));
        // Both deletions are reflected in the total: 14500 - 700 - 7000 = 6800.
        assertTotal(14500 - 700 - 7000);
        // Stored total adds both list deletions: 700 + 7000 = 7700.
        assertEquals(FormatUtils.formatBytesInByte2(7700), CleanHelper.getTotalRubbishSize(cleaner));
    }

    @Test
    public void voiceListRecreatedDeletesAndHandsBackFromItsLiveTabs() throws IOException {
        qqFiles();
        open(QQCleanActivity.class);
        rows().getChildAt(3).findViewById(R.id.content_view).performClick();
        // Taps the voice row by hand instead of using openGroup, so this test can keep the
        // controller and recreate the activity.
        started = shadowOf(cleaner).getNextStartedActivityForResult();
        ActivityController<AudioListActivity> controller = Robolectric.buildActivity(AudioListActivity.class, started.intent).setup();
        waitForList(controller.get(), 0, 1);
        // Recreating the activity replaces it and its pages; the select, delete and hand-back
        // below all run on the new instance.
        FragmentActivity voice = controller.recreate().get();
        waitForList(voice, 0, 1).getChildAt(0).findViewById(R.id.content_view).performClick();
        assertEquals("清理：" + FormatUtils.formatBytesInByte(500), text(voice, R.id.btn_delete));
        voice.findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> !new File(root, "tencent/MobileQQ/12345/ptt/a.amr").exists());
        handBack(voice);
        // Deleting the 500-byte recent file leaves the 700-byte old one in group 3.
        assertEquals(FormatUtils.formatBytesInByte(700), text(rows().getChildAt(3), R.id.tv_size));
    }

    @Test
    public void otherFilesItemOpensItsFilesLargestFirstAndHandsTheRestBack() throws IOException {
        wechatFiles();
        open(WechatCleanActivity.class);
        // Item 0 of group 5 is the received-files item, which this test opens instead of the whole
        // group.
        View received = expand(5).getChildAt(0);
        assertEquals("接收的文件", text(received, R.id.tv_title));
        received.findViewById(R.id.content_view).performClick();
        started = shadowOf(cleaner).getNextStartedActivityForResult();
        // An item inside a group uses request code 1001; whole media groups use 2001 (see
        // openGroup).
        assertEquals(1001, started.requestCode);
        assertEquals(FileListActivity.class.getName(), started.intent.getComponent().getClassName());
        FragmentActivity list = Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
        // Lets the file list finish loading before its counts are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("接收的文件", text(list, R.id.tv_activity_title));
        assertEquals("文件数：2", text(list, R.id.tv_files_count));
        // 2900 = big.zip 2000 + doc.pdf 900, the two files under Download.
        assertEquals("总大小：" + FormatUtils.formatBytesInByte(2900), text(list, R.id.tv_files_size));
        ListView files = list.findViewById(R.id.lv_file);
        // Largest first: big.zip (2000) comes before doc.pdf (900).
        assertEquals("big.zip", text(files.getChildAt(0), R.id.file_title));
        assertEquals("doc.pdf", text(files.getChildAt(1), R.id.file_title));

        files.getChildAt(1).findViewById(R.id.content_view).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> !new File(root, "tencent/MicroMsg/Download/doc.pdf").exists());
        assertEquals(1, files.getCount());
        // This screen's button text differs from the media lists (a space instead of a colon);
        // nothing is selected after the delete, so it shows zero.
        assertEquals("清理 " + FormatUtils.formatBytesInByte(0), text(list, R.id.btn_delete));
        assertEquals(FormatUtils.formatBytesInByte2(900), CleanHelper.getTotalRubbishSize(list));

        handBack(list);
        // Group 5 drops from 4400 to 2000 + 1500 after losing the 900-byte PDF.
        assertEquals(FormatUtils.formatBytesInByte(2000 + 1500), text(rows().getChildAt(5), R.id.tv_size));
        assertEquals(FormatUtils.formatBytesInByte(2000),
                text(((ListView) rows().getChildAt(5).findViewById(R.id.lv_junk)).getChildAt(0), R.id.tv_size));
        // 19400 - 900 = 18500.
        assertTotal(19400 - 900);
    }

    /** Taps a media group's row and starts the list screen it asks for. */
    private FragmentActivity openGroup(int position, Class<? extends FragmentActivity> screen) {
        // Keeps the intent in started so handBack can later return the result for it.
        rows().getChildAt(position).findViewById(R.id.content_view).performClick();
        started = shadowOf(cleaner).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Media group screens are started with request code 2001, and their title extra matches
        // the group's title in GROUPS.
        assertEquals(2001, started.requestCode);
        assertEquals(GROUPS[position], started.intent.getStringExtra("title"));
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Back on a list screen; the cleaner gets its result after a collection, as may happen. */
    private void handBack(Activity list) {
        // Back must finish the list with RESULT_OK for the cleaner to accept the returned data.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result reaches the cleaner only after two garbage-collection requests, so anything
        // the list screen held only weakly may already be gone when the cleaner reads it.
        System.gc();
        System.gc();
        // Replays the finished list's result code and data into the cleaner against the intent
        // kept in started, then idles so the cleaner's rows update.
        shadowOf(cleaner).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private void confirm() {
        // Takes the most recent dialog, which is the delete confirmation just raised by the delete
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right-hand button confirms; the second of idling lets the delete proceed.
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View pageView(FragmentActivity list, int page) {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", so this finds page 1 with the tag built from the viewpager id and 1.
        Fragment fragment = list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return fragment.getView();
    }

    private static RecyclerView waitForGrid(FragmentActivity list, int page, int id, int cells) {
        // Polls until the page's grid has exactly the expected number of laid-out cells, then
        // looks the grid up again to return it.
        FromHome.waitFor(() -> ((RecyclerView) pageView(list, page).findViewById(id)).getChildCount() == cells);
        return pageView(list, page).findViewById(id);
    }

    private static ListView waitForList(FragmentActivity list, int page, int rows) {
        // Same wait as waitForGrid, but for the page's lv_file list and its row count.
        FromHome.waitFor(() -> ((ListView) pageView(list, page).findViewById(R.id.lv_file)).getChildCount() == rows);
        return pageView(list, page).findViewById(R.id.lv_file);
    }

    private static List<TextView> tabs(Activity list) {
        List<TextView> tabs = new ArrayList<>();
        // Collects every tab title in the indicator, in view order, so index 0 is the first tab.
        collectTabs(list.findViewById(R.id.magic_indicator), tabs);
        return tabs;
    }

    /**
     * Depth-first walk. Title views are collected and not searched further; other groups are
     * searched child by child; any other view is ignored.
     */
    private static void collectTabs(View view, List<TextView> tabs) {
        if (view instanceof ColorTransitionPagerTitleView) {
            tabs.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    /**
     * Checks rows 0 to sizes.length - 1. The group title is passed as the message of each size
     * check, so a failure names the group.
     */
    private void assertGroups(long... sizes) {
        for (int i = 0; i < sizes.length; i++) {
            View row = rows().getChildAt(i);
            assertEquals(GROUPS[i], text(row, R.id.tv_title));
            assertEquals(GROUPS[i], FormatUtils.formatBytesInByte(sizes[i]), text(row, R.id.tv_size));
        }
    }

    private void assertTotal(long total) {
        // formatBytesInByte2 returns the number and the unit joined by "##". Part 0 goes to the
        // big size text and part 1 to the unit beside it.
        String[] parts = FormatUtils.formatBytesInByte2(total).split("##");
        assertEquals(parts[0], text(cleaner, R.id.tv_clean_size));
        assertEquals(parts[1], text(cleaner, R.id.tv_clean_unit));
    }

    /**
     * Child indexes of this RecyclerView stand for group positions, so every row must be laid out
     * at the same time.
     */
    private RecyclerView rows() {
        return cleaner.findViewById(R.id.rv_list);
    }

    /** Taps a group row open and returns its item list, laid out. */
    private ListView expand(int position) {
        View row = rows().getChildAt(position);
        // Tapping the row's content area toggles it open. Idling lays out the inner lv_junk list
        // so its children can be counted.
        row.findViewById(R.id.content_view).performClick();
        shadowOf(getMainLooper()).idle();
        return row.findViewById(R.id.lv_junk);
    }

    private static int color(Activity a, int id) {
        return a.getResources().getColor(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Writes size zero bytes, creating parent directories first. The modification time is then set
     * and checked, since the age tabs depend on it.
     */
    private void file(String path, int size, long modified) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        assertTrue(f.setLastModified(modified));
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, so those go straight to delete.
        // Directories are emptied first, because delete only removes empty ones.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        // Deletion failures are ignored; a missing tree is the normal case on the first run.
        f.delete();
    }
}
