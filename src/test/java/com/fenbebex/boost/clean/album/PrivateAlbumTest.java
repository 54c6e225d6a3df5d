/*
 * Drives the private album end to end under Robolectric. Before each test, pictures and videos are
 * written under external storage and registered with MediaStoreHost at authority "media". The
 * album is then opened from the tools tab's row, the picker activity it starts is run, and the
 * picker's result is handed back to the album by hand. The checks cover grouping and counts in the
 * picker, moving picks into Constants.PRIVATE_PATH, restoring, deleting with freed-size
 * accounting, picks surviving a recreation, and the number-lock gate. The helpers share state:
 * picker() stores its request in pickerRequest, which hide() needs, so picker must run first.
 */
package com.fenbebex.boost.clean.album;

import com.fenbebex.boost.clean.FromHome;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.PrivateAlbumActivity;
import com.fenbebex.boost.clean.activity.SelectAlbumActivity;
import com.fenbebex.boost.clean.applock.activity.LocalNumLockActivity;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.doc.PrivateAlbumDBUtils;
import com.fenbebex.boost.clean.fragment.PrivateImageFragment;
import com.fenbebex.boost.clean.fragment.PrivateVideoFragment;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private album from its start (the tools tab's list), with its picker, on pictures and videos
 * laid out on the host's storage and media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PrivateAlbumTest {
    private Application app;
    /**
     * Storage root that every media path in the tests is relative to.
     */
    private File root;
    private PrivateAlbumActivity album;

    @Before
    public void layOut() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Constants.FILEPATH is fixed when the class loads: the test's storage is its parent.
        root = new File(Constants.FILEPATH).getParentFile();
        // Removes whatever earlier tests left under the root, since these are real files on disk.
        delete(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the test provider at authority "media", so MediaStore content URIs resolve to
        // its table.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // Grants the storage permissions up front so the album and picker can read and move files
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last argument is date_modified. The assertions expect the group with the newest
        // entry first: among pictures, Camera (40) comes before Screenshots (20); among videos,
        // Camera's c.mp4 (50) comes before Movies (10).
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 1000, 40);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 2000, 30);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screenshots/a.png", 3000, 20);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", 4000, 10);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/c.mp4", 500, 50);
    }

    /** The tools tab's row: new Intent(mContext, PrivateAlbumActivity.class). */
    private void open() {
        // Opens the album from the second row of the tools tab's list, then runs work posted to
        // the main looper.
        album = FromHome.open(PrivateAlbumActivity.class, FromHome.tapRow(FromHome.TOOLS_TAB, R.id.lv_more_tools, 1)).get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void picksAreGroupedAndMoveIntoTheAlbum() throws IOException {
        open();
        // tv_empty showing on the pictures page means the page has loaded with nothing hidden yet.
        FromHome.waitFor(() -> visible(page(0), R.id.tv_empty));

        SelectAlbumActivity picker = picker(0);
        RecyclerView grid = picker.findViewById(R.id.rv_list);
        // The 5 children are two group headers plus three pictures: header, a.jpg, b.jpg, header,
        // a.png.
        assertEquals(5, grid.getChildCount());
        assertEquals("Camera", text(grid.getChildAt(0), R.id.tv_group));
        assertEquals("0/2", text(grid.getChildAt(0), R.id.tv_count));
        assertEquals("Screenshots", text(grid.getChildAt(3), R.id.tv_group));
        assertFalse(visible(grid.getChildAt(1), R.id.iv_video_flag));
        // Pressing OK with nothing selected must show a toast and keep the picker open.
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("没有选择", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Ticking the Camera header's box selects both of its pictures, which moves the count from
        // 0/2 to 2/2.
        tap(grid.getChildAt(0), R.id.cb_selected);
        assertEquals("2/2", text(grid.getChildAt(0), R.id.tv_count));
        // The pictures page should then show 3 rows: the Camera header and its two pictures.
        hide(picker, 0, 3);

        assertFalse(new File(root, "DCIM/Camera/a.jpg").exists());
        assertFalse(new File(root, "DCIM/Camera/b.jpg").exists());
        assertTrue(new File(root, "Pictures/Screenshots/a.png").exists());
        // The hidden copy is named after the file without its extension ("a" for a.jpg) and must
        // match the original byte for byte.
        assertArrayEquals(content("DCIM/Camera/a.jpg", 1000), Files.readAllBytes(new File(Constants.PRIVATE_PATH, "a").toPath()));
        assertTrue(new File(Constants.PRIVATE_PATH, ".nomedia").exists());
        // The moved original's path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(root, "DCIM/Camera/b.jpg").getPath()));
        RecyclerView rows = page(0).findViewById(R.id.rv_list);
        assertEquals("Camera", text(rows.getChildAt(0), R.id.tv_group));
        // On the album page the count shows how many are selected, which is none yet.
        assertEquals("0/2", text(rows.getChildAt(0), R.id.tv_count));

        // Videos: the picker marks them, and the album opens one as a video.
        picker = picker(1);
        grid = picker.findViewById(R.id.rv_list);
        // The 4 children are Camera header, c.mp4, Movies header and v.mp4, in that order by date.
        assertEquals(4, grid.getChildCount());
        assertEquals("Camera", text(grid.getChildAt(0), R.id.tv_group));
        assertEquals("Movies", text(grid.getChildAt(2), R.id.tv_group));
        assertTrue(visible(grid.getChildAt(3), R.id.iv_video_flag));
        // Tapping the item itself, rather than its box, opens a viewer with a video MIME type.
        grid.getChildAt(3).findViewById(R.id.content_view).performClick();
        assertEquals("video/*", shadowOf(picker).getNextStartedActivity().getType());
        tap(grid.getChildAt(3), R.id.cb_selected);
        // Expects 2 rows on the videos page: the Movies header and v.
        hide(picker, 1, 2);

        assertFalse(new File(root, "Movies/v.mp4").exists());
        assertTrue(new File(root, "DCIM/Camera/c.mp4").exists());
        rows = page(1).findViewById(R.id.rv_list);
        assertEquals("Movies", text(rows.getChildAt(0), R.id.tv_group));
        assertTrue(visible(rows.getChildAt(1), R.id.iv_video_flag));
        rows.getChildAt(1).findViewById(R.id.content_view).performClick();
        Intent view = shadowOf(album).getNextStartedActivity();
        // The album opens the hidden copy from PRIVATE_PATH through a file URI, again typed as
        // video.
        assertEquals(Uri.fromFile(new File(Constants.PRIVATE_PATH, "v")), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void afterARecreationPicksReachThePageOnScreen() {
        // recreate() rebuilds the album after opening. The picker's result must still reach the
        // page fragment that is on screen afterwards.
        album = FromHome.open(PrivateAlbumActivity.class, FromHome.tapRow(FromHome.TOOLS_TAB, R.id.lv_more_tools, 1)).recreate().get();
        shadowOf(getMainLooper()).idle();
        FromHome.waitFor(() -> visible(page(0), R.id.tv_empty));
        SelectAlbumActivity picker = picker(0);
        // Child 1 is Camera's first picture, a.jpg, the newest at 40.
        tap(((RecyclerView) picker.findViewById(R.id.rv_list)).getChildAt(1), R.id.cb_selected);
        hide(picker, 0, 2);
        assertFalse(new File(root, "DCIM/Camera/a.jpg").exists());
    }

    @Test
    public void restorePutsTheSelectedBackEvenWithTheSameName() throws IOException {
        // Adds a screenshot named "a" with no extension. Its hidden name, like that of a.jpg,
        // would be "a".
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screenshots/a", 2500, 25);
        open();
        FromHome.waitFor(() -> visible(page(0), R.id.tv_empty));
        SelectAlbumActivity picker = picker(0);
        RecyclerView grid = picker.findViewById(R.id.rv_list);
        tap(grid.getChildAt(0), R.id.cb_selected);
        tap(grid.getChildAt(3), R.id.cb_selected);
        // Selects all four pictures. The page should show 6 rows: two headers and four pictures.
        hide(picker, 0, 6);
        // Newest record first: Screenshots a.png and a (no dot), then Camera b.jpg, a.jpg.
        RecyclerView rows = page(0).findViewById(R.id.rv_list);
        assertEquals("Screenshots", text(rows.getChildAt(0), R.id.tv_group));
        tap(rows.getChildAt(0), R.id.cb_selected);
        // Row 0 selects both screenshots, and row 5 is Camera's a.jpg, so Camera's header at row 3
        // reads 1/2.
        tap(rows.getChildAt(5), R.id.cb_selected);
        assertEquals("1/2", text(rows.getChildAt(3), R.id.tv_count));

        page(0).findViewById(R.id.btn_visible).performClick();
        confirm();
        // After the restore, only the Camera header and b.jpg are left.
        FromHome.waitFor(() -> rows.getChildCount() == 2);

        assertArrayEquals(content("DCIM/Camera/a.jpg", 1000), Files.readAllBytes(new File(root, "DCIM/Camera/a.jpg").toPath()));
        assertArrayEquals(content("Pictures/Screenshots/a.png", 3000), Files.readAllBytes(new File(root, "Pictures/Screenshots/a.png").toPath()));
        // Both files hidden under the name "a" come back to their own paths with their own
        // contents.
        assertArrayEquals(content("Pictures/Screenshots/a", 2500), Files.readAllBytes(new File(root, "Pictures/Screenshots/a").toPath()));
        assertFalse(new File(root, "DCIM/Camera/b.jpg").exists());
        assertEquals(1, PrivateAlbumDBUtils.getList(app, 1).size());
        // b.jpg's copy and .nomedia are all that remain, so both "a" copies left the private
        // folder.
        assertEquals(2, new File(Constants.PRIVATE_PATH).list().length); // b's copy and .nomedia
        assertEquals("Camera", text(rows.getChildAt(0), R.id.tv_group));
        assertEquals("0/1", text(rows.getChildAt(0), R.id.tv_count));
        // The restore broadcasts a media-scanner request for each restored file, checked here for
        // a.png.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && Uri.fromFile(new File(root, "Pictures/Screenshots/a.png")).equals(i.getData())));
    }

    @Test
    public void deleteRemovesTheSelectedAndCountsTheirSize() {
        open();
        ViewPager pager = album.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        FromHome.waitFor(() -> visible(page(1), R.id.tv_empty));
        SelectAlbumActivity picker = picker(1);
        RecyclerView grid = picker.findViewById(R.id.rv_list);
        // Ticks both group headers, which selects both videos. hide then expects 4 rows.
        tap(grid.getChildAt(0), R.id.cb_selected);
        tap(grid.getChildAt(2), R.id.cb_selected);
        hide(picker, 1, 4);

        // Deleting with nothing selected only shows a toast.
        page(1).findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());
        // cb_all_check selects every hidden video before the real delete.
        page(1).findViewById(R.id.cb_all_check).performClick();
        page(1).findViewById(R.id.btn_delete).performClick();
        confirm();
        FromHome.waitFor(() -> visible(page(1), R.id.tv_empty));

        // With nothing left, the content layout is hidden and tv_empty is shown.
        assertFalse(visible(page(1), R.id.ll_content_layout));
        assertTrue(PrivateAlbumDBUtils.getList(app, 2).isEmpty());
        // Only .nomedia remains; the originals were moved when hidden, so v.mp4 is gone for good.
        assertEquals(1, new File(Constants.PRIVATE_PATH).list().length); // .nomedia
        assertFalse(new File(root, "Movies/v.mp4").exists());
        // The freed size is v.mp4 plus c.mp4: 4000 + 500 = 4500 bytes. It appears in the toast and
        // in the total rubbish size.
        assertEquals("删除完成，共释放" + FormatUtils.formatBytesInByte(4500) + "空间", ShadowToast.getTextOfLatestToast());
        assertEquals(FormatUtils.formatBytesInByte2(4500), CleanHelper.getTotalRubbishSize(app));
    }

    @Test
    public void withAPasswordTheAlbumWaitsForTheLock() {
        AppLockConfigUtils.setString(app, "lock_key", "0124");
        AppLockConfigUtils.setString(app, "lock_key_number", "1234");
        // With these lock settings stored, opening the album first starts LocalNumLockActivity for
        // a result.
        AppLockConfigUtils.setInt(app, "lock_method", 1);

        open();
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(LocalNumLockActivity.class.getName(), request.intent.getComponent().getClassName());
        LocalNumLockActivity lock = Robolectric.buildActivity(LocalNumLockActivity.class, request.intent).setup().get();
        // A wrong entry leaves the lock open.
        enter(lock, 0, 0, 0, 0);
        assertFalse(lock.isFinishing());
        // Advances the main looper 2 s before the second attempt.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        enter(lock, 0, 1, 2, 3);
        assertTrue(lock.isFinishing());
        // Hands the successful lock result back to the album, which stays open.
        shadowOf(album).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertFalse(album.isFinishing());

        open();
        request = shadowOf(album).getNextStartedActivityForResult();
        lock = Robolectric.buildActivity(LocalNumLockActivity.class, request.intent).setup().get();
        // Backing out of the lock gives no result intent, and receiving that makes the album
        // finish.
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getResultIntent());
        shadowOf(album).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(album.isFinishing());
    }

    private void enter(LocalNumLockActivity lock, int... keys) {
        GridView keypad = lock.findViewById(R.id.gv_input_number);
        for (int key : keys) {
            // The key argument serves as the cell index, the position and the id for the click.
            keypad.performItemClick(keypad.getChildAt(key), key, key);
        }
        // Runs delayed work for 200 ms so the lock can act on the entered keys.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Shows the album's tab and taps its iv_select; returns the picker it starts, loaded. */
    private SelectAlbumActivity picker(int tab) {
        ViewPager pager = album.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        shadowOf(getMainLooper()).idle();
        page(tab).findViewById(R.id.iv_select).performClick();
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(SelectAlbumActivity.class.getName(), request.intent.getComponent().getClassName());
        // The album asks the picker for a result with request code 1000.
        assertEquals(1000, request.requestCode);
        SelectAlbumActivity picker = Robolectric.buildActivity(SelectAlbumActivity.class, request.intent).setup().get();
        // The picker hides its progress bar once its media query has finished loading.
        FromHome.waitFor(() -> !visible(picker.getWindow().getDecorView(), R.id.loading_progressbar));
        pickerRequest = request;
        return picker;
    }

    /**
     * Set by picker() and read by hide(). It is null until picker() has run.
     */
    private ShadowActivity.IntentForResult pickerRequest;

    /** Taps the picker's OK, hands its result to the album and waits for the tab to show rows. */
    private void hide(SelectAlbumActivity picker, int tab, int rows) {
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // passed to the album here.
        shadowOf(album).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView list = page(tab).findViewById(R.id.rv_list);
        FromHome.waitFor(() -> visible(page(tab), R.id.ll_content_layout) && list.getChildCount() == rows);
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_right is the dialog's confirm button. Idling afterwards runs what the confirmation
        // posts.
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View page(int tab) {
        // Finds the page by fragment type rather than by pager position, so it still works after a
        // recreation. It throws if that page does not exist.
        for (Fragment fragment : album.getSupportFragmentManager().getFragments()) {
            if (tab == 0 ? fragment instanceof PrivateImageFragment : fragment instanceof PrivateVideoFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean visible(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] content(String path, int size) {
        byte[] bytes = new byte[size];
        // Every byte is the low byte of the path's hash, so the same path always rebuilds the same
        // expected contents.
        Arrays.fill(bytes, (byte) path.hashCode());
        return bytes;
    }

    /** Writes the file and adds it to the media store, as the camera or a download would. */
    private void media(Uri table, String path, int size, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content(path, size));
        }
        ContentValues values = new ContentValues();
        // _data holds the absolute path. MediaStoreHost adds the kind from the URI the row is
        // inserted into.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        app.getContentResolver().insert(table, values);
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
