/*
 * Tests BaseAdLoader through a minimal subclass, with a temporary folder serving as the ad server:
 * the loader reads config/<seat>.json and ads/<seat>.json from it, and the SharedPreferences store
 * holds offline ads. Each listener callback appends a short event string, so each test asserts the
 * exact order of callbacks.
 */
package com.cloud.hisavana.sdk.ads.loader;

import static com.cloud.hisavana.sdk.Loopers.idleUntil;
import static com.cloud.hisavana.sdk.Loopers.whileReadsHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.request.AdRequest;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.transsion.core.CoreUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdLoaderTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    /**
     * events records callbacks in order as name:detail strings; bids collects the BidInfo objects
     * on their own.
     */
    private final List<String> events = new ArrayList<>();
    private final List<BidInfo> bids = new ArrayList<>();
    private TestLoader loader;

    /** A caller's loader: the ads it receives make it loaded. */
    static class TestLoader extends BaseAdLoader {
        List<AdsDTO> received;

        TestLoader(String codeSeatId) {
            super(2, codeSeatId);
        }

        @Override protected boolean isReady() { return true; }
        @Override protected AdsDTO getCurrentAd() { return received == null ? null : received.get(0); }
        @Override public int getAdType() { return 2; }
        /**
         * Storing the ads before calling onAdLoaded lets the listener read received.get(0) inside
         * the callback.
         */
        @Override protected void onAdsLoaded(List<AdsDTO> ads) {
            received = ads;
            loadCallback.onAdLoaded();
        }
    }

    @Before
    public void setUp() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        // The server URL is the folder's file URI, so a request for a seat reads the files written
        // by write(), and a missing file makes that request fail.
        AdsConfig.setServerUrl(server.getRoot().toURI().toString());
        loader = new TestLoader("seat1");
        loader.setAdListener(new AdListener() {
            // The event names the first ad's source, so loaded:1, loaded:2 and loaded:3 tell apart
            // the server, store-fallback and offline loads below.
            @Override public void onAdLoaded() { events.add("loaded:" + loader.received.get(0).getSource()); }
            @Override public void onAdLoaded(List<TaNativeInfo> infos) { events.add("native:" + infos.size()); }
            @Override public void onError(TaErrorCode e) { events.add("error:" + e.getErrorCode()); }
            @Override public void onBiddingFailed(TaErrorCode e) { events.add("biddingFailed:" + e.getErrorCode()); }
            @Override public void onBiddingSuccess(BidInfo bidInfo) { bids.add(bidInfo); }
            @Override public void onTimeOut() { events.add("timeout"); }
            @Override public void onAdShow() { events.add("show"); }
        });
    }

    private void write(String path, String json) throws Exception {
        File file = new File(server.getRoot(), path);
        // Creates config/ or ads/ before the first write into each fresh folder.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    private static AdsDTO ad(String json) {
        return GsonUtil.fromJson(json, AdsDTO.class);
    }

    /**
     * Stores two ads for seat1: id 7 not downloaded and id 8 downloaded. The offline test expects
     * only 8 to be served.
     */
    private static void storeAd() {
        AdCacheStore.getPreferences().edit().putString("seat1",
                "{\"list\":[{\"id\":7,\"imageIsDownload\":false},{\"id\":8,\"imageIsDownload\":true}]}").commit();
    }

    /**
     * Writes a config with -1, no cap, first, since a load without a config fails with
     * CONFIG_IS_NOT_EXIT_ERROR.
     */
    private void requestOnline() throws Exception {
        write("config/seat1.json", "{\"adShowCountLimit\":-1}");
        loader.requestAd(false);
    }

    @Test
    public void adsTheServerAnswersReachTheListenerAsLoaded() throws Exception {
        // The answer's rid becomes lastRid, and the loader stamps its own triggerId and requestId
        // onto the received ad.
        write("ads/seat1.json", "{\"list\":[{\"id\":1,\"rid\":\"r\"}]}");
        requestOnline();
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded:1"), events);
        assertEquals("r", loader.lastRid);
        assertEquals(loader.triggerId, loader.received.get(0).getTriggerId());
        assertEquals(loader.requestId, loader.received.get(0).getImpBeanRequest().requestId);
    }

    @Test
    public void missingConfigAndShowLimitReachOnError() throws Exception {
        // With no config file the first load fails. Then a config whose shows equal its limit, 3
        // of 3, fails on the show limit.
        loader.requestAd(false);
        idleUntil(() -> !events.isEmpty());
        write("config/seat1.json", "{\"adShowCountLimit\":3,\"currentShowTimes\":3}");
        loader.requestAd(false);
        idleUntil(() -> events.size() == 2);
        assertEquals(List.of("error:" + TaErrorCode.CONFIG_IS_NOT_EXIT_ERROR.getErrorCode(),
                "error:" + TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR.getErrorCode()), events);
    }

    @Test
    public void offlineLoadServesAStoredAdOrNoCached() throws Exception {
        write("config/seat1.json", "{}");
        // Offline only with nothing stored reports AD_NO_CACHED. After storeAd, the same load
        // serves ad 8 and sets the offline flag to 1.
        loader.setOfflineOnly(true);
        loader.requestAd(false);
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("error:" + TaErrorCode.AD_NO_CACHED.getErrorCode()), events);

        storeAd();
        loader.requestAd(false);
        idleUntil(() -> events.size() == 2);
        assertEquals("loaded:3", events.get(1));
        assertEquals(8, loader.received.get(0).getId().intValue());
        assertEquals(1, loader.getOfflineFlag());
    }

    @Test
    public void missingAdsFileFallsBackToTheStoreOnceThenReportsTheError() throws Exception {
        // The store holds ads and no ads file exists, so the failed online request falls back to a
        // stored ad, source 2.
        storeAd();
        requestOnline();
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded:2"), events);
        // A second failure goes straight to onError, so the fallback happens only once.
        loader.getLoadCallback().onAdsFailed(null, TaErrorCode.NETWORK_ERROR, new AdxImpBean());
        assertEquals("error:" + TaErrorCode.NETWORK_ERROR.getErrorCode(), events.get(1));
    }

    @Test
    public void timeoutReachesOnTimeOutOrBiddingFailedAndDropsTheLateAds() throws Throwable {
        write("ads/seat1.json", "{\"list\":[{\"id\":1}]}");
        // With a schedule time of 5000, advancing the looper 5000 ms while the ad read is held is
        // enough for onTimeOut.
        loader.setAdRequest(new AdRequest().setScheduleTime(5000));
        requestOnline();
        whileReadsHeld(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000)));
        // The answer that comes after the timeout is dropped, so no loaded event follows.
        assertEquals(List.of("timeout"), events);

        // A bidding load with no schedule time times out within one minute and reports
        // LOAD_AD_TIMEOUT_ERROR through onBiddingFailed, into the same events list.
        TestLoader bidder = new TestLoader("seat1");
        bidder.setAdListener(new AdListener() {
            @Override public void onBiddingFailed(TaErrorCode e) { events.add("biddingFailed:" + e.getErrorCode()); }
        });
        bidder.requestAd(true);
        whileReadsHeld(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)));
        assertEquals(List.of("timeout", "biddingFailed:" + TaErrorCode.LOAD_AD_TIMEOUT_ERROR.getErrorCode()), events);

        // The timed-out loader's next load still reports its error.
        write("config/seat1.json", "{\"adShowCountLimit\":0}");
        loader.requestAd(false);
        idleUntil(() -> events.size() == 3);
        assertEquals("error:" + TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR.getErrorCode(), events.get(2));
    }

    @Test
    public void nativeInfosWithoutMaterialAreFilteredOutAndNoneLeftIsNoFill() {
        // Only infos with material pass, and here the one with an AdImage does. So the first batch
        // arrives with one info, and an all-empty batch becomes AD_FILL_FAILED.
        TaNativeInfo withImage = new TaNativeInfo(null, new AdImage(null, "image/png"));
        loader.getLoadCallback().onAdLoaded(List.of(withImage, new TaNativeInfo(null, null)));
        loader.getLoadCallback().onAdLoaded(List.of(new TaNativeInfo(null, null)));
        assertEquals(List.of("native:1", "error:" + TaErrorCode.AD_FILL_FAILED.getErrorCode()), events);
    }

    @Test
    public void showsBeyondTheRemainingCountAreNotForwarded() {
        // With two shows left, the third onAdShow is swallowed.
        loader.setRemainingShows(2);
        for (int i = 0; i < 3; i++) {
            loader.getLoadCallback().onAdShow();
        }
        assertEquals(List.of("show", "show"), events);
    }

    @Test
    public void bidReachesOnBiddingSuccess() {
        // The bid carries the trigger id as its token, firstPrice as its price, the seat and
        // creative ids, and USD as its currency.
        loader.setTriggerId("token");
        loader.notifyBiddingSuccess(ad("{\"firstPrice\":1.5,\"adCreativeId\":\"c9\"}"));
        BidInfo bid = bids.get(0);
        assertEquals(1.5, bid.getPrice(), 0);
        assertEquals("seat1", bid.getCodeSeatId());
        assertEquals("c9", bid.getAdCreativeId());
        assertEquals("token", bid.getBiddingToken());
        assertEquals("USD", bid.getCurrency());
    }

    @Test
    public void setAdRequestKeepsHisaIdsAndRequestTypeMinusOne() throws Exception {
        // A hisa- prefix is stripped from the ids, which are kept for the request, and request
        // type -1 reads as 1. Ids without the prefix are replaced when the request starts, while
        // type 3 is kept.
        loader.setAdRequest(new AdRequest().setRequestId("hisa-r1").setTriggerId("hisa-t1").setRequestType(-1));
        assertEquals(1, loader.requestType);
        loader.requestAd(false);
        assertEquals("r1", loader.requestId);
        assertEquals("t1", loader.triggerId);
        // The first load ends, here with a config error, before the second one starts.
        idleUntil(() -> !events.isEmpty());

        loader.setAdRequest(new AdRequest().setRequestId("r2").setTriggerId("t2").setRequestType(3));
        assertEquals(3, loader.requestType);
        loader.requestAd(false);
        assertTrue(!"r2".equals(loader.requestId) && !"t2".equals(loader.triggerId));
    }
}
