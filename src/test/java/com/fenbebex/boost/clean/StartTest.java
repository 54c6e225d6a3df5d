/*
 * Robolectric tests for the launch sequence. Each case builds SplashActivity from the package's
 * launch intent or builds HomeActivity directly. It then drives the dialog, keys and permission
 * results by hand and advances the main looper's clock to release delayed work. Started Intents
 * and permission requests are read back through the activity shadows. The first-launch cases grant
 * nothing, so the tips dialog is up, while the later-launch case grants PERMISSIONS before
 * launching and expects no dialog.
 */
package com.fenbebex.boost.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.fenbebex.boost.clean.activity.HomeActivity;
import com.fenbebex.boost.clean.fragment.MainFragment;
import com.fenbebex.boost.clean.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's splash, its permission tips, and the home screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: the first-launch case compares the request with assertArrayEquals, so
     * this array must list the same five permissions in the order the splash asks for them.
     * StartApp reuses it.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private ActivityController<SplashActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks the manifest's launcher entry first, since every splash case here assumes it is
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void firstLaunchShowsTipsAndOkAsksThenMovesOn() {
        SplashActivity splash = launch().get();
        // OK with the check box still unticked must leave the dialog open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue("OK needs the box ticked", ShadowDialog.getLatestDialog().isShowing());

        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_checked)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Agreeing also clears the tips flag, which is read here with a default of true.
        assertFalse(ConfigUtils.getBoolean(splash, "show_gran_permission_tips", true));

        // new int[5] holds five zeros, and 0 is PERMISSION_GRANTED, so all five permissions come
        // back granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[5]);
        // 2600 ms of looper time covers the splash delay before Home is started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closeFinishesWithoutAsking() {
        SplashActivity splash = launch().get();
        // The close icon must finish the splash without requesting permissions or starting Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterLaunchMovesOnOnceAfterTheSplashTimeAndSwallowsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        // true means the back key is consumed and does not finish the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Nothing has started after 2000 ms, so the hand-off happens later than that.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Two copies of the hand-off message are sent to check that a duplicate still starts Home
        // only once.
        splash.mHandler.sendEmptyMessage(1);
        splash.mHandler.sendEmptyMessage(1);
        // Another 600 ms brings the total to 2600 ms, past the splash time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here as a second queued Intent.
        assertNull("Home starts once", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeShowsThreeTabsAndSwitches() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(home.findViewById(R.id.tv_tab_main).isSelected());
        home.findViewById(R.id.tv_tab_me).performClick();
        shadowOf(getMainLooper()).idle();
        // Pager indexes follow the tab order main, other, me, and the selected state moves with
        // the tab.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tv_tab_me).isSelected());
        assertFalse(home.findViewById(R.id.tv_tab_main).isSelected());
        home.findViewById(R.id.tv_tab_other).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // After switching away, the first fragment is still a MainFragment and its ll_clean view
        // can still be found from the activity.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);
        assertNotNull(home.findViewById(R.id.ll_clean));
    }
}
