package com.fenbebex.boost.clean;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fenbebex.boost.clean.activity.HomeActivity;
import com.fenbebex.boost.clean.fragment.MainFragment;
import com.fenbebex.boost.clean.fragment.MeFragment;
import com.fenbebex.boost.clean.fragment.OtherFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches a screen the way a user does: the home screen, one of its tabs, one tap; gives the Intent
 * that the tap started.
 */
public final class FromHome {
    public static final int HOME_TAB = 0, TOOLS_TAB = 1, ME_TAB = 2;
    private static final int[] TABS = {R.id.tv_tab_main, R.id.tv_tab_other, R.id.tv_tab_me};

    private FromHome() {
    }

    public static HomeActivity home(int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(TABS[tab]).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * Taps the view of that id on the tab.
     */
    public static Intent tap(int tab, int viewId) {
        HomeActivity home = home(tab);
        View tabView = tabView(home, tab);
        tabView.findViewById(viewId).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Taps the row at that position of the tab's list of that id.
     */
    public static Intent tapRow(int tab, int listId, int position) {
        HomeActivity home = home(tab);
        ListView list = tabView(home, tab).findViewById(listId);
        list.getAdapter().getView(position, null, list).findViewById(R.id.content_view).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Starts the screen that a tap started, after checking that it is that screen.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /**
     * Lets the main looper run, and the app's worker threads with it, until done holds (15 s at most).
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View tabView(HomeActivity home, int tab) {
        Class<?> type = new Class<?>[]{MainFragment.class, OtherFragment.class, MeFragment.class}[tab];
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }
}
