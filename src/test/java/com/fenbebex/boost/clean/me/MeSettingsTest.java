/*
 * Checks the me tab and the settings screen it opens. It covers the cleaned-size figures driven by
 * CleanHelper, the rows and their update dot, the stored switches, the resident notification
 * toggle, the large-file size dialog and the pinned boost shortcut. Screens are built fresh for
 * each check, so reopening one proves that a value was stored rather than only shown. Stored
 * settings are read back through ConfigUtils and GlobleUtils to confirm what each tap wrote.
 * residentNotificationShown() runs the service from the last recorded start, so it must follow the
 * tap it checks.
 */
package com.fenbebex.boost.clean.me;

import com.fenbebex.boost.clean.FromHome;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AboutActivity;
import com.fenbebex.boost.clean.activity.SettingsActivity;
import com.fenbebex.boost.clean.activity.ShortcutBoostActivity;
import com.fenbebex.boost.clean.dialog.LargeFileSizeDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.GlobleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's cleaned totals and rows, and the settings screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {
    /**
     * The seven check boxes on the settings screen; the switch test expects every one of them to
     * start checked.
     */
    private static final int[] SWITCHES = {R.id.cb_boost_reminder, R.id.cb_junk_reminder, R.id.cb_notification_toggle,
            R.id.cb_open_chargescreen, R.id.cb_temp_reminder, R.id.cb_call_reminder, R.id.cb_install_reminder};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The me tab; until HomeActivity joins, hosted in a plain FragmentActivity. */
    private FragmentActivity openMeTab() {
        return FromHome.home(FromHome.ME_TAB);
    }

    /** As the me tab's Settings row opens the screen. */
    private SettingsActivity openSettings() {
        // Row 0 of lv_settings is the Settings row. Each call builds a new activity, so state
        // shown here comes from storage.
        return FromHome.open(SettingsActivity.class, FromHome.tapRow(FromHome.ME_TAB, R.id.lv_settings, 0)).get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(FragmentActivity activity, int position) {
        // getChildAt counts laid-out children, so the position matches the adapter position only
        // while the list is not scrolled.
        return ((ListView) activity.findViewById(R.id.lv_settings)).getChildAt(position);
    }

    /** The last start of the resident notification service, run; answers its notification. */
    private boolean residentNotificationShown() {
        Intent started = null;
        // Drains every recorded start and keeps the last one, so an earlier toggle cannot be
        // mistaken for the current one.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = next;
        }
        // If no start was recorded, started stays null and this line throws instead of asserting.
        assertEquals(ResidentNotifyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ResidentNotifyService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The resident notification is read under id 1001; a cancelled notification reads as null
        // here.
        return shadowOf(nm).getNotification(1001) != null;
    }

    @Test
    public void cleanedTotalsFollowBroadcastAndStartAgainOnNewDay() {
        FragmentActivity activity = openMeTab();
        // Nothing has been cleaned yet, so today's figure starts at "0".
        assertEquals("0", text(activity, R.id.tv_today_clean_size));

        // 5 × 1024 × 1024 bytes is expected to show as "5" with unit "MB" for both today and the
        // total.
        CleanHelper.addCleanRubbishSize(app, 5L * 1024 * 1024);
        // Running the main looper delivers the update that the add triggers, before the text views
        // are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("5", text(activity, R.id.tv_today_clean_size));
        assertEquals("MB", text(activity, R.id.tv_today_clean_unit));
        assertEquals("5", text(activity, R.id.tv_total_clean_size));
        assertEquals("MB", text(activity, R.id.tv_total_clean_unit));

        // The last clean was on another day: today's figure starts again, the total goes on.
        int today = Calendar.getInstance().get(Calendar.DATE);
        // Stores a day guaranteed to differ from today: on the 1st it stores 2, otherwise 1. The
        // next add therefore sees the last clean as another day.
        ConfigUtils.setInt(app, "cleanDay", today == 1 ? 2 : 1);
        CleanHelper.addCleanRubbishSize(app, 1024L * 1024);
        shadowOf(getMainLooper()).idle();
        // Today's figure restarts at the new 1 MB, while the total goes from 5 MB to 6 MB.
        assertEquals("1", text(activity, R.id.tv_today_clean_size));
        assertEquals("6", text(activity, R.id.tv_total_clean_size));
    }

    @Test
    public void rowsOpenSettingsAndAboutWhichShowsTheUpdateDot() {
        // Stored before the tab is built so that the rows read it when they lay out; only row 1
        // (About) shows the dot.
        ConfigUtils.setInt(app, "new_version_code", 2);
        FragmentActivity activity = openMeTab();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_red_point).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.iv_red_point).getVisibility());

        // The click goes to each row's content_view, and the started activity is read from the
        // host activity.
        row(activity, 0).findViewById(R.id.content_view).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(activity, 1).findViewById(R.id.content_view).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesAreStoredAndShownAgain() {
        SettingsActivity activity = openSettings();
        for (int id : SWITCHES) {
            CheckBox box = activity.findViewById(id);
            // Each switch starts checked, and one click turns it off.
            assertTrue(box.isChecked());
            box.performClick();
        }
        // Two of the switches are also read back through GlobleUtils, to show the click wrote the
        // stored value and not only the box.
        assertFalse(GlobleUtils.isBoostRemind(app));
        assertFalse(GlobleUtils.isInstallRemind(app));

        // A newly built screen must show every switch unchecked, taken from storage.
        activity = openSettings();
        for (int id : SWITCHES) {
            assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void notificationSwitchShowsOrRemovesTheResidentNotification() {
        SettingsActivity activity = openSettings();
        // The switch starts checked, so this first click turns it off and the service removes the
        // notification; the second click brings it back.
        activity.findViewById(R.id.cb_notification_toggle).performClick();
        assertFalse(residentNotificationShown());
        activity.findViewById(R.id.cb_notification_toggle).performClick();
        assertTrue(residentNotificationShown());
    }

    @Test
    public void largeFileSizeIsChosenAndStored() {
        SettingsActivity activity = openSettings();
        // The default choice label for 10M, before any choice is made.
        assertEquals("大于 10M", text(activity, R.id.choose_file_size));
        activity.findViewById(R.id.choose_large_files_size).performClick();
        LargeFileSizeDialog dialog = (LargeFileSizeDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.findViewById(R.id.lv_size);
        // Running the looper lets the dialog's list lay out its rows before getChildAt reads them.
        shadowOf(getMainLooper()).idle();
        // Child 3 of the size list is expected to be 50M; choosing it closes the dialog.
        sizes.getChildAt(3).findViewById(R.id.content_view).performClick();

        assertFalse(dialog.isShowing());
        // Stored under "largesize"; the "10M" passed here is only the fallback when nothing is
        // stored.
        assertEquals("50M", ConfigUtils.getString(app, "largesize", "10M"));
        assertEquals("大于 50M", text(openSettings(), R.id.choose_file_size));
    }

    @Test
    public void tapBoostAsksForTheLauncherShortcut() {
        SettingsActivity activity = openSettings();
        // One tap both stores the add_shortcut flag and asks the launcher to pin exactly one
        // shortcut.
        activity.findViewById(R.id.rl_tap_boost).performClick();
        assertTrue(ConfigUtils.getBoolean(app, "add_shortcut"));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut's short label must match this text, and its intent must open
        // ShortcutBoostActivity.
        assertEquals("一键加速", pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertNotNull(intent);
        assertEquals(ShortcutBoostActivity.class.getName(), intent.getComponent().getClassName());
    }
}
