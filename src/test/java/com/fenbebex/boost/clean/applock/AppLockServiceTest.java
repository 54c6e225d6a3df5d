/*
 * Tests AppLockService by putting locked apps in front, faking what the system reports. setUp
 * installs two apps, grants both accesses and saves pattern 1-2-3-6 with one app ticked and the
 * other not. startedByLockHome starts the service the way the lock home does. foreground adds a
 * usage-stats entry that makes a package the latest used, then waits past a poll. lockWindow finds
 * the lock overlay among the window manager's views. The tests then draw patterns or tap PIN keys
 * on that overlay and check its removal, the photo files written in the "img" folder, and the
 * settings changes the running service picks up.
 */
package com.fenbebex.boost.clean.applock;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.AppLockMainActivity;
import com.fenbebex.boost.clean.applock.activity.AppLockSettingActivity;
import com.fenbebex.boost.clean.applock.activity.SetupImgActivity;
import com.fenbebex.boost.clean.applock.activity.SetupNumberPsActivity;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.service.AppLockService;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import static com.fenbebex.boost.clean.applock.AppLockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock window over other apps, driven as the system drives the service: the foreground app from
 * usage stats, the window through the window manager, screen on and off broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    private static final String WECHAT = "com.tencent.mm";
    /**
     * This package is never ticked, so bringing it to the front only switches away from the locked
     * app.
     */
    private static final String LAUNCHER = "com.android.launcher3";
    /**
     * Null until the first start; tests set it back to null after destroying it so the next
     * startedByLockHome creates a fresh service.
     */
    private ServiceController<AppLockService> service;
    /**
     * The last faked use time, kept so that each new entry is strictly later even when two calls
     * fall in the same millisecond.
     */
    private long lastUsed;

    @Before
    public void setUp() {
        installLauncherApp(WECHAT, "WeChat");
        installLauncherApp("com.example.notes", "Notes");
        grantOverlayAndUsageAccess();
        // As the first use leaves it: pattern 1-2-3-6, WeChat ticked.
        AppLockConfigUtils.setString(app(), "lock_key", "1236");
        AppLockConfigUtils.setString(app(), "lock_pri_email", "me@example.com");
        // A value of 1 ticks an app for locking and -1 leaves it unticked; the service's lockMap
        // holds 1 for the ticked app once loaded.
        AppLockConfigUtils.setLockedAppInt(app(), WECHAT, 1);
        AppLockConfigUtils.setLockedAppInt(app(), "com.example.notes", -1);
    }

    @After
    public void tearDown() {
        // Destroys whatever service the test left running; the static lockMap outlives it, which
        // startedByLockHome has to allow for.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The lock home starts the service on every resume; the system then creates and starts it.
     */
    private AppLockService startedByLockHome() throws Exception {
        // Setting up the lock home runs its resume, which starts the service; the test then plays
        // the system's part with that intent.
        Robolectric.buildActivity(AppLockMainActivity.class, new Intent(app(), AppLockMainActivity.class)).setup();
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
        // An existing controller is reused, so a second call only delivers another start command,
        // as happens when the service is already running.
        if (service == null) {
            service = Robolectric.buildService(AppLockService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // The static map may still hold an earlier test's last load until this start's load ends.
        waitFor(() -> Integer.valueOf(1).equals(AppLockService.lockMap.get(WECHAT)));
        return service.get();
    }

    /**
     * The user switches to pkg: it becomes the most recently used app, then a poll passes.
     */
    private void foreground(String pkg) {
        // For example, if the previous use was at 1000 and the clock still reads 1000, this use is
        // stamped 1001.
        long now = lastUsed = Math.max(System.currentTimeMillis(), lastUsed + 1);
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The entry spans the last second and ends now in the daily interval, which makes pkg the
        // most recently used app.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // Gives the service's polling time to see the new foreground app.
        idle(600);
    }

    private View lockWindow() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            // The lock window is told apart from other added views by its app-name text; null
            // means no lock is showing.
            if (v.findViewById(R.id.tv_lock_appname) != null) {
                return v;
            }
        }
        return null;
    }

    private int photoCount() {
        File[] files = app().getExternalFilesDir("img").listFiles();
        // listFiles gives null while the folder does not exist yet, and that counts as no photos.
        return files == null ? 0 : files.length;
    }

    @Test
    public void lockedAppInFront_getsLockWindow_wrongKeepsIt_rightRemovesIt_graceLetsItBack() throws Exception {
        AppLockConfigUtils.setBoolean(app(), "is_open_camara", true);
        frontCameraWithPermission();
        startedByLockHome();
        // An unticked app in front gets no lock window.
        foreground(LAUNCHER);
        assertNull(lockWindow());

        foreground(WECHAT);
        View window = lockWindow();
        assertNotNull(window);
        // The window shows the label of the locked app.
        assertEquals("WeChat", ((TextView) window.findViewById(R.id.tv_lock_appname)).getText().toString());
        LockPatternView pattern = (LockPatternView) window.findViewById(R.id.lock_pattern);
        drawPattern(pattern, 1, 2, 3, 5);
        idle(600);
        assertNotNull(lockWindow());
        assertEquals(0, photoCount());
        // No miss count is saved in this test, and the second wrong drawing is the one that takes
        // a photo.
        drawPattern(pattern, 1, 4, 7, 8);
        waitFor(() -> photoCount() == 1);
        // The photo is named by a number followed by .data, the form that the photo list reads
        // times from.
        assertTrue(app().getExternalFilesDir("img").listFiles()[0].getName().matches("\\d+\\.data"));
        idle(600);
        drawPattern(pattern, 1, 2, 3, 6);
        assertNull(lockWindow());

        // Back within the grace period (3 minutes by default): no lock.
        foreground(LAUNCHER);
        // Switching away and straight back lets the app in without a lock.
        foreground(WECHAT);
        assertNull(lockWindow());
        // Once it is over (the show time is kept in the settings, so this holds after the
        // system restarts the service too): locked again.
        AppLockConfigUtils.setLong(app(), "package_show_time_" + WECHAT, System.currentTimeMillis() - 180_000);
        // A fresh service instance is used, so the saved time can only come from the settings and
        // not from memory.
        service.destroy();
        service = null;
        startedByLockHome();
        foreground(LAUNCHER);
        foreground(WECHAT);
        assertNotNull(lockWindow());
    }

    /**
     * Taps PIN keys on the lock window's pad (key 0 is at position 10).
     */
    private void typeOnWindow(View window, int... positions) {
        GridView keys = (GridView) window.findViewById(R.id.gv_input_number);
        for (int position : positions) {
            // Taps the key views themselves, then waits so the service can check the full entry.
            keys.getChildAt(position).performClick();
        }
        idle(500);
    }

    private void typeOnScreen(SetupNumberPsActivity screen, int... positions) {
        GridView keys = (GridView) screen.findViewById(R.id.gv_input_number);
        for (int position : positions) {
            // The setup screen takes its keys through the grid's item clicks, so these taps go
            // through performItemClick instead.
            keys.performItemClick(keys.getChildAt(position), position, position);
        }
        idle(200);
    }

    @Test
    public void settingsChanges_areUsedByTheNextLock() throws Exception {
        frontCameraWithPermission();
        startedByLockHome();
        // The lock home's "more" opens the settings (AppLockMainActivity:567).
        ActivityController<AppLockSettingActivity> settingsController = Robolectric.buildActivity(AppLockSettingActivity.class, new Intent(app(), AppLockSettingActivity.class)).setup();
        AppLockSettingActivity settings = settingsController.get();

        // A new pattern.
        settings.findViewById(R.id.rl_setting_img_lock).performClick();
        ShadowActivity.IntentForResult toPattern = shadowOf(settings).getNextStartedActivityForResult();
        SetupImgActivity patternSetup = Robolectric.buildActivity(SetupImgActivity.class, toPattern.intent).setup().get();
        // Drawing 7-8-9-6 twice and returning the result keeps the method at 0, the pattern.
        drawPattern((LockPatternView) patternSetup.findViewById(R.id.lock_pattern), 7, 8, 9, 6);
        drawPattern((LockPatternView) patternSetup.findViewById(R.id.lock_pattern), 7, 8, 9, 6);
        shadowOf(settings).receiveResult(toPattern.intent, shadowOf(patternSetup).getResultCode(), shadowOf(patternSetup).getResultIntent());
        assertEquals(0, AppLockConfigUtils.getInt(app(), "lock_method"));
        foreground(WECHAT);
        LockPatternView onWindow = (LockPatternView) lockWindow().findViewById(R.id.lock_pattern);
        // The running service refuses the old 1-2-3-6 and then accepts the new drawing.
        drawPattern(onWindow, 1, 2, 3, 6);
        idle(600);
        assertNotNull(lockWindow());
        drawPattern(onWindow, 7, 8, 9, 6);
        assertNull(lockWindow());

        // A PIN instead, set twice.
        settings.findViewById(R.id.rl_setting_num_lock).performClick();
        ShadowActivity.IntentForResult toPin = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(100, toPin.requestCode);
        SetupNumberPsActivity pinSetup = Robolectric.buildActivity(SetupNumberPsActivity.class, toPin.intent).setup().get();
        TextView pinTip = (TextView) pinSetup.findViewById(R.id.tv_progress_setuptips);
        // Positions 0,1,2,10 type 1230; the differing 4567 then sends the screen back to the first
        // step, and two matching entries save "1230".
        typeOnScreen(pinSetup, 0, 1, 2, 10);
        assertEquals(pinSetup.getString(R.string.applock_number_pw_setup2_tips), pinTip.getText().toString());
        typeOnScreen(pinSetup, 3, 4, 5, 6);
        idle(500);
        assertEquals(pinSetup.getString(R.string.applock_number_pw_setup1_tips), pinTip.getText().toString());
        typeOnScreen(pinSetup, 0, 1, 2, 10);
        typeOnScreen(pinSetup, 0, 1, 2, 10);
        assertTrue(pinSetup.isFinishing());
        assertEquals("1230", AppLockConfigUtils.getString(app(), "lock_key_number"));
        shadowOf(settings).receiveResult(toPin.intent, shadowOf(pinSetup).getResultCode(), shadowOf(pinSetup).getResultIntent());
        // Returning the PIN setup's result switches the method to 1 and ticks the PIN box.
        assertEquals(1, AppLockConfigUtils.getInt(app(), "lock_method"));
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_number_lock_checked)).isChecked());

        // Intruder photo on, after 3 misses; no grace period; no relock after screen off.
        settings.findViewById(R.id.rl_setting_ps_erro_lock).performClick();
        settings.findViewById(R.id.rl_setting_ps_erro_count_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_times3).performClick();
        assertEquals(settings.getString(R.string.applock_erro_count, "3"), ((TextView) settings.findViewById(R.id.tv_ps_erro_count)).getText().toString());
        settings.findViewById(R.id.rl_setting_left_time).performClick();
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_left_time);
        times.performItemClick(null, 5, 5);
        assertEquals(View.GONE, settings.findViewById(R.id.tv_left_time).getVisibility());
        settings.findViewById(R.id.rl_setting_screened_lock).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_screened_lock_checked)).isChecked());

        foreground(LAUNCHER);
        // The lock comes back right after the earlier unlock, which shows that the grace period is
        // now off.
        foreground(WECHAT);
        View window = lockWindow();
        assertNotNull(window.findViewById(R.id.gv_input_number));
        // Position 8 is key 9, so each group types 9999; the first two misses take no photo and
        // the third does.
        typeOnWindow(window, 8, 8, 8, 8);
        typeOnWindow(window, 8, 8, 8, 8);
        assertEquals(0, photoCount());
        typeOnWindow(window, 8, 8, 8, 8);
        waitFor(() -> photoCount() == 1);
        typeOnWindow(window, 0, 1, 2, 10);
        assertNull(lockWindow());

        // Screen off and on again: no relock while the switch is off, a relock once it is on.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(600);
        assertNull(lockWindow());
        settings.findViewById(R.id.rl_setting_screened_lock).performClick();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(600);
        assertNotNull(lockWindow());
    }

    private AppLockMainActivity lockHomeWithList() throws Exception {
        final AppLockMainActivity main = Robolectric.buildActivity(AppLockMainActivity.class, new Intent(app(), AppLockMainActivity.class)).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_custom_app);
        // Waits until both rows are laid out, since the list loads in the background.
        waitFor(() -> list.getChildCount() == 2);
        // The home's resume and its finished list load can each start the service, so both starts
        // are drained to leave only what the test's own tap starts.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the starts of its resume and of the loaded list
        }
        return main;
    }

    @Test
    public void appTickedLater_isLockedByTheRunningService_noPhotoWithoutCameraPermission() throws Exception {
        // Switched on in the settings, which do not ask for the camera.
        AppLockConfigUtils.setBoolean(app(), "is_open_camara", true);
        // With a miss limit of 2, two wrong drawings would take a photo, yet none is written
        // because the camera helper is not called in this test.
        AppLockConfigUtils.setInt(app(), "input_psw_erro_count", 2);
        startedByLockHome();
        foreground("com.example.notes");
        assertNull(lockWindow());
        foreground(LAUNCHER);

        AppLockMainActivity main = lockHomeWithList();
        ListView list = (ListView) main.findViewById(R.id.lv_custom_app);
        assertEquals("com.example.notes", ((AppLockAppInfo) list.getItemAtPosition(1)).packagename);
        // Ticking the second app starts the service again, and that start is delivered to the
        // running instance as a second command.
        list.getChildAt(1).performClick();
        Intent restart = shadowOf(app()).getNextStartedService();
        service.withIntent(restart).startCommand(0, 2);
        // Waits until the reloaded map ticks the new app before bringing it to the front.
        waitFor(() -> Integer.valueOf(1).equals(AppLockService.lockMap.get("com.example.notes")));

        foreground("com.example.notes");
        LockPatternView pattern = (LockPatternView) lockWindow().findViewById(R.id.lock_pattern);
        drawPattern(pattern, 1, 2, 3, 5);
        idle(600);
        drawPattern(pattern, 1, 2, 3, 5);
        idle(600);
        assertEquals(0, photoCount());
    }

    @Test
    public void stopsItself_withoutUsageAccess_orWithNoAppTicked() throws Exception {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // Without usage access the service stops itself on start.
        assertTrue(shadowOf(startedByLockHome()).isStoppedBySelf());
        service.destroy();
        service = null;

        grantOverlayAndUsageAccess();
        AppLockMainActivity main = lockHomeWithList();
        CheckBox all = (CheckBox) main.findViewById(R.id.all_custom_app_checked);
        // Two taps on the select-all box leave every app unticked.
        all.performClick();
        all.performClick();
        assertFalse(all.isChecked());
        Intent start = shadowOf(app()).getNextStartedService();
        // A new service started once no app is ticked stops itself.
        service = Robolectric.buildService(AppLockService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
