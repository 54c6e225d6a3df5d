/*
 * Drives the flashlight screen under Robolectric and checks that the torch, the stored torch state
 * and the resident notification's flashlight icon stay in step. Each test opens the screen with
 * open(), which builds it with the same extra the notification button sends. It then reads the
 * private camera field, the state kept by ResidenNotifyUtil, and the notification that
 * runService() posts. runService() has to be called after the action under test, because it runs
 * the service from the start that action recorded. The camera permission is granted in setUp,
 * before any screen is built.
 */
package com.fenbebex.boost.clean.me;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.FlashLightActivity;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.GlobleUtils;
import com.fenbebex.boost.clean.utils.ResidenNotifyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flashlight screen and the resident notification that follows the torch.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** As the resident notification's flashlight button opens the screen. */
    private ActivityController<FlashLightActivity> open() {
        Intent intent = new Intent(app, FlashLightActivity.class).putExtra("state", true);
        // setup() takes the activity through create, start and resume, so the torch is already
        // expected to be lit when this returns.
        return Robolectric.buildActivity(FlashLightActivity.class, intent).setup();
    }

    private static Camera camera(FlashLightActivity activity) {
        // Reads the private field by reflection; the tests expect it to be null once the torch is
        // switched off.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** Robolectric's camera lists no torch mode, so the code's fallback, flash mode "on", is lit. */
    private static boolean torchOn(FlashLightActivity activity) {
        Camera camera = camera(activity);
        // All three must hold: a camera object, a running preview and flash mode on. A camera that
        // is open but not previewing counts as off.
        return camera != null && shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_ON.equals(camera.getParameters().getFlashMode());
    }

    /** Runs the service as the last start asked and answers the posted resident notification. */
    private Notification runService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ResidentNotifyService.class.getName(), started.getComponent().getClassName());
        // Empties the remaining recorded starts so that the next call sees only starts made after
        // this one; the intent run below is still the one read first.
        while (shadowOf(app).getNextStartedService() != null) {
            // the latest start is the one that counts
        }
        // Flags 0 and start id 1; the service is created before its start command is delivered.
        Robolectric.buildService(ResidentNotifyService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the service posted nothing under this id, which is what the switched-off test
        // expects.
        return shadowOf(nm).getNotification(1001);
    }

    private int flashlightIcon(Notification notification) {
        // Inflates the notification's RemoteViews so that the icon's source resource can be
        // compared with a drawable id.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        ImageView icon = view.findViewById(R.id.iv_notify_flashlight);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bigButtonSwitchesTorchAndNotificationFollows() {
        FlashLightActivity activity = open().get();
        assertTrue(torchOn(activity));
        assertTrue(ResidenNotifyUtil.getFlashLightState(app));
        assertEquals(R.drawable.ic_notify_flashlight_on, flashlightIcon(runService()));

        // Tapping the big button while the torch is lit releases the camera to null, stores off,
        // swaps the button to its off drawable and flips the notification icon.
        activity.findViewById(R.id.iv_flashlight_open).performClick();
        assertNull(camera(activity));
        assertFalse(ResidenNotifyUtil.getFlashLightState(app));
        assertEquals(R.drawable.ic_flashlight_swith_off,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_flashlight_open)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_notify_flashlight_off, flashlightIcon(runService()));

        activity.findViewById(R.id.iv_flashlight_open).performClick();
        assertTrue(torchOn(activity));
        assertTrue(ResidenNotifyUtil.getFlashLightState(app));
    }

    @Test
    public void leavingReleasesCameraAndStoresOff() {
        ActivityController<FlashLightActivity> controller = open();
        Camera camera = camera(controller.get());
        assertNotNull(camera);
        // Leaving the screen must release the camera and store the torch as off, even though no
        // button was pressed.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ResidenNotifyUtil.getFlashLightState(app));
        assertEquals(R.drawable.ic_notify_flashlight_off, flashlightIcon(runService()));
    }

    @Test
    public void switchedOffNotificationIsRemoved() {
        // With notification display switched off, the service posts nothing and runService()
        // returns null.
        GlobleUtils.setNotificationDisplay(app, false);
        open();
        assertNull(runService());
    }
}
