/*
 * Robolectric tests for the app manager opened from the tools tab: its installed-app page, its
 * APK-file page and the separate backup list. Each test registers fake packages or APK files with
 * the shadow package manager and writes real files under a storage root that setUp empties first.
 * It then opens the screen through FromHome, clicks rows, dialogs and buttons, and checks the
 * texts shown, the intents started, the files left on disk and CleanHelper's cleaned-size total.
 * The helpers share the fields app, root and manager, so open() must run before page() or tabs()
 * are used.
 */
package com.fenbebex.boost.clean.tools;

import com.fenbebex.boost.clean.FromHome;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AppBackUpActivity;
import com.fenbebex.boost.clean.activity.AppManagerActivity;
import com.fenbebex.boost.clean.activity.OpenGuideActivity;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.FormatUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools tab and the app manager it opens: installed apps, APK files on storage, the backup
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AppManagerTest {
    /**
     * Set in setUp before each test; the package manager, files dir and broadcasts all go through
     * it.
     */
    private Application app;
    /**
     * Parent of Constants.FILEPATH, used as external storage; every file that archive() or file()
     * writes is relative to it.
     */
    private File root;
    /**
     * Stays null until open() runs, so page() and tabs() can only be called after it.
     */
    private FragmentActivity manager;

    @Before
    public void setUp() {
        // Setup runs before each test, so every test gets its own application and storage state.
        app = RuntimeEnvironment.getApplication();
        // Constants.FILEPATH is fixed when the class loads: the test's storage is its parent.
        root = new File(Constants.FILEPATH).getParentFile();
        // Files on disk outlast a test, so the root is wiped and recreated; otherwise APKs or
        // backups from an earlier test would add extra rows.
        delete(root);
        root.mkdirs();
        // Storage scans then walk root, so only the files a test writes are found.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /** The tools tab's ll_app_manager, with usage access granted. */
    private void open() {
        // Granting usage access here means the tap goes straight to the activity, with no tips
        // dialog; the last test checks that path.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The tap is made on the tools tab, and the activity it starts is kept for the page and
        // tab lookups.
        manager = FromHome.open(AppManagerActivity.class, FromHome.tap(FromHome.TOOLS_TAB, R.id.ll_app_manager)).get();
    }

    /**
     * The FLAG_SYSTEM-only package must be left out, giving 3 rows, while the updated system app
     * stays; rows are sorted by APK length: 5000, 3000, 1000.
     */
    @Test
    public void installedAppsLargestFirstUninstallSelectedAndBackUpOne() throws IOException {
        // The size shown for each app comes from the file its sourceDir points at, written here at
        // the given length.
        install("com.demo.small", "Small", "1.0", 1, 0, installed("small.apk", 3000));
        install("com.demo.big", "Big", "2.1", 7, 0, installed("big.apk", 5000));
        install("com.demo.updated", "Updated", "3.0", 3,
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, installed("upd.apk", 1000));
        install("com.demo.system", "System", "1.0", 1, ApplicationInfo.FLAG_SYSTEM, installed("sys.apk", 9000));
        open();
        RecyclerView rows = waitForRows(page(0), 3);
        assertEquals("Big", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals(FormatUtils.formatBytesInByte(5000), text(rows.getChildAt(0), R.id.tv_size));
        assertEquals("2.1", text(rows.getChildAt(0), R.id.tv_version));
        assertEquals("Small", text(rows.getChildAt(1), R.id.tv_name));
        assertEquals("Updated", text(rows.getChildAt(2), R.id.tv_name));

        // Selecting Big (5000) and Small (3000) makes the uninstall label show their sum, 8000
        // bytes.
        rows.getChildAt(0).findViewById(R.id.cb_selected).performClick();
        rows.getChildAt(1).findViewById(R.id.cb_selected).performClick();
        assertEquals("卸载：" + FormatUtils.formatBytesInByte(8000), text(page(0), R.id.btn_uninstall));
        // One ACTION_DELETE activity is started for each selected package.
        page(0).findViewById(R.id.btn_uninstall).performClick();
        // Started activities come back last first.
        Intent second = shadowOf(manager).getNextStartedActivity();
        // Read second, so this is the first one started: the largest selected app comes first.
        Intent first = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.demo.big", first.getDataString());
        assertEquals("package:com.demo.small", second.getDataString());
        // The system removes one of them: its row goes and its size counts as cleaned.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.demo.small")));
        // Idling the main looper delivers the broadcast, so the row list and the cleaned total are
        // updated before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        assertEquals("Updated", text(rows.getChildAt(1), R.id.tv_name));
        // Only the removed package's 3000 bytes are counted; Big was asked to uninstall but no
        // removal broadcast came for it.
        assertEquals(FormatUtils.formatBytesInByte2(3000), CleanHelper.getTotalRubbishSize(app));

        // A file holds the backup folder's name, so no copy can be written: the toast says so.
        File blocked = new File(Constants.BACKUP_PATH);
        // The parent is made so that createNewFile can put a plain file where the backup folder
        // would go.
        blocked.getParentFile().mkdirs();
        blocked.createNewFile();
        rows.getChildAt(1).findViewById(R.id.content_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_backup).performClick();
        FromHome.waitFor(() -> "Updated备份失败".equals(ShadowToast.getTextOfLatestToast()));
        // Removed so that the next backup can create its folder.
        blocked.delete();

        rows.getChildAt(0).findViewById(R.id.content_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's size line uses the 5000-byte source file of Big.
        assertEquals("安装包大小：" + FormatUtils.formatBytesInByte(5000), text(dialog.findViewById(R.id.tv_code_size)));
        dialog.findViewById(R.id.btn_backup).performClick();
        // The backup file is named packageName_versionName.apk, here com.demo.big_2.1.apk.
        File backup = new File(Constants.BACKUP_PATH, "com.demo.big_2.1.apk");
        // The copy may be written off the main thread, so the test waits until the full 5000 bytes
        // are there before comparing contents.
        FromHome.waitFor(() -> backup.length() == 5000);
        assertArrayEquals(Files.readAllBytes(installed("big.apk").toPath()), Files.readAllBytes(backup.toPath()));
    }

    /**
     * The label suffix is picked by comparing versionCode with the installed code 20: 30 > 20
     * newer, 10 < 20 older, 20 == 20 installed, and the game has no installed package. Rows are
     * sorted by size: 4000, 3000, 2000, 1000.
     */
    @Test
    public void apkFilesAreLabelledAgainstTheInstalledVersionInstalledAndDeleted() throws IOException {
        install("com.demo.app", "Demo", "2.0", 20, 0, installed("demo.apk", 100));
        archive("Download/newer.apk", 4000, "com.demo.app", "Demo", "3.0", 30);
        archive("Download/older.apk", 3000, "com.demo.app", "Demo", "1.0", 10);
        // Placed in a nested folder, so the scan has to go below Download.
        archive("Download/deep/same.apk", 2000, "com.demo.app", "Demo", "2.0", 20);
        archive("Download/game.apk", 1000, "com.demo.game", "Game", "1.5", 15);
        // The app's own backups are no stray packages: this tab leaves them alone.
        archive(".appclean/backup/com.demo.app_2.0.apk", 500, "com.demo.app", "Demo", "2.0", 20);
        open();
        // The backup icon shows on the installed-apps page and is hidden once the APK page is
        // shown.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.iv_backup).getVisibility());
        // tabs() returns the titles in view order, so index 1 is the APK page.
        tabs().get(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.GONE, manager.findViewById(R.id.iv_backup).getVisibility());
        // Four rows, not five: the file in the backup folder is skipped.
        RecyclerView rows = waitForRows(page(1), 4);
        assertEquals("3.0  新版本", text(rows.getChildAt(0), R.id.tv_version));
        assertEquals("1.0  旧版本", text(rows.getChildAt(1), R.id.tv_version));
        assertEquals("2.0  已安装", text(rows.getChildAt(2), R.id.tv_version));
        assertEquals("1.5  未安装", text(rows.getChildAt(3), R.id.tv_version));
        assertEquals("Game", text(rows.getChildAt(3), R.id.tv_name));

        // The game row offers install because no package with that name is installed.
        installFromRow(rows.getChildAt(3), new File(root, "Download/game.apk"));
        install("com.demo.game", "Game", "1.5", 15, 0, installed("game.apk", 10));
        // The row's label only changes when the added broadcast arrives; registering the package
        // alone does not refresh it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.game")));
        shadowOf(getMainLooper()).idle();
        assertEquals("1.5  已安装", text(rows.getChildAt(3), R.id.tv_version));

        rows.getChildAt(1).findViewById(R.id.cb_selected).performClick();
        rows.getChildAt(2).findViewById(R.id.cb_selected).performClick();
        // Older (3000) plus same (2000) makes the 5000 bytes shown on the delete button.
        assertEquals("清理：" + FormatUtils.formatBytesInByte(5000), text(page(1), R.id.btn_delete));
        page(1).findViewById(R.id.btn_delete).performClick();
        // The delete goes through a confirmation dialog; nothing is removed until its right button
        // is pressed.
        confirm();
        assertFalse(new File(root, "Download/older.apk").exists());
        assertFalse(new File(root, "Download/deep/same.apk").exists());
        // The unselected newer APK must stay on disk.
        assertTrue(new File(root, "Download/newer.apk").exists());
        assertEquals(2, rows.getChildCount());
        assertEquals(FormatUtils.formatBytesInByte2(5000), CleanHelper.getTotalRubbishSize(app));
    }

    /**
     * The empty five-level folder chains are siblings of the folders that hold the APKs; both APKs
     * must still be found, ordered by size 2000 then 1000.
     */
    @Test
    public void apkFilesBesideFoldersWithNoFilesAreFound() throws IOException {
        new File(root, "a/a1/a2/a3/a4").mkdirs();
        new File(root, "b/b1/b2/b3/b4").mkdirs();
        archive("a/apk/one.apk", 2000, "com.demo.one", "One", "1.0", 1);
        archive("b/apk/two.apk", 1000, "com.demo.two", "Two", "1.0", 1);
        open();
        tabs().get(1).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = waitForRows(page(1), 2);
        assertEquals("One", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("Two", text(rows.getChildAt(1), R.id.tv_name));
    }

    /**
     * Uses the same folder that the second test skips, here read through Constants.BACKUP_PATH:
     * .appclean/backup under root.
     */
    @Test
    public void backupListOffersInstallAndDeletesTheSelected() throws IOException {
        install("com.demo.app", "Demo", "2.0", 20, 0, installed("demo.apk", 100));
        archive(".appclean/backup/com.demo.app_2.0.apk", 2000, "com.demo.app", "Demo", "2.0", 20);
        archive(".appclean/backup/com.demo.gone_1.0.apk", 3000, "com.demo.gone", "Gone", "1.0", 1);
        open();
        manager.findViewById(R.id.iv_backup).performClick();
        // The icon's click only records the start intent, so the backup screen is built from that
        // intent by hand.
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppBackUpActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity backups = Robolectric.buildActivity(AppBackUpActivity.class, started).setup().get();
        assertEquals("备份列表", ((TextView) backups.findViewById(R.id.tv_activity_title)).getText().toString());
        // Waits until both rows are bound; by then the loading bar must be hidden.
        RecyclerView rows = waitForRows(backups.findViewById(android.R.id.content), 2);
        assertEquals(View.GONE, backups.findViewById(R.id.loading_progressbar).getVisibility());
        // Gone (3000 bytes) comes before Demo (2000) and is marked not installed, since no package
        // com.demo.gone exists yet.
        assertEquals("Gone", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("1.0  未安装", text(rows.getChildAt(0), R.id.tv_version));
        assertEquals("2.0  已安装", text(rows.getChildAt(1), R.id.tv_version));

        installFromRow(rows.getChildAt(0), new File(Constants.BACKUP_PATH, "com.demo.gone_1.0.apk"));
        install("com.demo.gone", "Gone", "1.0", 1, 0, installed("gone.apk", 10));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.gone")));
        shadowOf(getMainLooper()).idle();
        // After the added broadcast, the same row shows the installed label.
        assertEquals("1.0  已安装", text(rows.getChildAt(0), R.id.tv_version));

        // An install whose row is deleted before the package is added.
        installFromRow(rows.getChildAt(1), new File(Constants.BACKUP_PATH, "com.demo.app_2.0.apk"));
        // Select-all takes both backups, so the delete button shows 2000 + 3000 = 5000 bytes.
        backups.findViewById(R.id.cb_all_check).performClick();
        assertEquals("清理：" + FormatUtils.formatBytesInByte(5000), text(backups.findViewById(android.R.id.content), R.id.btn_delete));
        backups.findViewById(R.id.btn_delete).performClick();
        confirm();
        // The folder itself remains, so list() returns an empty array and not null.
        assertEquals(0, new File(Constants.BACKUP_PATH).list().length);
        assertEquals(View.VISIBLE, backups.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(FormatUtils.formatBytesInByte2(5000), CleanHelper.getTotalRubbishSize(app));
        // This added broadcast is for a package whose row was already deleted; the list must stay
        // empty.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.app")));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /**
     * Covers the three tap outcomes: access refused and the left button pressed, access refused
     * and the right button pressed, and access granted.
     */
    @Test
    public void toolsTabOpensTheAppManagerWithOrWithoutUsageAccess() {
        FragmentActivity host = FromHome.home(FromHome.TOOLS_TAB);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);

        // With usage access ignored, the tap shows the tips dialog and starts nothing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        host.findViewById(R.id.ll_app_manager).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("要显示应用的精确数据，需要开启应用使用情况权限", text(tips.findViewById(R.id.tv_message)));
        assertNull(shadowOf(host).getNextStartedActivity());
        // The left button still opens the app manager, without access.
        tips.findViewById(R.id.btn_left).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.ll_app_manager).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The right button's starts are only seen after the looper has run for one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two activities are started: the settings screen, then the guide. Since the last started
        // comes back first, the guide is read first.
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        assertEquals(OpenGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is given the app's name as its title extra.
        assertEquals(app.getString(R.string.app_name), guide.getStringExtra("title"));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Dialog before = ShadowDialog.getLatestDialog();
        host.findViewById(R.id.ll_app_manager).performClick();
        // With access granted, no new dialog is shown: the latest dialog is still the one from
        // before the tap.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(AppManagerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a row, then the install dialog's right button: the system installer gets the APK. */
    private void installFromRow(View row, File apk) {
        row.findViewById(R.id.content_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(row, R.id.tv_name), text(dialog.findViewById(R.id.tv_name)));
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        // The install intent is recorded on the application, not on the activity.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertEquals("com.fenbebex.boost.clean.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Registers an installed package; flags decides whether it counts as system or updated system,
     * and sourceDir points at the file whose length is shown as the app's size.
     */
    private void install(String pkg, String label, String version, int code, int flags, File apk) {
        PackageInfo info = packageInfo(pkg, label, version, code);
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** An APK file on storage, which the host's package manager reads as the given package. */
    private void archive(String path, int size, String pkg, String label, String version, int code) throws IOException {
        File apk = file(path, size);
        // Maps the file's absolute path to the given PackageInfo, so reading that path as an APK
        // returns this package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), packageInfo(pkg, label, version, code));
    }

    private static PackageInfo packageInfo(String pkg, String label, String version, int code) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.versionCode = code;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the label as plain text, with no string resource needed.
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Returns null through the fragment lookup if that page's fragment has not been created yet.
     */
    private View page(int index) {
        Fragment fragment = manager.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        return fragment.getView();
    }

    private List<TextView> tabs() {
        List<TextView> tabs = new ArrayList<>();
        collectTabs(manager.findViewById(R.id.magic_indicator), tabs);
        return tabs;
    }

    /**
     * Depth-first walk in child order, so the list follows the order of the titles on screen;
     * nested title views are not searched further.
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
     * Waits for both the adapter count and the laid-out child count to equal rows, so
     * getChildAt(i) is valid for every row index checked; any other count keeps it waiting.
     */
    private static RecyclerView waitForRows(View screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        FromHome.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** An installed app's own APK, in the app's storage (not on the scanned external storage). */
    private File installed(String name) {
        // Inside the app's files dir, outside root, so scans of external storage never list an
        // installed app's own APK.
        return new File(app.getFilesDir(), name);
    }

    private File installed(String name, int size) throws IOException {
        return write(installed(name), size);
    }

    private File file(String path, int size) throws IOException {
        return write(new File(root, path), size);
    }

    /**
     * Each byte depends on its index and the file name's length, so files with names of different
     * lengths differ, and the byte comparison of a backup proves it came from the right source.
     */
    private static File write(File f, int size) throws IOException {
        String path = f.getName();
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + path.length());
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /**
     * Children are removed first, since File.delete fails on a folder that is not empty; listFiles
     * is null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
