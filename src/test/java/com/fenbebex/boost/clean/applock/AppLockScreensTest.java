/*
 * Robolectric tests that walk the app-lock screens from the home tab's row. They cover the first
 * use (app list, access dialog, pattern drawn twice, recovery address), entry through the pattern
 * or PIN lock, recovery of a lost password by address, and the intruder photo list. Each test
 * saves its starting settings through AppLockConfigUtils and opens AppLockMainActivity through
 * open(). Robolectric only records the activities an activity starts, so each test reads every
 * started intent, builds the target activity itself and passes results back with receiveResult.
 * Installs, gestures, camera and access grants come from the statically imported
 * AppLockTestSupport helpers.
 */
package com.fenbebex.boost.clean.applock;

import com.fenbebex.boost.clean.FromHome;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.AppLockMainActivity;
import com.fenbebex.boost.clean.applock.activity.CamaraPsErroActivity;
import com.fenbebex.boost.clean.applock.activity.LocalImgLockActivity;
import com.fenbebex.boost.clean.applock.activity.LocalNumLockActivity;
import com.fenbebex.boost.clean.applock.activity.LostPswInputEmailActivity;
import com.fenbebex.boost.clean.applock.activity.SetupNumberPsActivity;
import com.fenbebex.boost.clean.applock.activity.ShowPhotoActivity;
import com.fenbebex.boost.clean.applock.activity.SetupEmailActivity;
import com.fenbebex.boost.clean.applock.activity.SetupImgActivity;
import com.fenbebex.boost.clean.applock.dialog.PermissionCheckoutDialog;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;

