/*
 * Exercises the ad cache library under Robolectric in several areas: position ads fetched through
 * AdManager, cache-mode loads served from ads stored through DbManager, parcelling of a served
 * model, request throttling through AdRequestPolicy, and the event callbacks of NativeAdLoader.
 * Many library calls answer on background threads. The helpers therefore block on a latch or a
 * future, or poll every 20 ms for up to 10 s for a report, a stored state or a started activity.
 * Reports from a DiscoverySdk listener are collected as "action:payload" strings in one shared
 * list. The library keeps singletons in statics, so an @After step clears them by reflection
 * between tests.
 */
package com.fenbebex.boost.clean.adcache;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import adcache.AdActionCallback;
import adcache.AdCacheManager;
import adcache.AdDisplayModel;
import adcache.AdEventListener;
import adcache.AdItem;
import adcache.AdNotice;
import adcache.AdRecord;
import adcache.AdRequestPolicy;
import adcache.AdSource;
import adcache.DbManager;
import adcache.DiscoverySdk;
import adcache.NativeAdLoader;
import adcache.UnifiedAdData;
import pelmelix.common.module.ad.AdConfig;
import pelmelix.common.module.ad.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    /**
     * A CopyOnWriteArrayList is used because the listener adds entries from library threads while
     * the test thread reads and iterates the list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    @Test
    public void positionAdsAnswerNoAdThroughTheNetworkAndBadCallsAreRefused() throws Exception {
        listenToReports();
        final AdManager manager = new AdManager();
        manager.onCreate(RuntimeEnvironment.getApplication());
        manager.init();
        final AdConfig clean = new AdConfig(AdConfig.BUSINESS.CLEAN, null);

        // The call is made on the test's main thread, so it must throw IllegalStateException.
        // Reaching fail means the call was accepted.
        try {
            manager.getSimplePositionAd(clean, 1000);
            fail("main thread accepted");
        } catch (IllegalStateException expected) {
        }
        // offMain returns what the call threw instead of rethrowing it, so instanceof can check
        // which kind of exception the bad argument produced.
        assertTrue(offMain(() -> manager.getSimplePositionAd(clean, -1)) instanceof IllegalArgumentException);
        assertTrue(offMain(() -> manager.getMultPositionAd(new AdConfig(AdConfig.BUSINESS.YELLOW_PAGE, null), 1000))
                instanceof IllegalArgumentException);

        // These are valid calls made off the main thread. With no ad available, the single call
        // answers null and the multi call answers an empty list.
        assertNull(offMain(() -> manager.getSimplePositionAd(clean, 5000)));
        assertEquals(new ArrayList<>(), offMain(() -> manager.getMultPositionAd(clean, 5000)));
        // the position was fetched, and the fill found the server answer empty (code 5)
        assertTrue(reports.toString(), reports.stream().anyMatch(r -> r.startsWith("264529:1_1_0_5_")));
        // This report can arrive after the calls above have returned, so it is polled for rather
        // than checked once.
        awaitReport("264627:1_1");
    }

    @Test
    public void cacheModeAnswersFromStoredAdsAndRecordsDisplayAndClick() throws Exception {
        // A remaining click count of 1 means one click uses it up, which the last assertion of
        // this test depends on.
        AdRecord a = ad(7, "a");
        a.item.remainClickCount = 1;
        DbManager.getInstance().getAdDao().saveAds(Arrays.asList(a, ad(7, "b")));
        AdCacheManager cache = DiscoverySdk.getInstance().getAdManager();

        // Mode 2 answers from the stored ads for request 7, in the order they were saved.
        List<AdDisplayModel> ads = load(cache, 2, source(7));
        assertEquals(Arrays.asList("a", "b"), keys(ads));
        AdDisplayModel shown = ads.get(0);
        cache.onShowAd(shown, 0);
        cache.onClickAd(shown, null, true);

        // The click opens the ad's jumpUrl. awaitStartedActivity idles the main looper so that the
        // posted start actually runs.
        assertEquals("http://localhost/a", awaitStartedActivity().getDataString());
        // The display and click are written back to storage asynchronously, so the record is
        // polled until it reaches the clicked state.
        AdRecord stored = waitForState(7, "a", AdItem.FLAG_CLICKED);
        assertEquals(3, stored.item.weight); // first display 1, click +2
        assertEquals(0, stored.item.remainClickCount);
        assertEquals(-1, stored.item.remainDisplayCount);
        assertTrue(stored.item.lastDisplayTime > 0);
        // its clicks used up, "a" is no longer served
        assertEquals(Arrays.asList("b"), keys(load(cache, 2, source(7))));
    }

    @Test
    public void aServedAppAdKeepsItsContentTypeThroughAParcel() throws Exception {
        AdRecord app = ad(12, "d");
        // Sets a contentType of 2 so the parcel round trip has a definite value to carry and
        // compare.
        app.adData.contentType = 2;
        DbManager.getInstance().getAdDao().saveAds(Arrays.asList(app));
        AdDisplayModel model = load(DiscoverySdk.getInstance().getAdManager(), 2, source(12)).get(0);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start. Without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        assertEquals(2, AdDisplayModel.CREATOR.createFromParcel(parcel).contentType);
        parcel.recycle();
    }

    @Test
    public void aRefusedPositionIsNotFetchedAndDoesNotHoldUpARefresh() throws Exception {
        listenToReports();
        // Only position 8 is throttled here; position 9 is free to be fetched.
        AdRequestPolicy.updateRequestTime(8, 30 * 60 * 1000); // next request for 8 allowed in 30 min

        // This uses mode 1 with both sources. Neither one yields an ad: 8 is refused and 9's fetch
        // finds nothing.
        List<AdDisplayModel> ads = load(DiscoverySdk.getInstance().getAdManager(), 1, source(8), source(9));
        assertTrue(ads.isEmpty());
        awaitReport("264627:9_1"); // sent once the fetch has returned
        // This is checked only after 9's report has arrived.
        assertFalse(reports.contains("264627:8_1"));
    }

    @Test
    public void loaderReportsNoAdWithItsCodeAndTellsDisplayFromClick() throws Exception {
        DbManager.getInstance().getAdDao().saveAds(Arrays.asList(ad(11, "c")));
        // Stores and loads ad "c" so there is a real model to pass to markDisplayed and
        // handleClick below.
        AdDisplayModel model = load(DiscoverySdk.getInstance().getAdManager(), 2, source(11)).get(0);
        final List<String> events = new CopyOnWriteArrayList<>();
        NativeAdLoader loader = new NativeAdLoader(source(11));
        loader.setListener(new AdEventListener() {
            public void onEvent(AdNotice notice) {
                events.add("event");
            }

            public void onEventWithCode(AdNotice notice, int code) {
                events.add("event " + code);
            }

            public void onAdShow(AdDisplayModel m) {
                events.add("show " + m.uniqueKey);
            }

            public void onAdClick(AdDisplayModel m) {
                events.add("click " + m.uniqueKey);
            }
        });

        // loadRealtimeAd answers asynchronously. The loop waits up to 10 s for its first event, so
        // the no-ad event lands in the list before the show and click events.
        loader.loadRealtimeAd();
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        loader.markDisplayed(model, 0);
        loader.handleClick(model, false);
        // "event 2" is onEventWithCode with code 2. The order confirms the listener heard the
        // no-ad result, then the display, then the click.
        assertEquals(Arrays.asList("event 2", "show c", "click c"), events);
        waitForState(11, "c", AdItem.FLAG_CLICKED); // the click reached the cache
    }

    @After
    public void resetLibrary() throws Exception {
        // the library keeps its instances in statics; the next test's app start makes new ones
        for (String[] f : new String[][]{{"adcache.DiscoverySdk", "sInstance"}, {"adcache.DbManager", "instance"}}) {
            // The fields are private statics, so setAccessible is needed, and set uses a null
            // receiver.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void listenToReports() {
        DiscoverySdk.getInstance().addListener(new AdActionCallback() {
            public void onAction(int action, String payload, int count) {
                // The count argument is dropped; each entry looks like "264627:9_1".
                reports.add(action + ":" + payload);
            }
        });
    }

    private void awaitReport(String report) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!reports.contains(report) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Passing the whole list as the message shows every collected report when the expected one
        // never arrived.
        assertTrue(reports.toString(), reports.contains(report));
    }

    /**
     * Builds a stored ad whose requestId doubles as its positionId, so it matches source() for the
     * same number. jumpUrl is the address a click opens.
     */
    private static AdRecord ad(int requestId, String key) {
        UnifiedAdData data = new UnifiedAdData();
        data.uniqueKey = key;
        data.adName = key;
        data.requestId = requestId;
        data.positionId = requestId;
        data.templateType = 200;
        data.text1 = "title " + key;
        data.jumpUrl = "http://localhost/" + key;
        // expireTime is in seconds since the epoch and set one hour ahead, so the ad is not
        // expired while the test runs.
        data.expireTime = (int) (System.currentTimeMillis() / 1000) + 3600;
        return new AdRecord(data);
    }

    private static AdSource source(int requestId) {
        AdSource source = new AdSource();
        source.requestId = requestId;
        source.positionId = requestId;
        source.advNum = 1;
        return source;
    }

    /**
     * Blocks for up to 10 s for the cache's callback. A null list counts as empty, and the answer
     * code is ignored.
     */
    private static List<AdDisplayModel> load(AdCacheManager cache, int mode, AdSource... sources) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final List<AdDisplayModel> result = new ArrayList<>();
        cache.getAds(Arrays.asList(sources), mode, new AdCacheManager.AdCallback() {
            public void onAdsLoaded(int code, List<AdDisplayModel> list) {
                if (list != null) {
                    result.addAll(list);
                }
                done.countDown();
            }
        });
        // await returns false on timeout, which fails the test with "no answer".
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private static List<String> keys(List<AdDisplayModel> ads) {
        List<String> keys = new ArrayList<>();
        for (AdDisplayModel ad : ads) {
            keys.add(ad.uniqueKey);
        }
        return keys;
    }

    /**
     * Re-queries the stored ads for the request every 20 ms until the one with the given key
     * reaches the state, or fails after 10 s.
     */
    private static AdRecord waitForState(int requestId, String key, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (AdRecord record : DbManager.getInstance().getAdDao().queryAds(requestId, null)) {
                if (record.adData.uniqueKey.equals(key) && record.item.getState() == state) {
                    return record;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(key + " never reached state " + state);
    }

    private static Intent awaitStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs work posted to the main looper, where the click's startActivity may be waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing opened");
    }

    /** Runs the call on a worker thread; answers its result or what it threw. */
    private static Object offMain(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            // A timeout throws TimeoutException to the caller. A failure inside the call is
            // unwrapped to its cause and returned as the result.
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }
}
