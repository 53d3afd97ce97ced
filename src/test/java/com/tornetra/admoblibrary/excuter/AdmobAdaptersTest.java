/*
 * Tests the Mobile Ads adapters (banner, interstitial, native, app-open splash and rewarded video)
 * under Robolectric. Each adapter reports to one host TAdListener whose callbacks append event
 * names, and the tests assert their exact order. Full-screen ads are driven through the
 * FullScreenAd each adapter holds in a private field, read by reflection. Native loads are awaited
 * on AdmobInitUtil's handler thread.
 */
package com.tornetra.admoblibrary.excuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.tornetra.common.base.TAdListener;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdmobInitUtil;
import com.transsion.core.CoreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdaptersTest {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";
    /**
     * events keeps callback names in order, with the batch size for native loads and the code for
     * errors; natives keeps the reported infos.
     */
    private final List<String> events = new ArrayList<>();
    private final List<TAdNativeInfo> natives = new ArrayList<>();
    private final TAdListener host = new TAdListener() {
        @Override public void onLoad() { events.add("load"); }
        @Override public void onLoad(List<TAdNativeInfo> list) { natives.addAll(list); events.add("load:" + list.size()); }
        @Override public void onError(TAdErrorCode code) { events.add("error:" + code.getErrorCode()); }
        @Override public void onShow() { events.add("show"); }
        @Override public void onShowError(TAdErrorCode code) { events.add("showError:" + code.getErrorCode()); }
        @Override public void onClicked() { events.add("click"); }
        @Override public void onClosed() { events.add("close"); }
        @Override public void onRewarded() { events.add("reward"); }
        @Override public void onTimeReach() { events.add("timeReach"); }
        @Override public void onSkip() { events.add("skip"); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the native loader thread has done its work, then for the given time. */
    private static void idleNative(long millis) throws InterruptedException {
        idle();
        CountDownLatch latch = new CountDownLatch(1);
        // Posted after whatever the load has already queued, so the countdown runs only once that
        // work is done. This holds because a looper runs its messages in order. The wait fails the
        // test after 10 s.
        new Handler(AdmobInitUtil.getHanderThread().getLooper()).post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A private field's value: what an adapter holds, or what the SDK was given. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass. An anonymous subclass would not find it.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The full-screen ad an adapter holds, as the user touches it. */
    private static FullScreenAd shownAd(Object adapter, String field) throws Exception {
        return (FullScreenAd) field(adapter, field);
    }

    @Test
    public void bannerLoadsShowsForwardsClickAndDestroys() {
        AdmobBanner banner = new AdmobBanner(activity, new Network(UNIT), 2);
        banner.setListener(host);
        banner.loadAd();
        idle();
        // The view goes into the activity's layout so that isShown can be true after show.
        AdView view = (AdView) banner.getBannerView();
        activity.setContentView(view);
        assertSame(AdSize.MEDIUM_RECTANGLE, view.getAdSize());
        banner.show();
        assertTrue(view.isShown());
        // A click reports click and then close, after load and show.
        view.performClick();
        idle();
        assertEquals(Arrays.asList("load", "show", "click", "close"), events);
        // After destroyAd, clicks on the view no longer reach the host.
        banner.destroyAd();
        view.performClick();
        idle();
        assertEquals(4, events.size());
    }

    @Test
    public void bannerSizeFollowsBannerSizeAndScreen() {
        // Banner sizes 1 and 3 give LARGE_BANNER, 7 gives BANNER, and 2 gives a medium rectangle.
        assertSame(AdSize.LARGE_BANNER, new AdmobBanner(activity, new Network(UNIT), 1).createAdView().getAdSize());
        assertSame(AdSize.LARGE_BANNER, new AdmobBanner(activity, new Network(UNIT), 3).createAdView().getAdSize());
        assertSame(AdSize.BANNER, new AdmobBanner(activity, new Network(UNIT), 7).createAdView().getAdSize());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AdSize adaptive = new AdmobBanner(activity, new Network(UNIT), 0).createAdView().getAdSize();
        // The adaptive width is the screen width in pixels divided by density, cut to a whole
        // number; for example, 1080 pixels at density 2.625 gives 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), adaptive.getWidth());
        // Without an Activity there is no screen width, so the standard banner stays.
        assertSame(AdSize.BANNER, new AdmobBanner(RuntimeEnvironment.getApplication(), new Network(UNIT), 0).createAdView().getAdSize());
    }

    @Test
    public void failedLoadReachesHostWithCodeAndMessage() {
        List<TAdErrorCode> errors = new ArrayList<>();
        // An unknown unit fails to load, and the host gets code 1 with a message naming the unit.
        AdmobBanner banner = new AdmobBanner(activity, new Network("not-a-unit"), 4);
        banner.setListener(new TAdListener() {
            @Override public void onError(TAdErrorCode code) { errors.add(code); }
        });
        banner.loadAd();
        idle();
        assertEquals(1, errors.size());
        assertEquals(1, errors.get(0).getErrorCode());
        assertTrue(errors.get(0).getErrorMessage().contains("not-a-unit"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        AdmobInterstitia interstitial = new AdmobInterstitia(activity, new Network(UNIT));
        interstitial.setListener(host);
        interstitial.loadAd();
        idle();
        // isLoaded turns true once the looper has delivered the load answer.
        assertTrue(interstitial.isLoaded());
        FullScreenAd ad = shownAd(interstitial, "mInterstitialAd");
        interstitial.show(activity);
        idle();
        ad.click();
        // Dismiss reports close and clears the held ad, so isLoaded turns false.
        ad.dismiss();
        assertEquals(Arrays.asList("load", "show", "click", "close"), events);
        assertFalse(interstitial.isLoaded());
        interstitial.destroyAd();
    }

    @Test
    public void nativeReportsTheBatchOnceAndTheShow() throws Exception {
        AdmobNative nativeAd = new AdmobNative(activity, new Network(UNIT), 1);
        // Seat count 2 asks for two ads, reported as one batch of two. Choices position 1 reaches
        // the native options as the AdChoices placement.
        nativeAd.setSeat(2, "");
        nativeAd.setChoicesPosition(1);
        nativeAd.setListener(host);
        nativeAd.loadAd();
        idleNative(2000);
        assertEquals(Arrays.asList("load:2"), events);
        // Reads the options from the loader object the adapter holds, two reflection steps deep,
        // to check that video options were set.
        NativeAdOptions options = (NativeAdOptions) field(field(nativeAd, "adLoader"), "nativeAdOptions");
        assertNotNull(options.getVideoOptions());
        assertEquals(1, options.getAdChoicesPlacement());
        assertEquals("Ad 1", natives.get(0).title);
        assertTrue(natives.get(1).imageUrl.endsWith("2.png"));
        // Registering views for the first info reports show once; null views are accepted here.
        nativeAd.registerViewForInteraction(null, null, natives.get(0));
        assertEquals(Arrays.asList("load:2", "show"), events);
        nativeAd.destroyAd();
    }

    @Test
    public void nativeFilterKeepsPassingAdsOrReportsItsCode() throws Exception {
        // filter returns 0 to keep an info, and any other value drops it. When none is kept, that
        // value, 42 here, reaches onError.
        AdmobNative keepsSecond = new AdmobNative(activity, new Network(UNIT), 1) {
            @Override protected int filter(TAdNativeInfo info) { return "Ad 2".equals(info.title) ? 0 : 42; }
        };
        keepsSecond.setSeat(2, "");
        keepsSecond.setListener(host);
        keepsSecond.loadAd();
        idleNative(2000);
        // Only Ad 2 passes the filter, so the batch holds one info.
        assertEquals(Arrays.asList("load:1"), events);
        assertEquals("Ad 2", natives.get(0).title);

        events.clear();
        AdmobNative keepsNone = new AdmobNative(activity, new Network(UNIT), 1) {
            @Override protected int filter(TAdNativeInfo info) { return 42; }
        };
        keepsNone.setSeat(2, "");
        keepsNone.setListener(host);
        keepsNone.loadAd();
        idleNative(2000);
        assertEquals(Arrays.asList("error:42"), events);
    }

    @Test
    public void hotappsTimeoutReportsWhatHasArrived() throws Exception {
        AdmobNative nativeAd = new AdmobNative(activity, new Network(UNIT), 1);
        // The Hotapps seat asks for 40 ads and, after 30 s, reports whatever has arrived as one
        // batch.
        nativeAd.setSeat(40, "Hotapps");
        nativeAd.setListener(host);
        nativeAd.loadAd();
        idleNative(30_000);
        assertEquals(1, events.size());
        int arrived = natives.size();
        assertTrue(arrived > 0 && arrived < 40);
        // Later ads are dropped: the batch was reported once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, events.size());
        assertEquals("load:" + arrived, events.get(0));
    }

    @Test
    public void appOpenSplashShowsOverTheActivityAndEndsOnDismiss() throws Exception {
        AdmobSplash splash = new AdmobSplash(activity, new Network(UNIT));
        splash.setListener(host);
        splash.loadAd();
        // The splash view exists right after loadAd, before any answer has come.
        assertTrue(splash.getSplashView() != null);
        idle();
        assertTrue(splash.isAdAvailable());
        FullScreenAd ad = shownAd(splash, "appOpenAd");
        splash.show();
        idle();
        // Dismissing the app-open ad reports skip rather than close, and leaves no ad available.
        ad.dismiss();
        assertEquals(Arrays.asList("load", "show", "skip"), events);
        assertFalse(splash.isAdAvailable());
        splash.destroyAd();
    }

    @Test
    public void splashEndsWhenNoAdIsReady() {
        AdmobSplash splash = new AdmobSplash(activity, new Network("not-a-unit"));
        splash.setListener(host);
        splash.loadAd();
        idle();
        // Showing after a failed load reports timeReach, which ends the splash.
        splash.show();
        assertEquals(Arrays.asList("error:1", "timeReach"), events);
    }

    @Test
    public void rewardedVideoRewardsTheUser() throws Exception {
        AdmobVideo video = new AdmobVideo(activity, new Network(UNIT));
        video.setListener(host);
        video.loadAd();
        idle();
        assertTrue(video.isLoaded());
        FullScreenAd ad = shownAd(video, "rewardedAd");
        video.show();
        idle();
        ad.click();
        ad.dismiss();
        // The reward is reported between show and the click, and dismiss then reports close.
        assertEquals(Arrays.asList("load", "show", "reward", "click", "close"), events);
        assertFalse(video.isLoaded());
        video.destroyAd();
    }

    @Test
    public void rewardedVideoReportsCodeOneWithoutSeatOrCallback() {
        // An empty unit and a null context each fail with code 1.
        AdmobVideo noSeat = new AdmobVideo(activity, new Network(""));
        noSeat.setListener(host);
        noSeat.loadAd();
        AdmobVideo noContext = new AdmobVideo(null, new Network(UNIT));
        noContext.setListener(host);
        noContext.loadAd();
        idle();
        assertEquals(Arrays.asList("error:1", "error:1"), events);
    }
}
