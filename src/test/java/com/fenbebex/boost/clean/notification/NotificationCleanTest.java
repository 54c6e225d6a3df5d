/*
 * Covers the notification cleaner end to end under Robolectric. Two fake apps are installed so
 * that labels resolve to Chat and Maps. Listener access is simulated by writing the secure
 * setting, and the listener service is built and connected by hand. post() places a notification
 * in the shadow's active list before passing it to onNotificationPosted, so the test can later see
 * whether the listener cancelled it. The tests then check the rows stored by DBNotificationUtils,
 * the clean-box notification, the list screen, the app choice screen and the completion screen.
 * Work done on other threads is awaited by polling with real sleeps while the main looper is run.
 */
package com.fenbebex.boost.clean.notification;

import com.fenbebex.boost.clean.FromHome;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.applock.service.AppLockService;
import com.fenbebex.boost.clean.notification.activity.NotificationAppListActivity;
import com.fenbebex.boost.clean.notification.activity.NotificationCleanActivity;
import com.fenbebex.boost.clean.notification.activity.NotificationCleanCompleteActivity;
import com.fenbebex.boost.clean.notification.activity.OpenAppControlNotificationsActivity;
import com.fenbebex.boost.clean.notification.dao.DBNotificationUtils;
import com.fenbebex.boost.clean.notification.model.NotificationChild;
import com.fenbebex.boost.clean.notification.service.QuietNotificationListener;
import com.fenbebex.boost.clean.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification cleaner: listener access and quiet mode, the listener and its clean box, the
 * list of collected notifications, the app choice and the completion screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAPS = "com.example.maps";
    /**
     * The id that the clean-box notification is read under.
     */
    private static final int CLEAN_BOX = 1002;

    private Application app;
    /**
     * Set by connectListener(); post() and activeKeys() use it, so a test must connect before
     * posting.
     */
    private QuietNotificationListener listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install(CHAT, "Chat");
        install(MAPS, "Maps");
    }

    /** The tools tab's ll_notify_manager row starts the screen with this Intent. */
    private ActivityController<NotificationCleanActivity> open() {
        return FromHome.open(NotificationCleanActivity.class, FromHome.tap(FromHome.TOOLS_TAB, R.id.ll_notify_manager));
    }

    private void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // Only package name, label and source path are filled in; the label is what the list and
        // app choice rows show.
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** What the system does once the user has switched the app's listener on. */
    private void grantListenerAccess() {
        // Listener access is the component's flattened name stored in the secure setting, which is
        // what the cleaner checks before loading its list.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, QuietNotificationListener.class).flattenToString());
    }

    private void connectListener() {
        listener = Robolectric.buildService(QuietNotificationListener.class).create().get();
        listener.onListenerConnected();
        // Running the looper lets any main-thread work posted during the connect finish before a
        // notification is posted.
        shadowOf(getMainLooper()).idle();
    }

    private StatusBarNotification post(String pkg, int id, long time, CharSequence text, int flags) {
        Notification n = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("New message")
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, id,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("chat://thread/" + id)), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The extra flags are ORed in after build(), so ongoing and no-clear notifications can be
        // made from the same builder.
        n.flags |= flags;
        return post(pkg, id, time, n);
    }

    private StatusBarNotification post(String pkg, int id, long time, Notification n) {
        // Tag null, uid 10100 and pid 0. The key built from these is what activeKeys() compares.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10100, 0, n,
                Process.myUserHandle(), null, time);
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        // Added to the active list first, so that a cancel by the listener shows up as a missing
        // key.
        shadow.addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        // Running the looper lets the listener's storing, cancelling and clean-box update finish
        // before the test reads them.
        shadowOf(getMainLooper()).idle();
        return sbn;
    }

    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    private Notification cleanBox() {
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(CLEAN_BOX);
    }

    private View showCleanBox() {
        return cleanBox().contentView.apply(app, new FrameLayout(app));
    }

    private void waitFor(View view) {
        // Polls at most 500 times with a 20 ms real sleep, which is about 10 seconds. Each round
        // runs the main looper, so results handed back from worker threads reach the views.
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE; i++) {
            pause();
            shadowOf(getMainLooper()).idle();
        }
        // If the view never became visible, the test fails here rather than reading a half-built
        // screen.
        assertEquals(View.VISIBLE, view.getVisibility());
        // A further 100 ms of looper time lets delayed UI posts, such as list layout, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Real time for the worker threads; the main looper's clock stays where it is. */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void swipe(ListView lv, int row, float toFraction) {
        View child = lv.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        float w = lv.getWidth();
        long t = SystemClock.uptimeMillis();
        // Down at 10% of the list width, a move to 30%, then a move to the target fraction and up,
        // 30 ms apart. A negative fraction drags the row past the left edge.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, w * 0.3f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, w * toFraction, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * toFraction, y, 0));
        // 500 ms of looper time lets the spring-back or removal animation finish before rows are
        // counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean hasIcon(View root, int id) {
        Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
        // Only a drawable backed by a real bitmap counts, so an empty icon slot reads as false.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // The guide without access, then quiet mode on with access.
    @Test
    public void withoutAccessTheGuideOpensListenerSettings_withAccessItTurnsQuietModeOn() {
        ActivityController<NotificationCleanActivity> c = open();
        NotificationCleanActivity a = c.get();
        // Without access the guide scroll view shows, the settings icon is hidden, and clean_now
        // opens the system listener settings.
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ic_notification_setting).getVisibility());
        a.findViewById(R.id.clean_now).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(a).getNextStartedActivity().getAction());

        // the user comes back from settings with access switched on: the (empty) list loads
        grantListenerAccess();
        // Pausing and resuming is how the screen notices access on return; with nothing stored it
        // ends on the empty view.
        c.pause().resume();
        waitFor(a.findViewById(R.id.rl_empty));
        assertEquals(View.GONE, a.findViewById(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_clean_notifications).getVisibility());

        // access on but quiet mode off: the guide again, and its button turns quiet mode on
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        NotificationCleanActivity b = open().get();
        assertEquals(View.VISIBLE, b.findViewById(R.id.scrollview).getVisibility());
        b.findViewById(R.id.clean_now).performClick();
        assertTrue(ConfigUtils.getBoolean(app, "quiet_notification_on", false));
        assertTrue(b.isFinishing());
        Intent demo = shadowOf(b).getNextStartedActivity();
        assertEquals(OpenAppControlNotificationsActivity.class.getName(), demo.getComponent().getClassName());

        OpenAppControlNotificationsActivity d = Robolectric.buildActivity(OpenAppControlNotificationsActivity.class, demo).setup().get();
        d.findViewById(R.id.btn_clean_all).performClick();
        // Two seconds of looper time let the demo's clean-all finish before the completion screen
        // is read; the count extra is the string "1", not an int.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent done = shadowOf(d).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1", done.getStringExtra("notificationcount"));
        assertTrue(d.isFinishing());
    }

    // A clearable notification of another app is stored, cancelled and shown in the clean box.
    @Test
    public void postedNotificationIsStoredCancelledAndCountedInTheCleanBox() {
        connectListener();
        assertNull(cleanBox());

        SpannableString styled = new SpannableString("See you at 8");
        // Style value 1 is Typeface.BOLD; the stored content below is the plain text, without the
        // span.
        styled.setSpan(new StyleSpan(1), 0, 3, 0);
        StatusBarNotification sbn = post(CHAT, 7, 1_700_000_000_000L, styled, 0);

        ArrayList<NotificationChild> rows = DBNotificationUtils.getInstance().getNotificationInfos(app);
        assertEquals(1, rows.size());
        assertEquals(CHAT, rows.get(0).packageName);
        assertEquals("New message", rows.get(0).title);
        assertEquals("See you at 8", rows.get(0).content);
        // The post time is stored unchanged, and the notification's key disappears from the active
        // list once the listener has cancelled it.
        assertEquals(1_700_000_000_000L, rows.get(0).time);
        assertFalse(activeKeys().contains(sbn.getKey()));

        Notification box = cleanBox();
        // The clean box is an ongoing notification, and with one app only the first icon slot is
        // filled.
        assertTrue((box.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View boxView = showCleanBox();
        assertEquals("1", text(boxView, R.id.notification_count));
        assertTrue(hasIcon(boxView, R.id.iv_app1));
        assertFalse(hasIcon(boxView, R.id.iv_app2));
        // Tapping the box opens the cleaner screen with from_notify set.
        Intent tap = shadowOf(box.contentIntent).getSavedIntent();
        assertEquals(NotificationCleanActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notify", false));

        // a second app: two icons, the count of both
        post(MAPS, 3, 1_700_000_060_000L, "Turn left", 0);
        boxView = showCleanBox();
        assertEquals("2", text(boxView, R.id.notification_count));
        assertTrue(hasIcon(boxView, R.id.iv_app2));

        // a new connection (e.g. after a reboot) shows the box again from what is stored
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Cancelling the box and connecting again checks that the listener rebuilds it from stored
        // rows, still counting both.
        nm.cancel(CLEAN_BOX);
        connectListener();
        assertEquals("2", text(showCleanBox(), R.id.notification_count));
    }

    @Test
    public void withoutATitleTheTickerTextIsStoredAsTitle() {
        connectListener();
        post(CHAT, 8, 1000, new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setTicker("Anna: on my way").setContentText("on my way").build());
        NotificationChild row = DBNotificationUtils.getInstance().getNotificationInfos(app).get(0);
        // With no content title, the ticker text is stored as the title and the content text stays
        // as the content.
        assertEquals("Anna: on my way", row.title);
        assertEquals("on my way", row.content);
    }

    // The app's foreground notification (the app lock service runs under it) is a valid one.
    @Test
    public void foregroundNotificationHasASmallIconATitleAndAText() {
        // Building and creating the app lock service is enough to post its foreground
        // notification.
        Notification n = shadowOf(Robolectric.buildService(AppLockService.class).create().get()).getLastForegroundNotification();
        assertNotNull(n.getSmallIcon());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void whiteListedOwnOngoingAndQuietOffNotificationsAreLeftAlone() {
        connectListener();
        DBNotificationUtils.getInstance().addQuietWhiteApp(app, MAPS);
        List<String> kept = new ArrayList<>();
        // Five notifications, each kept for its own reason: a white-listed app, this app's own
        // package, an ongoing flag, a no-clear flag, and quiet mode off.
        kept.add(post(MAPS, 1, 1000, "white listed", 0).getKey());
        kept.add(post(app.getPackageName(), 2, 2000, "own", 0).getKey());
        kept.add(post(CHAT, 3, 3000, "ongoing", Notification.FLAG_ONGOING_EVENT).getKey());
        kept.add(post(CHAT, 4, 4000, "no clear", Notification.FLAG_NO_CLEAR).getKey());
        // Quiet mode is switched off only before the fifth post, so the first four are judged with
        // it on.
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        kept.add(post(CHAT, 5, 5000, "quiet off", 0).getKey());

        // None were stored, all five keys are still active, and no clean box was posted.
        assertEquals(0, DBNotificationUtils.getInstance().getNotificationCount(app));
        assertTrue(activeKeys().containsAll(kept));
        assertNull(cleanBox());
    }

    // The list newest first; a tap opens and removes, a swipe removes.
    @Test
    public void listShowsNewestFirst_tapOpensAndRemoves_swipeRemoves() {
        // A 24-hour clock setting makes the row's date follow HH:mm, and the expected text uses
        // the same format in the same time zone.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        grantListenerAccess();
        connectListener();
        long t = 1_700_000_000_000L;
        post(CHAT, 1, t, "oldest", 0);
        post(MAPS, 2, t + 60_000, "middle", 0);
        // Posted from oldest to newest, one minute apart; the list must show them in reverse.
        post(CHAT, 3, t + 120_000, "newest", 0);

        NotificationCleanActivity a = open().get();
        waitFor(a.findViewById(R.id.rl_notifications));
        ListView lv = a.findViewById(R.id.lv_notifications);
        assertEquals(3, lv.getCount());
        View row = lv.getChildAt(0);
        // The row title is the app label, not the notification's own title.
        assertEquals("Chat", text(row, R.id.title));
        assertEquals("newest", text(row, R.id.content));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(t + 120_000)), text(row, R.id.date));
        assertEquals("Maps", text(lv.getChildAt(1), R.id.title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_clean_notifications).getVisibility());

        // a tap opens the notification's own intent and removes the row
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("chat://thread/3", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(2, lv.getCount());
        assertEquals("2", text(showCleanBox(), R.id.notification_count));

        // a short drag springs back; a long one to the right or left removes the row
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // A drag to 30% springs back. A drag to 90% removes the top row, which is now the middle
        // one, leaving only "oldest".
        swipe(lv, 0, 0.3f);
        assertEquals(2, lv.getCount());
        swipe(lv, 0, 0.9f);
        assertEquals(1, lv.getCount());
        assertEquals("oldest", ((NotificationChild) lv.getItemAtPosition(0)).content);
        assertEquals(1, DBNotificationUtils.getInstance().getNotificationCount(app));
        assertEquals("1", text(showCleanBox(), R.id.notification_count));
        // Rows remain, so the screen stays open.
        assertFalse(a.isFinishing());
    }

    // Clean all, from the clean box, reaches the completion screen with the count.
    @Test
    public void cleanAllFromTheCleanBoxEmptiesTheListAndShowsTheCount() {
        grantListenerAccess();
        connectListener();
        post(CHAT, 1, 1000, "one", 0);
        post(MAPS, 2, 2000, "two", 0);

        // Opens the screen with the intent saved in the clean box's content intent, as a tap on
        // the box would.
        Intent fromBox = shadowOf(cleanBox().contentIntent).getSavedIntent();
        ActivityController<NotificationCleanActivity> c = Robolectric.buildActivity(NotificationCleanActivity.class, fromBox).setup();
        NotificationCleanActivity a = c.get();
        waitFor(a.findViewById(R.id.rl_notifications));
        a.findViewById(R.id.btn_all_clean).performClick();
        // Clean all empties the store, cancels the box, and opens the completion screen with the
        // count of two as a string.
        shadowOf(getMainLooper()).idle();

        assertEquals(0, DBNotificationUtils.getInstance().getNotificationCount(app));
        assertNull(cleanBox());
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("2", done.getStringExtra("notificationcount"));
        assertTrue(a.isFinishing());
        c.destroy();
        // Destroying the finished screen must not start a second activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        ActivityController<NotificationCleanCompleteActivity> cc = Robolectric.buildActivity(NotificationCleanCompleteActivity.class, done).setup();
        // a configuration change recreates the screen and opens nothing over it
        cc.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationCleanCompleteActivity complete = cc.get();
        // Four seconds of looper time let the completion screen finish showing the count and its
        // label before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("2条", text(complete.getWindow().getDecorView(), R.id.item_count));
        assertEquals("已清理", text(complete.getWindow().getDecorView(), R.id.clean_view));
        complete.onBackPressed();
        assertTrue(complete.isFinishing());
        cc.destroy();
        // Back finishes the screen, and once it is destroyed it starts the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheLastRow_byTapShowsEmpty_bySwipeOpensCompletion() {
        grantListenerAccess();
        connectListener();
        post(CHAT, 1, 1000, "one", 0);

        NotificationCleanActivity a = open().get();
        waitFor(a.findViewById(R.id.rl_notifications));
        ListView lv = a.findViewById(R.id.lv_notifications);
        // Removing the last row by tap shows the empty view, hides the list and cancels the box,
        // without opening the completion screen.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_clean_notifications).getVisibility());
        assertNull(cleanBox());

        post(CHAT, 2, 2000, "two", 0);
        NotificationCleanActivity b = open().get();
        waitFor(b.findViewById(R.id.rl_notifications));
        // Removing the last row by a left swipe instead opens the completion screen with a count
        // of 1 and leaves nothing stored.
        swipe((ListView) b.findViewById(R.id.lv_notifications), 0, -0.75f);
        Intent done = shadowOf(b).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1", done.getStringExtra("notificationcount"));
        assertEquals(0, DBNotificationUtils.getInstance().getNotificationCount(app));
    }

    // The app choice: master switch, white list, search.
    @Test
    public void appChoiceSwitchesQuietModeWhiteListsAndSearches() {
        grantListenerAccess();
        NotificationCleanActivity clean = open().get();
        // The settings icon is shown once access is granted, and it opens the app choice screen.
        clean.findViewById(R.id.ic_notification_setting).performClick();
        NotificationAppListActivity a = Robolectric.buildActivity(NotificationAppListActivity.class,
                shadowOf(clean).getNextStartedActivity()).setup().get();
        View progress = a.findViewById(R.id.ll_progress);
        // The same polling as waitFor(), but it waits for the progress view to go away, at most
        // about 10 seconds.
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            pause();
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView lv = a.findViewById(R.id.lv_apps);
        // Both installed fake apps are listed.
        assertEquals(2, lv.getCount());

        CheckBox master = a.findViewById(R.id.cb_swich);
        assertTrue(master.isChecked());
        // The master switch writes quiet_notification_on and hides the app list while it is off.
        master.performClick();
        assertFalse(ConfigUtils.getBoolean(app, "quiet_notification_on", true));
        assertEquals(View.GONE, lv.getVisibility());
        master.performClick();
        assertTrue(ConfigUtils.getBoolean(app, "quiet_notification_on", false));
        assertEquals(View.VISIBLE, lv.getVisibility());

        // untick Chat: it goes on the white list; tick it again: off the list
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View chatRow = lv.getChildAt(0);
        assertEquals("Chat", text(chatRow, R.id.tv_title));
        CheckBox chat = chatRow.findViewById(R.id.iv_checked);
        assertTrue(chat.isChecked());
        // Unticking an app puts it on the white list; only Chat changes, and Maps stays off the
        // list.
        chat.performClick();
        assertTrue(DBNotificationUtils.getInstance().isQuietWhiteApp(app, CHAT));
        assertFalse(DBNotificationUtils.getInstance().isQuietWhiteApp(app, MAPS));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((CheckBox) lv.getChildAt(0).findViewById(R.id.iv_checked)).performClick();
        assertFalse(DBNotificationUtils.getInstance().isQuietWhiteApp(app, CHAT));

        EditText search = a.findViewById(R.id.et_search);
        // "MA" matches Maps although its label is written "Maps", so the filter ignores case;
        // clearing the search brings both rows back.
        search.setText("MA");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, lv.getCount());
        assertEquals("Maps", text(lv.getChildAt(0), R.id.tv_title));
        a.findViewById(R.id.search_content_delete).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, lv.getCount());
    }
}
