package com.fenbebex.boost.clean.applock;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.AppLockMainActivity;
import com.fenbebex.boost.clean.applock.activity.SetupEmailActivity;
import com.fenbebex.boost.clean.applock.activity.SetupImgActivity;
import com.fenbebex.boost.clean.applock.dialog.PermissionCheckoutDialog;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenbebex.boost.clean.applock.AppLockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockScreensTest {

    private ActivityController<AppLockMainActivity> mainController;

    /**
     * The home tab's app lock row (MainFragment ll_applock).
     */
    private AppLockMainActivity open() {
        mainController = Robolectric.buildActivity(AppLockMainActivity.class, new Intent(app(), AppLockMainActivity.class)).setup();
        return mainController.get();
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstUse_picksApps_asksAccess_setsPatternTwice_thenEmail() throws Exception {
        installLauncherApp("com.tencent.mm", "WeChat");
        installLauncherApp("com.example.notes", "Notes");
        final AppLockMainActivity main = open();
        final ListView list = (ListView) main.findViewById(R.id.lv_custom_app);
        waitFor(() -> list.getAdapter().getCount() == 2 && main.findViewById(R.id.iv_set_lock).isEnabled());
        AppLockAppInfo first = (AppLockAppInfo) list.getAdapter().getItem(0);
        AppLockAppInfo second = (AppLockAppInfo) list.getAdapter().getItem(1);
        assertEquals("com.tencent.mm", first.packagename);
        assertTrue(first.checked);
        assertEquals("com.example.notes", second.packagename);
        assertFalse(second.checked);
        assertEquals(main.getString(R.string.applock_defualt_lock_tips_title, "1"), text(main, R.id.tv_default_lock_app_count_tips));

        // Without the accesses the lock button opens the access list, not the setup.
        main.findViewById(R.id.iv_set_lock).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionCheckoutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        grantOverlayAndUsageAccess();
        mainController.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.iv_set_lock).performClick();
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupImgActivity.class.getName(), setupIntent.getComponent().getClassName());
        SetupImgActivity setup = Robolectric.buildActivity(SetupImgActivity.class, setupIntent).setup().get();
        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        drawPattern(pattern, 1, 2, 3);
        assertEquals(setup.getString(R.string.applock_lockpattern_recording_incorrect_too_short), text(setup, R.id.tv_progress_setuptips));
        idle(600);
        drawPattern(pattern, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.applock_again_draw_app_img_unlock_tips), text(setup, R.id.tv_progress_setuptips));
        drawPattern(pattern, 1, 2, 3, 5);
        assertEquals(setup.getString(R.string.applock_lock_pw_tow_diff_tips), text(setup, R.id.tv_progress_setuptips));
        idle(600);
        assertEquals(setup.getString(R.string.applock_set_app_img_unlock_tips), text(setup, R.id.tv_progress_setuptips));
        drawPattern(pattern, 1, 2, 3, 6);
        drawPattern(pattern, 1, 2, 3, 6);
        ShadowActivity.IntentForResult toEmail = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(SetupEmailActivity.class.getName(), toEmail.intent.getComponent().getClassName());
        assertEquals("1236", toEmail.intent.getStringExtra("lock_key"));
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
        shadowOf(setup).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        assertTrue(setup.isFinishing());
    }
}
