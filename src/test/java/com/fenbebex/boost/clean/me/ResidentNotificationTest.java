/*
 * Presses the buttons of the resident notification and follows where they lead. Each press posts
 * the notification again from a fresh service, clicks a button in its inflated layout, and runs
 * the ResidentNotificationOnClick activity that the click starts. That activity must finish at
 * once and hand on to the target screen with from_notify set. For the flashlight, a second press
 * while the screen is open starts nothing new; the open screen is expected to switch the torch off
 * and close instead.
 */
package com.fenbebex.boost.clean.me;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.CpuCoolerActivity;
import com.fenbebex.boost.clean.activity.FlashLightActivity;
import com.fenbebex.boost.clean.activity.JunkCleanActivity;
import com.fenbebex.boost.clean.activity.MemoryBoostActivity;
import com.fenbebex.boost.clean.activity.ResidentNotificationOnClick;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.ResidenNotifyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The resident notification's buttons, through ResidentNotificationOnClick.
 */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flashlight button leads to a screen that opens the camera, so the permission is
        // granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps a button of the posted resident notification; answers the screen its hop opens. */
    private Intent press(int buttonId) {
        // A new service each time means the notification reflects the current torch state when the
        // button is pressed.
        Robolectric.buildService(ResidentNotifyService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View view = shadowOf(nm).getNotification(1001).contentView.apply(app, new FrameLayout(app));
        // Clicking the inflated view fires its pending intent, which Robolectric records as a
        // started activity.
        view.findViewById(buttonId).performClick();
        Intent hop = shadowOf(app).getNextStartedActivity();
        assertEquals(ResidentNotificationOnClick.class.getName(), hop.getComponent().getClassName());
        // The hop carries the notification's id 1001 in its "id" extra.
        assertEquals(1001, hop.getIntExtra("id", 0));
        // Only create() is run; the hop is expected to finish during create and start its target
        // from there.
        ResidentNotificationOnClick activity = Robolectric.buildActivity(ResidentNotificationOnClick.class, hop).create().get();
        assertTrue(activity.isFinishing());
        // Null when the hop started nothing, as it does for a second flashlight press.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_notify", false));
    }

    @Test
    public void buttonsOpenCleanBoostAndCooler() {
        // Each button opens its own screen with the from_notify flag.
        assertOpens(JunkCleanActivity.class, press(R.id.ll_notify_clean));
        assertOpens(MemoryBoostActivity.class, press(R.id.ll_notify_boost));
        assertOpens(CpuCoolerActivity.class, press(R.id.ll_notify_cooler));
    }

    @Test
    public void flashlightButtonSwitchesTorchOnThenOff() {
        Intent screen = press(R.id.ll_notify_flashlight);
        assertEquals(FlashLightActivity.class.getName(), screen.getComponent().getClassName());
        // setup() opens the camera and stores the torch as on before the second press.
        FlashLightActivity flashLight = Robolectric.buildActivity(FlashLightActivity.class, screen).setup().get();
        assertNotNull(ReflectionHelpers.getField(flashLight, "camera"));
        assertTrue(ResidenNotifyUtil.getFlashLightState(app));

        // Pressed again while the screen is open: the hop tells it to switch off.
        assertNull(press(R.id.ll_notify_flashlight));
        // Running the main looper delivers the switch-off to the open screen before its state is
        // read.
        shadowOf(getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(flashLight, "camera"));
        assertFalse(ResidenNotifyUtil.getFlashLightState(app));
        assertTrue(flashLight.isFinishing());
    }
}
