/*
 * Tests SplashAdManager end to end on a Robolectric activity. A temporary folder serves
 * config/p1.json, ads/p1.json and the splash image, and the manager fills a RelativeLayout. The ad
 * listener and the skip listener append events in order, while received keeps the bid and the
 * click points for closer checks. The AD template gives every ad price 0.8, a 3 s show time, a
 * relative image path and a landing URL.
 */
package com.cloud.hisavana.sdk.splash;

import static com.cloud.hisavana.sdk.Loopers.drainReads;
import static com.cloud.hisavana.sdk.Loopers.idleUntil;
import static com.cloud.hisavana.sdk.Loopers.whileReadsHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.api.view.AdChoicesView;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.widget.CountTimeView;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;
import com.transsion.core.CoreUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {
    /**
     * %d takes the ad id. The string has a single closing brace, which the offline test relies on
     * when it appends a field with replace.
     */
    private static final String AD = "{\"id\":%d,\"firstPrice\":0.8,\"showTime\":3,\"adImgUrl\":\"images/a.png\",\"clickUrl\":\"https://example.com/landing\"}";
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private final List<Object> received = new ArrayList<>();
    private RelativeLayout container;
    private SplashAdManager manager;

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        AdsConfig.setServerUrl(server.getRoot().toURI().toString());
        // allowSkipOut is static and survives between tests, so setUp resets it before each
        // manager is built.
        SplashAdManager.allowSkipOut = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The image is copied from a path relative to the working directory, so tests must run
        // from the module directory.
        write("images/a.png", Files.readAllBytes(Paths.get("stubs/adserver/images/splash.png")));
        newManager();
    }

    private void newManager() {
        manager = new SplashAdManager(container.getContext(), container, "p1");
        manager.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onError(TaErrorCode e) { events.add("error:" + e.getErrorCode()); }
            @Override public void onBiddingFailed(TaErrorCode e) { events.add("biddingFailed:" + e.getErrorCode()); }
            @Override public void onBiddingSuccess(BidInfo bid) { received.add(bid); events.add("bid"); }
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClicked(DownUpPointBean point) { received.add(point); events.add("click"); }
        });
        manager.setOnSkipListener(new OnSkipListener() {
            @Override public void onClick() { events.add("skip"); }
            @Override public void onTimeEnd() { events.add("timeEnd"); }
        });
    }

    private void write(String path, byte[] bytes) throws Exception {
        File file = new File(server.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * Writes the config plus an ads file listing one AD per id, so serve("{}", 1, 2) answers with
     * ads 1 and 2.
     */
    private void serve(String config, int... adIds) throws Exception {
        write("config/p1.json", config.getBytes());
        List<String> ads = new ArrayList<>();
        for (int id : adIds) {
            ads.add(String.format(AD, id));
        }
        write("ads/p1.json", ("{\"list\":[" + String.join(",", ads) + "]}").getBytes());
    }

    /**
     * Reads seat p1's ids from the offline store, showing which ads stay stored after loading and
     * after showing.
     */
    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (AdsDTO ad : AdCacheStore.readAds("p1")) {
            ids.add(ad.getId());
        }
        return ids;
    }

    private void load() throws Exception {
        serve("{}", 1);
        manager.loadAd(false);
        idleUntil(() -> events.contains("loaded"));
    }

    /**
     * Sends a down at (10,20) and an up at (12,24), which the presenter reports as one click with
     * those points.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 24, 0));
    }

    /**
     * Moves the main looper's clock forward, running every delayed message due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadsFromTheServerAndShowsTheSplashInTheContainer() throws Exception {
        load();
        assertTrue(manager.isAdReady());
        assertEquals(List.of(1), storedIds());
        // Showing adds the image, the splash_ad view and the AdChoicesView in that order, reports
        // onAdShow, removes ad 1 from the store and leaves the manager not ready.
        manager.showAd();
        assertEquals(3, container.getChildCount());
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        assertEquals(R.id.splash_ad, container.getChildAt(1).getId());
        assertTrue(container.getChildAt(2) instanceof AdChoicesView);
        assertEquals(List.of("loaded", "show"), events);
        assertFalse(manager.isAdReady());
        assertEquals(List.of(), storedIds());
        // The countdown view appears only after 1 s. Three seconds later, the ad's showTime, it
        // ends with onTimeEnd.
        idleFor(1000);
        assertTrue(container.getChildAt(3) instanceof CountTimeView);
        idleFor(3000);
        assertEquals(List.of("loaded", "show", "timeEnd"), events);
    }

    @Test
    public void missingConfigAndShowLimitReachOnError() throws Exception {
        // Without a config the first load fails; with 1 of 1 shows used, the second fails on the
        // show limit.
        manager.loadAd(false);
        idleUntil(() -> events.size() == 1);
        serve("{\"adShowCountLimit\":1,\"currentShowTimes\":1}", 1);
        manager.loadAd(false);
        idleUntil(() -> events.size() == 2);
        assertEquals(List.of("error:" + TaErrorCode.CONFIG_IS_NOT_EXIT_ERROR.getErrorCode(),
                "error:" + TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR.getErrorCode()), events);
    }

    @Test
    public void failedRequestFallsBackToTheOfflineStore() throws Exception {
        // Only the config exists, so the ad request fails and the empty store gives AD_NO_CACHED.
        write("config/p1.json", "{}".getBytes());
        manager.loadAd(false);
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("error:" + TaErrorCode.AD_NO_CACHED.getErrorCode()), events);

        events.clear();
        // Stored ad 5 is marked downloaded. With force network, the failed request falls back to
        // it, and the ad is marked offline with flag 1.
        AdCacheStore.getPreferences().edit().putString("p1",
                "{\"list\":[" + String.format(AD, 5).replace("}", ",\"imageIsDownload\":true}") + "]}").commit();
        manager.setForceNetwork(true);
        manager.loadAd(false);
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertTrue(manager.isOfflineAd());
        assertEquals(1, manager.getOfflineFlag());
    }

    @Test
    public void secondLoadIsServedFromThePoolWithoutARequest() throws Exception {
        // The first load gets ads 1 and 2 and keeps both. The second takes from that pool, so ad 3
        // is never fetched, and drainReads confirms that no late request changes the store.
        serve("{}", 1, 2);
        manager.loadAd(false);
        idleUntil(() -> events.contains("loaded"));
        serve("{}", 3);
        manager.loadAd(false);
        idleUntil(() -> events.size() == 2);
        drainReads();
        assertEquals(List.of("loaded", "loaded"), events);
        assertEquals(List.of(1, 2), storedIds());
    }

    @Test
    public void biddingReportsTheBidAndLoadsOnLoadPlatformAd() throws Exception {
        serve("{}", 1);
        // A bidding load reports the bid and stops there. showAd adds nothing until loadPlatformAd
        // with that bid brings onAdLoaded.
        manager.loadAd(true);
        idleUntil(() -> events.contains("bid"));
        BidInfo bid = (BidInfo) received.get(0);
        assertEquals(0.8, bid.getPrice(), 0);
        assertEquals("p1", bid.getCodeSeatId());
        assertEquals(0.8, manager.getFirstPrice(), 0);
        manager.showAd();
        assertEquals(0, container.getChildCount());
        manager.loadPlatformAd(bid);
        idleUntil(() -> events.contains("loaded"));
        assertEquals(List.of("bid", "loaded"), events);
    }

    @Test
    public void tapOpensTheLandingPageOnlyWhileSkipOutIsAllowed() throws Exception {
        load();
        manager.showAd();
        View splash = container.getChildAt(0);
        // With skip out allowed, a tap opens the landing URL as an ACTION_VIEW intent and reports
        // the click with its down and up points.
        tap(splash);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/landing", opened.getDataString());
        DownUpPointBean point = (DownUpPointBean) received.get(0);
        assertEquals(10, point.getDownX(), 0);
        assertEquals(24, point.getUpY(), 0);

        // With skip out off, the second tap opens no activity and adds no click event.
        manager.setAllowSkipOut(false);
        tap(splash);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idleFor(5000);
        // Clicked once: the countdown's end does not reach onTimeEnd.
        assertEquals(List.of("loaded", "show", "click"), events);
    }

    @Test
    public void timeoutEmptiesTheContainerDropsTheLateAdAndInBiddingReportsIt() throws Throwable {
        // Runs one scenario as a plain load and again as a bidding load, resetting the store and
        // the manager after each round.
        for (boolean bidding : new boolean[]{false, true}) {
            serve("{}", 1);
            // A view added beforehand shows that a timeout empties the container, including views
            // the manager did not add.
            container.addView(new View(container.getContext()));
            // Only a bidding load reports its timeout, as biddingFailed with
            // LOAD_AD_TIMEOUT_ERROR; a plain load reports nothing.
            List<String> expected = bidding ? List.of("biddingFailed:" + TaErrorCode.LOAD_AD_TIMEOUT_ERROR.getErrorCode()) : List.of();
            manager.loadAd(bidding);
            // The config is read, then the ad request waits until the timeout has passed.
            whileReadsHeld(() -> {
                // The checks run while the ad read is still held, so they see the timeout's effect
                // alone.
                idleFor(61_000);
                assertEquals(0, container.getChildCount());
                assertEquals(expected, events);
            });
            // The ad that answers late reaches no callback and the container stays empty.
            idleFor(1000);
            assertEquals(0, container.getChildCount());
            assertEquals(expected, events);
            // The next load's error is not taken for a late answer.
            write("config/p1.json", "{\"adShowCountLimit\":0}".getBytes());
            // A show limit of 0 makes this load fail at once, reported as biddingFailed in a
            // bidding round and as onError otherwise.
            manager.loadAd(bidding);
            idleUntil(() -> events.size() == expected.size() + 1);
            assertEquals((bidding ? "biddingFailed:" : "error:") + TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR.getErrorCode(),
                    events.get(expected.size()));
            // Clearing the store and building a new manager keeps the first round's ads and state
            // out of the second round.
            AdCacheStore.getPreferences().edit().clear().commit();
            newManager();
            events.clear();
        }
    }
}