import com.fenbebex.boost.clean.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.fenbebex.boost.clean.applock.AppLockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode is used because the photo test writes real JPEG files and expects the
 * full-size screen to load one into an ImageView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockScreensTest {

    /**
     * Set by each open() call, so it always controls the latest lock home; tests pause and resume
     * it to stand for a return from another screen, which makes the home check access and photo
     * counts again.
     */
    private ActivityController<AppLockMainActivity> mainController;

    /**
     * The home tab's app lock row (MainFragment ll_applock).
     */
    private AppLockMainActivity open() {
        // Goes through the FromHome helper with a tap on the home tab's row, so the screen starts
        // from what that tap sends rather than from a hand-built intent.
        mainController = FromHome.open(AppLockMainActivity.class, FromHome.tap(FromHome.HOME_TAB, R.id.ll_applock));
        return mainController.get();
    }

    /**
     * Reads the action text of one row of the access dialog's list; row is a laid-out child index,
     * so the dialog must have been laid out first, which is why callers idle before reading.
     */
    private TextView accessAction(Dialog dialog, int row) {
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_list);
        return (TextView) rows.getChildAt(row).findViewById(R.id.tv_action);
    }

    /**
     * Casts the found view to TextView, so id must name a text view that is on the activity's
     * screen.
     */
    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstUse_picksApps_asksAccess_setsPatternTwice_thenEmail() throws Exception {
        // Of the two apps installed, only the first is ticked by default, and the tip shows a
        // count of "1" to match.
        installLauncherApp("com.tencent.mm", "WeChat");
        installLauncherApp("com.example.notes", "Notes");
        // Usage access is left at its default, so the lock button must first ask for both
        // accesses.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        final AppLockMainActivity main = open();
        final ListView list = (ListView) main.findViewById(R.id.lv_custom_app);
        // The list loads in the background, and the lock button is enabled only once loading ends;
        // both are awaited before the items are read.
        waitFor(() -> list.getAdapter().getCount() == 2 && main.findViewById(R.id.iv_set_lock).isEnabled());
        AppLockAppInfo first = (AppLockAppInfo) list.getAdapter().getItem(0);
        AppLockAppInfo second = (AppLockAppInfo) list.getAdapter().getItem(1);
        assertEquals("com.tencent.mm", first.packagename);
        assertTrue(first.checked);
        assertEquals("com.example.notes", second.packagename);
        assertFalse(second.checked);
        assertEquals(main.getString(R.string.applock_defualt_lock_tips_title, "1"), text(main, R.id.tv_default_lock_app_count_tips));

        // Without the accesses the lock button opens the access list, checked in order, not the setup.
        main.findViewById(R.id.iv_set_lock).performClick();
        Dialog accessDialog = ShadowDialog.getLatestDialog();
        assertTrue(accessDialog instanceof PermissionCheckoutDialog);
        assertTrue(accessDialog.isShowing());
        // Lets the dialog lay out its rows and check each access before the action texts are read.
        idle(100);
        // Only the first unmet access is offered for action; the second row shows a waiting text
        // until the first one is met.
        assertEquals("去开启", accessAction(accessDialog, 0).getText().toString());
        assertEquals("待检测", accessAction(accessDialog, 1).getText().toString());
        accessAction(accessDialog, 0).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        // Granting overlay access and then pausing and resuming the home stands for a return from
        // the settings page; the resume is what makes the dialog check again.
        ShadowSettings.setCanDrawOverlays(true);
        mainController.pause().resume();
        idle(100);
        assertEquals("已开启", accessAction(accessDialog, 0).getText().toString());
        assertEquals("去开启", accessAction(accessDialog, 1).getText().toString());
        accessAction(accessDialog, 1).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // With both accesses met, the next resume dismisses the dialog by itself.
        grantOverlayAndUsageAccess();
        mainController.pause().resume();
        assertFalse(accessDialog.isShowing());
        idle(1000);
        // Drains every start queued so far, so the next read sees only what the second tap on the
        // lock button starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the settings pages' guides
        }

        main.findViewById(R.id.iv_set_lock).performClick();
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupImgActivity.class.getName(), setupIntent.getComponent().getClassName());
        SetupImgActivity setup = Robolectric.buildActivity(SetupImgActivity.class, setupIntent).setup().get();
        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        // Three points are too few, so only the error tip shows; idle(600) then lets that tip
        // clear before the next attempt.
        drawPattern(pattern, 1, 2, 3);
        assertEquals(setup.getString(R.string.applock_lockpattern_recording_incorrect_too_short), text(setup, R.id.tv_progress_setuptips));
        idle(600);
        // Points are numbered 1 to 9, and the key is the drawn points' digits joined: 1-2-3-6
        // becomes "1236" in the extra below.
        drawPattern(pattern, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.applock_again_draw_app_img_unlock_tips), text(setup, R.id.tv_progress_setuptips));
        // A second drawing that differs from the first is refused and, after the pause, the screen
        // asks for a first drawing again, so the earlier 1-2-3-6 is dropped.
        drawPattern(pattern, 1, 2, 3, 5);
        assertEquals(setup.getString(R.string.applock_lock_pw_tow_diff_tips), text(setup, R.id.tv_progress_setuptips));
        idle(600);
        assertEquals(setup.getString(R.string.applock_set_app_img_unlock_tips), text(setup, R.id.tv_progress_setuptips));
        drawPattern(pattern, 1, 2, 3, 6);
        drawPattern(pattern, 1, 2, 3, 6);
        ShadowActivity.IntentForResult toEmail = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(SetupEmailActivity.class.getName(), toEmail.intent.getComponent().getClassName());
        assertEquals("1236", toEmail.intent.getStringExtra("lock_key"));
        // After matching drawings the key travels only as an extra to the email screen; nothing is
        // saved until a valid address is given.
        assertEquals("", AppLockConfigUtils.getString(app(), "lock_key"));

        SetupEmailActivity email = Robolectric.buildActivity(SetupEmailActivity.class, toEmail.intent).setup().get();
        ((EditText) email.findViewById(R.id.et_priv_email)).setText("me@example");
        email.findViewById(R.id.tv_setemail_finish).performClick();
        assertEquals(email.getString(R.string.applock_email_is_uncorrect_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        ((EditText) email.findViewById(R.id.et_priv_email)).setText("me@example.com");
        email.findViewById(R.id.tv_setemail_finish).performClick();
        assertTrue(email.isFinishing());
        assertEquals("1236", AppLockConfigUtils.getString(app(), "lock_key"));
        assertEquals("me@example.com", AppLockConfigUtils.getString(app(), "lock_pri_email"));
        // The email screen's result, passed back to the pattern screen, finishes that screen too,
        // which closes the whole setup chain.
        shadowOf(setup).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        assertTrue(setup.isFinishing());
    }

    /**
     * The lock as the first use leaves it: pattern 1-2-3-6 and a recovery address.
     */
    private void lockSetUp() {
        AppLockConfigUtils.setString(app(), "lock_key", "1236");
        AppLockConfigUtils.setString(app(), "lock_pri_email", "me@example.com");
    }

    private LocalImgLockActivity lockScreenOf(AppLockMainActivity main) {
        // With a key saved, the home starts the pattern lock for a result as soon as it opens; the
        // request code asserted here is the one that home uses for that start.
        ShadowActivity.IntentForResult toLock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocalImgLockActivity.class.getName(), toLock.intent.getComponent().getClassName());
        assertEquals(600, toLock.requestCode);
        return Robolectric.buildActivity(LocalImgLockActivity.class, toLock.intent).setup().get();
    }

    private TextView menuItem(String title) {
        // Finds a popup entry by its visible title; every child of the popup's content view is
        // cast to TextView, and a missing title fails the test.
        ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                return (TextView) items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void enteringAgain_asksPatternFirst_andBackThereClosesTheHome() {
        lockSetUp();
        AppLockMainActivity main = open();
        LocalImgLockActivity lock = lockScreenOf(main);
        LockPatternView pattern = (LockPatternView) lock.findViewById(R.id.lock_pattern);
        // A wrong drawing keeps the lock open and colours the tip with the error colour.
        drawPattern(pattern, 1, 2, 3, 5);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getResources().getColor(R.color.applock_erro_pw_tips_color), ((TextView) lock.findViewById(R.id.tv_progress_setuptips)).getCurrentTextColor());
        idle(600);
        drawPattern(pattern, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals(6000, shadowOf(lock).getResultCode());
        // Passing the unlock's result back leaves the home open.
        shadowOf(main).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertFalse(main.isFinishing());

        // The home asks for the pattern again on each new open, even after an unlock.
        AppLockMainActivity again = open();
        LocalImgLockActivity lockAgain = lockScreenOf(again);
        // Back ends the lock with no result intent, and the home finishes on that result, so back
        // leaves the app lock entirely.
        lockAgain.onBackPressed();
        assertTrue(lockAgain.isFinishing());
        assertNull(shadowOf(lockAgain).getResultIntent());
        shadowOf(again).receiveResult(lockAgain.getIntent(), shadowOf(lockAgain).getResultCode(), shadowOf(lockAgain).getResultIntent());
        assertTrue(again.isFinishing());

        // With a PIN chosen, the PIN screen asks instead.
        AppLockConfigUtils.setInt(app(), "lock_method", 1);
        // With lock_method 1 the home starts the PIN screen instead, under its own request code.
        AppLockMainActivity withPin = open();
        ShadowActivity.IntentForResult toPin = shadowOf(withPin).getNextStartedActivityForResult();
        assertEquals(LocalNumLockActivity.class.getName(), toPin.intent.getComponent().getClassName());
        assertEquals(300, toPin.requestCode);
        AppLockConfigUtils.setString(app(), "lock_key_number", "1230");
        LocalNumLockActivity pin = Robolectric.buildActivity(LocalNumLockActivity.class, toPin.intent).setup().get();
        GridView keys = (GridView) pin.findViewById(R.id.gv_input_number);
        // Keys are grid positions; position 10 holds 0, so 0,1,2,3 types 1234, which is wrong, and
        // 0,1,2,10 types 1230, the saved PIN. The pause after position 3 lets the wrong entry
        // clear.
        for (int key : new int[]{0, 1, 2, 3, 0, 1, 2, 10}) {
            keys.performItemClick(keys.getChildAt(key), key, key);
            idle(key == 3 ? 600 : 0);
        }
        idle(200);
        assertTrue(pin.isFinishing());
        assertEquals(3000, shadowOf(pin).getResultCode());
    }

    @Test
    public void forgotPassword_rightAddressSetsNewPattern_wrongOneIsRefused() {
        lockSetUp();
        LocalImgLockActivity lock = lockScreenOf(open());
        // The banner's more button opens a popup holding the lost-password entry.
        lock.findViewById(R.id.banner_more).performClick();
        menuItem(lock.getString(R.string.applock_lost_pws)).performClick();
        ShadowActivity.IntentForResult toLost = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(LostPswInputEmailActivity.class.getName(), toLost.intent.getComponent().getClassName());
        LostPswInputEmailActivity lost = Robolectric.buildActivity(LostPswInputEmailActivity.class, toLost.intent).setup().get();
        EditText address = (EditText) lost.findViewById(R.id.et_priv_email);
        // Drains the starts made so far, so the wrong-address check below can assert that nothing
        // new starts.
        while (shadowOf(lost).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        // An address that differs from the saved one is refused with a toast and opens nothing.
        address.setText("other@example.com");
        lost.findViewById(R.id.tv_reset_pws).performClick();
        assertEquals(lost.getString(R.string.applock_email_erro_not_reset_psw_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lost).getNextStartedActivity());

        address.setText("me@example.com");
        lost.findViewById(R.id.tv_reset_pws).performClick();
        ShadowActivity.IntentForResult toSetup = shadowOf(lost).getNextStartedActivityForResult();
        assertEquals(SetupImgActivity.class.getName(), toSetup.intent.getComponent().getClassName());
        SetupImgActivity setup = Robolectric.buildActivity(SetupImgActivity.class, toSetup.intent).setup().get();
        LockPatternView newPattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        // On the recovery path, two matching drawings save the key at once, with no email step,
        // and finish the setup.
        drawPattern(newPattern, 7, 8, 9, 6);
        drawPattern(newPattern, 7, 8, 9, 6);
        assertTrue(setup.isFinishing());
        assertEquals("7896", AppLockConfigUtils.getString(app(), "lock_key"));
        // The setup's result, passed back, finishes the recovery screen with its own result code.
        shadowOf(lost).receiveResult(toSetup.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        assertTrue(lost.isFinishing());
        assertEquals(1000, shadowOf(lost).getResultCode());

        // The lock screen now takes the new pattern.
        drawPattern((LockPatternView) lock.findViewById(R.id.lock_pattern), 7, 8, 9, 6);
        assertEquals(6000, shadowOf(lock).getResultCode());

        // With a PIN lock, the right address leads to setting a new PIN.
        AppLockConfigUtils.setInt(app(), "lock_method", 1);
        // The same recovery intent is used again, now with lock_method 1, and the matching address
        // then leads to the PIN setup.
        LostPswInputEmailActivity lostPin = Robolectric.buildActivity(LostPswInputEmailActivity.class, toLost.intent).setup().get();
        ((EditText) lostPin.findViewById(R.id.et_priv_email)).setText("me@example.com");
        lostPin.findViewById(R.id.tv_reset_pws).performClick();
        assertEquals(SetupNumberPsActivity.class.getName(), shadowOf(lostPin).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Writes a 60 by 80 JPEG under the given name into the app's external "img" folder, creating
     * the folder on first use, where the photo screens look for intruder photos.
     */
    private File photo(String name) throws Exception {
        File folder = app().getExternalFilesDir("img");
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void intruderPhotos_newestFirst_newUntilSeen_openFullSize_deleteAll() throws Exception {
        lockSetUp();
        // Switches intruder photos on; together with the camera helper, this lets the home count
        // and list the photos.
        AppLockConfigUtils.setBoolean(app(), "is_open_camara", true);
        frontCameraWithPermission();
        long now = System.currentTimeMillis();
        // Three photos from three, two and one hours ago: the oldest name carries the "old" prefix
        // and the other two are bare millisecond times.
        photo("old" + (now - 3 * 3600_000L) + ".data");
        photo((now - 2 * 3600_000L) + ".data");
        photo((now - 3600_000L) + ".data");

        AppLockMainActivity main = open();
        LocalImgLockActivity lock = lockScreenOf(main);
        drawPattern((LockPatternView) lock.findViewById(R.id.lock_pattern), 1, 2, 3, 6);
        shadowOf(main).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // After the unlock the home counts "2" new photos, the two names without the prefix.
        assertEquals(main.getString(R.string.applock_howmuch_new_erro_photo, "2"), text(main, R.id.tv_app_camar_left_count));

        main.findViewById(R.id.rl_show_open_camara_dialog).performClick();
        Intent toPhotos = shadowOf(main).getNextStartedActivity();
        assertEquals(CamaraPsErroActivity.class.getName(), toPhotos.getComponent().getClassName());
        CamaraPsErroActivity photos = Robolectric.buildActivity(CamaraPsErroActivity.class, toPhotos).setup().get();
        final GridView grid = (GridView) photos.findViewById(R.id.gv_erro_photo);
        // Waits for the background load to fill the adapter and for all three cells to be laid
        // out.
        waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        // Cells run newest first, and the time shown comes from the number in the file name; only
        // the two unprefixed photos get the suffix marker.
        assertEquals(DateUtils.parseLongTime(now - 3600_000L) + "(最新)", ((TextView) grid.getChildAt(0).findViewById(R.id.item_time_tv)).getText().toString());
        assertEquals(DateUtils.parseLongTime(now - 2 * 3600_000L) + "(最新)", ((TextView) grid.getChildAt(1).findViewById(R.id.item_time_tv)).getText().toString());
        assertEquals(DateUtils.parseLongTime(now - 3 * 3600_000L), ((TextView) grid.getChildAt(2).findViewById(R.id.item_time_tv)).getText().toString());
        // Opening the list gives every file the "old" prefix, and that renaming is what stops them
        // counting as new.
        for (File f : app().getExternalFilesDir("img").listFiles()) {
            assertTrue(f.getName(), f.getName().startsWith("old"));
        }

        // Tapping the first cell passes its position as currentIndex, and the full-size screen
        // shows that photo's time without the suffix.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toPhoto = shadowOf(photos).getNextStartedActivity();
        assertEquals(0, toPhoto.getIntExtra("currentIndex", -1));
        ShowPhotoActivity shown = Robolectric.buildActivity(ShowPhotoActivity.class, toPhoto).setup().get();
        assertEquals(DateUtils.parseLongTime(now - 3600_000L), text(shown, R.id.banner_title));
        ImageView full = (ImageView) shown.findViewById(R.id.iv_show_photo);
        assertNotNull(full.getDrawable());

        // Seen photos are no longer counted as new on the lock home.
        mainController.pause().resume();
        // After the resume all three photos are counted under the other string, the one with no
        // "new" wording.
        assertEquals(main.getString(R.string.applock_howmuch_erro_photo, "3"), text(main, R.id.tv_app_camar_left_count));

        // Deleting everything from the popup empties the folder and swaps the grid for the
        // empty-state view.
        photos.findViewById(R.id.banner_more).performClick();
        menuItem(photos.getString(R.string.applock_delete_all_photo)).performClick();
        assertEquals(0, app().getExternalFilesDir("img").listFiles().length);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.fl_no_photo).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
