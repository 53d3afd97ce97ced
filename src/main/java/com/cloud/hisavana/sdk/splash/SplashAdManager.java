/*
 * Coordinates one splash ad slot: loading an ad from a local pool, the network or an offline
 * store, then showing it in a container view with an ad mark, an ad-choices view and a skip
 * countdown. Each load runs loadAd, then requestSplashAd, then loadSplashAd, and every source
 * reports back through the single adCallback, which updates shared flags (loading, adLoaded,
 * adShown, timedOut) and forwards events to the AdListener. A non-bidding response creates a
 * SplashAdPresenter, while a bidding response only reports a BidInfo and waits for loadPlatformAd.
 * A RunTimer guards each network or offline load, and once it fires, later responses, loads and
 * errors are ignored. The presenter calls back into showSplashView, getAdBean and getAdCallback.
 */
package com.cloud.hisavana.sdk.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.core.SplashAdPool;
import com.cloud.hisavana.sdk.core.helper.AdActionHelper;
import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.listener.OnSkipListener;
import com.cloud.hisavana.sdk.api.request.AdRequest;
import com.cloud.hisavana.sdk.api.view.AdChoicesView;
import com.cloud.hisavana.sdk.control.AdStatusManager;
import com.cloud.hisavana.sdk.control.ConfigCodeSeatLoader;
import com.cloud.hisavana.sdk.control.OfflineAdLoader;
import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.common.callback.AdCallback;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.TrackingUtil;
import com.cloud.hisavana.sdk.common.widget.CountTimeView;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.bean.response.ConfigCodeSeatDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.sdk.commonutil.control.AdxPreferencesHelper;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.cloud.sdk.commonutil.util.Preconditions;
import com.cloud.sdk.commonutil.util.RunTimer;
import com.transsion.core.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 说明：闪屏广告控制入口
 */
public class SplashAdManager {
    /**
     * Static, so one value is shared by every manager instance; setAllowSkipOut writes it, and
     * each network result overwrites it from the "isAllowSkipOut" preference, defaulting to true.
     */
    public static boolean allowSkipOut = true;
    private final SplashAdPool splashPool;

    /**
     * Sent on the network request; stays 1 unless setAdRequest supplies a value other than -1.
     */
    private int requestType = 1;

    /**
     * Reused across loads only when the AdRequest id carries the "hisa-" prefix; otherwise loadAd
     * replaces it with a fresh UUID.
     */
    private String requestId;
    private String triggerId;
    protected AdRequest adRequest;
    /**
     * This manager's own; it is set in loadSplashAd before any network request, which hands the
     * value to its SplashRequestCallback.
     */
    private boolean loadedFromPool;
    /**
     * 广告点击，关闭回调
     */
    protected AdListener adListener;
    private OnSkipListener skipListener;
    protected AdsDTO ad;
    /**
     * Set on an accepted click and checked when the countdown finishes, so a clicked ad never
     * reports onTimeEnd to the skip listener.
     */
    protected boolean adClicked;
    //当前显示的广告id
    private int currentAdId = 0;
    /**
     * 0 when the network is up and not forced, otherwise 1; setAdSource and the tracking calls
     * read it.
     */
    protected int requestSource;
    private SplashAdPresenter presenter = null;
    private boolean forceNetwork;
    protected String offlineStatus;
    private boolean isBidding;

    private CountTimeView countTimeView;
    private Runnable countDownTask;
    private boolean adLoaded;

    private boolean adShown;
    protected String placementId = "";
    private boolean loading;

    /**
     * Marks that the offline fallback has already been tried during the current load, so a second
     * network failure ends the load instead of looping.
     */
    private boolean offlineFallback = false;
    private final ViewGroup container;
    private final Context context;
    private final RunTimer timer = new RunTimer();
    /**
     * Set only by the timer callback and cleared when a new load starts; while true, the response,
     * loaded and error handlers return early.
     */
    protected boolean timedOut = false;
    /**
     * Passed to the RunTimer as its schedule time every time startTimeout runs.
     */
    protected int timeoutMillis = 60000;

    /**
     * Single sink for pool, network and offline results as well as presenter events; the pool
     * receives it in the constructor, and each network request receives it through a weak
     * reference.
     */
    private final AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdResponse(List<AdsDTO> adBeanList) {
            // After a timeout the caller has already been told the load failed, so a late list is
            // dropped rather than shown.
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            // An empty or null list falls through without any callback; only a null first element
            // is reported as error 10002.
            if (adBeanList != null && adBeanList.size() > 0) {
                ad = adBeanList.get(0);

                if (ad == null) {
                    notifyError(new TaErrorCode(10002, "AdBean is empty"));
                    return;
                }

                // The source is stamped before the branch so both the bidding and the display path
                // carry it.
                setAdSource(ad);
                ad.setTriggerId(triggerId);
                // Bidding mode stops at reporting a price; the presenter is started later by
                // loadPlatformAd.
                if (isBidding) {
                    notifyBiddingSuccess(ad);
                } else {
                    startPresenter();
                }
            }

        }

        @Override
        public void onRequestFailed(List<AdsDTO> adBeanList, TaErrorCode adError, AdxImpBean impBean) {
            // The network request first builds an ad request, and if it fails we fall back to an
            // offline ad; for example, a network failure leads to loadOfflineAd, and if that path
            // fails again onError reports it.
            super.onRequestFailed(adBeanList, adError, impBean);
            // A load's first network failure falls back to the offline ad; once loadOfflineAd has
            // set offlineFallback (loadAd clears it), a later failure is reported as an error
            // instead of retrying offline.
            if (offlineFallback) {
                onError(adError);
            } else {
                loadOfflineAd();
            }
        }

        @Override
        public void onAdClicked(DownUpPointBean downUpPointBean) {
            // The helper decides whether the click may open the ad; only an accepted click marks
            // adClicked and reaches the listener, and a refused one is just logged.
            if (AdActionHelper.handleAdClick(container.getContext(), ad, downUpPointBean)) {
                adClicked = true;
                if (adListener != null) {
                    AdLogger.getInstance().d("ssp_splash", "onAdClicked");
                    adListener.onAdClicked(downUpPointBean);
                }
            } else {
                AdLogger.getInstance().d("ssp_splash",
                        "splash is not skip//"
                                + " dpl=" + ad.getDeepLinkUrl()
                                + "landingPage=" + ad.getClickUrl()
                                + "isAllow=" + allowSkipOut);
            }
        }

        @Override
        public void onAdClosed() {
            AdLogger.getInstance().d("ssp_splash", "onAdClosed ");
            AthenaTracker.trackSspCloseAd(ad);
            // The container is cleared 100 after closing, through fadeOutSplash's delayed post.
            fadeOutSplash(100);
        }

        @Override
        public void onAdLoaded() {
            // Cleared before the timeout check so a late result still lets loadAd start again.
            loading = false;
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            // cancelTimeout follows so the timer cannot fire after a successful load; isAdReady
            // reads adLoaded.
            adLoaded = true;
            cancelTimeout();
            if (adListener != null) {
                AdLogger.getInstance().d("ssp_splash", "onAdLoaded");
                adListener.onAdLoaded();
            }
            AdStatusManager.getInstance().setStatus(3);
            AthenaTracker.trackAdFillingResult(ad, triggerId, requestSource);
        }


        @Override
        public void onAdShow() {

            if (ad != null) {
                // The id is captured here so removeShownAdFromPool can drop exactly this ad from
                // the stored pool.
                currentAdId = ad.getId();
            }

            AdLogger.getInstance().d("ssp_splash", "*----> onAdShow id currentAdId="
                    + currentAdId);

            adShown = true;
            if (adListener != null) {
                adListener.onAdShow();
            }

            // A shown ad is removed from the pool so later loads don't serve it again.
            removeShownAdFromPool(placementId);
        }

        /**
         * 广告加载错误
         */
        @Override
        public void onError(TaErrorCode adError) {
            AdLogger.getInstance().e("ssp_splash", "onError ");
            // Cleared even when timed out, so a new loadAd is not blocked by a stale flag.
            loading = false;
            if (timedOut) {
                AdLogger.getInstance().d("ssp_splash", "Request time out");
                return;
            }
            cancelTimeout();
            // A zero duration posts the view removal without delay, unlike the 100 used on close
            // and timeout.
            fadeOutSplash(0);
            notifyError(adError);
            // offlineStatus holds what the offline loader last reported, or the empty string set
            // when loadOfflineAd began.
            AthenaTracker.trackAdFillingResult(null, triggerId, requestSource, offlineStatus);
        }

        @Override
        public void onTimeOut() {
            fadeOutSplash(100);
        }

        /**
         * 从闪屏广告池移除当前显示的闪屏广告
         *
         */
        private void removeShownAdFromPool(String mPlacementId) {

            // Reads the placement's pool as JSON from AdCacheStore preferences, keeps every ad
            // whose id differs from currentAdId, and writes the rest back; for example ids [5, 7,
            // 9] with currentAdId 7 become [5, 9].
            AdLogger.getInstance().d("ssp_splash", "*----> this ad is showed, remove it from splash pool, mPlacementId="
                    + mPlacementId + " currentAdId=" + currentAdId);

            if (currentAdId == 0) {
                AdLogger.getInstance().d("ssp_splash", "*----> currentAdId==0，no ad show，return");
                return;
            }

            // A missing or empty entry means there is nothing to prune.
            String adSet = AdCacheStore.getPreferences().getString(mPlacementId, null);

            if (TextUtils.isEmpty(adSet)) {
                return;
            }

            try {
                List<AdsDTO> tempAdSetCache = new ArrayList<>();
                DiskAdBean diskAdBean = GsonUtil.fromJson(adSet, DiskAdBean.class);

                if (diskAdBean == null) {
                    return;
                }
                if (diskAdBean.getList() == null) {
                    return;
                }
                List<AdsDTO> mAdBeans = diskAdBean.getList();

                AdLogger.getInstance().d("ssp_splash", "*----> ad in splash pool，size=" + mAdBeans.size());

                // Compares through intValue, so each stored ad needs a non-null id; any exception
                // is caught and logged below.
                for (AdsDTO mAdBean : mAdBeans) {
                    if (mAdBean.getId().intValue() != currentAdId) {
                        tempAdSetCache.add(mAdBean);
                    }
                }

                AdLogger.getInstance().d("ssp_splash", "*----> remove showed ad from splash pool , ad in splash pool，size="
                        + tempAdSetCache.size());

                // The rewritten list replaces the stored pool for this placement, with false
                // passed as the last cacheAds argument, unlike the true used after a network load.
                SplashAdPool.SplashAdCache.cacheAds(mPlacementId, tempAdSetCache, false);

            } catch (Throwable e) {
                AdLogger.getInstance().e("ssp_splash", Log.getStackTraceString(e));
            }
        }

    };

    /**
     * Clears every child of the container after duration, posting through the container's handler;
     * for example, 100 removes the views about 100 later, and 0 on the next message-loop pass.
     */
    private void fadeOutSplash(long duration) {
        AlphaAnimation animation = new AlphaAnimation(1, 0f);
        animation.setDuration(duration);
        animation.start();
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
            }
        }, duration);
    }

    /**
     * Routes a failure to onBiddingFailed during a bidding load and to onError otherwise; with no
     * listener set, nothing is reported.
     */
    private void notifyError(TaErrorCode adError) {
        if (null != adListener) {
            AdLogger.getInstance().d("ssp_splash", "on Error CallBack");
            if (isBidding) {
                adListener.onBiddingFailed(adError);
            } else {
                adListener.onError(adError);
            }
        }
    }

    /**
     * Worked cases: requestSource 1 gives source 3 whatever the ad, requestSource 0 with an
     * offline ad gives 2, and requestSource 0 with an online ad gives 1.
     */
    private void setAdSource(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return;
        }
        adsDTO.setSource(requestSource == 1 ? 3 :
                (adsDTO.isOfflineAd() ? 2 : 1));
    }

    /**
     * 创建并启动闪屏展示控制
     */
    private void startPresenter() {
        // A new presenter replaces any earlier one on each call; showAd later calls start(false)
        // on the same instance.
        presenter = new SplashAdPresenter(this);
        presenter.start(true);
    }

    /**
     * Static and holding the manager's callback only weakly, so a pending network request does not
     * keep the manager alive; once the referent is gone, results are still cached but nobody is
     * told.
     */
    private static class SplashRequestCallback extends AdCallback {

        /**
         * Request sent for this load; its pmid selects the pool that the downloaded ads are cached
         * into.
         */
        AdxImpBean requestBean;
        /**
         * Snapshot of the manager's pool result at request time; when true, results are cached but
         * never reported back.
         */
        boolean loadedFromPool;
        long startTime = System.currentTimeMillis();
        WeakReference<AdCallback> callbackRef;
        /**
         * Counts the image downloads still outstanding, and reaching zero triggers the final
         * decision.
         */
        AtomicInteger pendingCount;
        /**
         * Counts the images that downloaded; zero at the end means no ad can be cached.
         */
        AtomicInteger successCount;

        SplashRequestCallback(AdxImpBean requestBean, AdCallback callback, boolean loadedFromPool) {
            this.requestBean = requestBean;
            this.loadedFromPool = loadedFromPool;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onAdListLoaded(List<AdsDTO> adBeans) {
            // A null or empty list returns without any callback to the manager, so only the timer
            // ends that load.
            super.onAdListLoaded(adBeans);
            if (adBeans == null || adBeans.size() <= 0) {
                return;
            }

            // The counters are created before any download starts, so every download callback
            // finds them set.
            pendingCount = new AtomicInteger(adBeans.size());
            successCount = new AtomicInteger();
            AdLogger.getInstance().d("ssp_splash", "*----> request splash ad from network success，"
                    + "adBeans.size()=" + adBeans.size());
            for (final AdsDTO adItem : adBeans) {

                if (adItem == null) {
                    AdLogger.getInstance().d("ssp_splash", "adItem is null,terminate flow");
                    return;
                }
                allowSkipOut = AdxPreferencesHelper.getInstance().getBoolean("isAllowSkipOut", true);

                // Each ad's image is fetched separately; both success and failure call
                // handleAdResponse, so each download decrements the pending count exactly once.
                DownLoadRequest.downloadImage(adItem.getAdImgUrl(), adItem, 2,
                        new DrawableResponseListener() {
                            @Override
                            public void onRequestError(TaErrorCode adError) {
                                if (adItem != null) {
                                    AdLogger.getInstance().d("ssp_splash",
                                            "ad data cache success，but ad material cache fail，adItem.id=" + adItem.getId());
                                    handleAdResponse(adBeans);
                                }
                            }

                            @Override
                            public void onRequestSuccess(int requestType, AdImage mAdImage) {
                                // Only a successful download marks the ad as usable and raises the
                                // success count; a failure just counts down.
                                if (adItem != null && successCount != null) {
                                    adItem.setImageIsDownload(true);
                                    successCount.incrementAndGet();
                                    handleAdResponse(adBeans);
                                }
                            }
                        });
            }
        }

        @Override
        public void onError(TaErrorCode adError) {
            AdLogger.getInstance().d("ssp_splash", "TranSplash onError adError=" +
                    adError.getErrorMessage());

            // Error reaches the manager only when the pool supplied nothing, which then triggers
            // the offline fallback via onRequestFailed.
            if (callbackRef != null && callbackRef.get() != null && !loadedFromPool) {
                callbackRef.get().onRequestFailed(null, adError, requestBean);
                AdLogger.getInstance().w("ssp_splash", "*----> load ad from splash pool error, load from network error, end load splash");
            }
        }


        /**
         * Synchronized so the decrement and the zero check run as one step when download callbacks
         * overlap; only the call that brings the count to zero acts.
         */
        private synchronized void handleAdResponse(List<AdsDTO> beanList) {
            int count = pendingCount.decrementAndGet();
            if (beanList == null) {
                return;
            }
            // Worked example: 3 ads, 2 images succeed and 1 fails, so three calls take the count
            // from 3 to 0, successCount is 2, and only those 2 ads are cached.
            if (count == 0) {
                boolean cacheSplash;
                if (successCount.get() > 0) {
                    // At least one succeeded
                    AdLogger.getInstance().d("ssp_splash", "doAdResponse() - At least one succeeded"
                            + " imageList=" + successCount.get());
                    List<AdsDTO> adBeanList = new ArrayList<>();
                    // Keeps only ads whose image finished downloading, so the pool never holds an
                    // ad without its image.
                    for (AdsDTO adBean : beanList) {
                        if (adBean != null && adBean.getImageIsDownload()) {
                            adBeanList.add(adBean);
                        }
                    }

                    // The boolean result picks between reporting the list and reporting error 101.
                    cacheSplash = SplashAdPool.SplashAdCache.cacheAds(requestBean.pmid, adBeanList, true);

                    // load ad from network, end load
                    if (cacheSplash && !loadedFromPool) {

                        // When the pool already served this load, the fresh ads only refill the
                        // cache and no second response is sent.
                        if (callbackRef != null && callbackRef.get() != null) {
                            AdLogger.getInstance().w("ssp_splash", "*----> doAdResponse() - The ad data cache succeeded，"
                                    + "load from splash pool fail ，load from network success，end load splash");
                            callbackRef.get().onAdResponse(adBeanList);
                        }
                    }

                    if (callbackRef != null && callbackRef.get() != null && !cacheSplash && !loadedFromPool) {
                        AdLogger.getInstance().d("ssp_splash", "*----> doAdResponse() - The ad data cache failed，"
                                + "load from splash pool fail ，load from network fail，end load splash");
                        callbackRef.get().onError(new TaErrorCode(101, "cacheSplash is false"));
                    }
                } else {
                    // No image downloaded at all: error 101 goes to the manager unless the pool
                    // already served the load, in which case it is only logged.
                    if (callbackRef != null && callbackRef.get() != null && !loadedFromPool) {
                        AdLogger.getInstance().d("ssp_splash", "doAdResponse() - The ad material cache failed，"
                                + "load from splash pool fail ，load from network fail，end load splash");
                        callbackRef.get().onError(new TaErrorCode(101, ""));
                    } else {
                        AdLogger.getInstance().d("ssp_splash", "doAdResponse() - The ad data cache success，"
                                + "The ad material cache failed，load from splash pool success，end load splash");
                    }
                }
            }
        }
    }

    /**
     * 加载闪屏广告：先取广告池，不足时从网络请求，无网络时加载离线广告
     *
     */
    private void loadSplashAd() {
        // Fetches the placement config first; all later decisions run inside its callback, so
        // nothing is requested until config loading reports back.
        AdLogger.getInstance().d("ssp_splash", "*----> begin load splash ad");
        loading = true;
        // Config errors go straight to adCallback.onError before any timer starts, so they are
        // never dropped by the timeout.
        ConfigCodeSeatLoader.getInstance().loadConfig(placementId, true, new ConfigCodeSeatLoader.ConfigCallback() {
            @Override
            public void onConfigLoaded(ConfigCodeSeatDTO configCodeSeatDTO) {
                // An earlier load's timeout must not drop this load's results or errors.
                timedOut = false;
                // forceNetwork set to true routes the load to the offline path even when the
                // network is up.
                if (NetUtil.checkNetworkState() && !forceNetwork) {
                    requestSource = 0;
                } else {
                    requestSource = 1;
                }

                //config 没下载，不能请求广告
                if (configCodeSeatDTO == null) {
                    // Without a config for the slot, no request is made, and loading is cleared so
                    // loadAd can retry.
                    AthenaTracker.trackMediaCallRequest(4, triggerId, placementId, 1, requestSource);
                    adCallback.onError(TaErrorCode.CONFIG_IS_NOT_EXIT_ERROR);
                    AdLogger.getInstance().d("ssp_splash", " code seat is not exit");
                    loading = false;
                    return;
                }
                // A limit of -1 or less means no limit; for example, a limit of 3 with 3 shows
                // already made stops the load.
                if (configCodeSeatDTO.getAdShowCountLimit() > -1
                        && configCodeSeatDTO.getCurrentShowTimes() >= configCodeSeatDTO.getAdShowCountLimit()) {
                    AthenaTracker.trackMediaCallRequest(4, triggerId, placementId, 1, requestSource);
                    adCallback.onError(TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR);
                    loading = false;
                    AdLogger.getInstance().d("ssp_splash", " code seat show count limit");
                    return;
                }


                // The network state is checked again here rather than reusing the earlier result,
                // so this branch follows the state at this moment.
                if (NetUtil.checkNetworkState() && !forceNetwork) {
                    loadedFromPool = false;
                    AthenaTracker.trackMediaCallRequest(4, triggerId, placementId, 1, requestSource);
                    // 从广告池中获取广告，结果记录在 loadedFromPool 中
                    loadedFromPool = splashPool.loadFromPool(requestId, requestType, triggerId);

                    // The pool delivers its ad through adCallback; the load ends here only when
                    // the pool reports success and holds more than one ad, so a pool with one ad
                    // still triggers a network refill.
                    AdLogger.getInstance().d("ssp_splash",
                            "*----> loadAdInternal - from splash pool，isLoadAd = "
                                    + loadedFromPool);

                    // 若广告池中有数据，则结束加载，否则从网络请求
                    if (loadedFromPool && (splashPool.getAdListSize() > 1)) {
                        AdLogger.getInstance().d("ssp_splash",
                                "*----> ad in splash pool AdListSize() = "
                                        + splashPool.getAdListSize() + ",end load splash ad ");
                        loading = false;
                        return;
                    }
                    AdLogger.getInstance().w("ssp_splash", "*----> loadAdInternal - ad in splash pool "
                            + "AdListSize() = 0，start load splash from network");

                    // Builds the request body; requestId, requestType and triggerId come from
                    // setAdRequest or loadAd, and pmid is the current placement.
                    final AdxImpBean impBean = new AdxImpBean();
                    impBean.requestId = requestId;
                    impBean.adt = 4;
                    impBean.requestTs = System.currentTimeMillis();
                    impBean.pmid = placementId;
                    impBean.requestType = requestType;
                    impBean.triggerId = triggerId;
                    // The flag passed here lets the request callback stay quiet when the pool
                    // already answered, and only refill the pool.
                    SplashAdPool.SplashAdCache.requestAds(new SplashRequestCallback(impBean, adCallback, loadedFromPool), impBean);

                    // The timer starts after the request is sent, and onAdLoaded or onError
                    // cancels it.
                    startTimeout();
                } else {
                    // Offline path: the network is down or forced off, so the stored offline ad is
                    // loaded and the same timeout guards it.
                    AthenaTracker.trackMediaCallRequest(4, triggerId, placementId, 1, requestSource);
                    if (adCallback != null) {
                        AdLogger.getInstance().d("ssp_splash", "loadAdInternal - no network callback, NETWORK_ERROR");
                        loadOfflineAd();
                        startTimeout();
                    }
                }
            }
        });
    }

    /**
     * The pool is bound to adCallback at once, so pool hits report through the same handlers as
     * network results.
     */
    public SplashAdManager(Context context, ViewGroup adContainer, String placementId) {
        this.container = adContainer;
        this.context = context;
        this.placementId = placementId;
        this.sdkVersion = "2.0.2.0";
        this.splashPool = new SplashAdPool(placementId);
        // Registers the manager's callback with the pool, which is where pool results are
        // delivered.
        this.splashPool.setAdCallback(adCallback);
    }

    public String sdkVersion;

    /**
     * 设置广告监听
     *
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.skipListener = onSkipListener;
    }

    /**
     * A null request is ignored and the earlier settings are kept.
     */
    public void setAdRequest(AdRequest adRequest) {
        if (adRequest == null) {
            return;
        }
        this.adRequest = adRequest;
        String requestId = adRequest.getRequestId();
        if (!TextUtils.isEmpty(requestId)) {
            // The "hisa-" prefix is stripped before use, while loadAd tests the prefix on
            // adRequest's own value to decide whether to keep these ids.
            this.requestId = requestId.replace("hisa-", "");
        }
        // -1 means "not set", leaving the current request type in place.
        if (adRequest.getRequestType() != -1) {
            this.requestType = adRequest.getRequestType();
        }
        String triggerId = adRequest.getTriggerId();
        if (!TextUtils.isEmpty(triggerId)) {
            setTriggerId(triggerId.replace("hisa-", ""));
        }
        // A second price only takes effect if an ad is already held, because setSecondPrice
        // ignores a null ad.
        if (adRequest.getInfo() > 0) {
            setSecondPrice(adRequest.getInfo());
        }
    }

    /**
     * Writes onto the current ad only; with no ad loaded the value is dropped.
     */
    public void setSecondPrice(double secondPrice) {
        if (null != ad) {
            ad.setSecondPrice(secondPrice);
        }
    }


    /**
     * Packs the ad's first price, the placement and the trigger id into a BidInfo for the
     * listener; with no listener, nothing is sent.
     */
    protected void notifyBiddingSuccess(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return;
        }
        if (adListener != null) {
            BidInfo bidInfo = new BidInfo();
            bidInfo.setPrice(adsDTO.getFirstPrice());
            bidInfo.setCodeSeatId(placementId);
            bidInfo.setAdCreativeId(adsDTO.getAdCreativeId());
            bidInfo.setBiddingToken(triggerId);
            adListener.onBiddingSuccess(bidInfo);
        }
    }

    /**
     * 从平台加载
     *
     */
    public void loadPlatformAd(BidInfo bidInfo) {
        AdLogger.getInstance().d("ssp_splash", "loadPlatformAd bidInfo");
        // The bid info is not read here; the ad stored by the bidding response is what the new
        // presenter displays.
        startPresenter();
    }

    /**
     * A trigger id is generated only when none is set, so one chosen by loadAd or setAdRequest is
     * kept.
     */
    public void requestSplashAd(String requestId) {
        this.requestId = requestId;
        if (TextUtils.isEmpty(triggerId)) {
            triggerId = TrackingUtil.getTriggerId();
        }
        // loadSplashAd runs inside Preconditions.runOnMainThread rather than directly on the
        // calling thread.
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                loadSplashAd();
            }
        });
    }

    public void loadAd(boolean isBidding) {
        // A load already in progress makes this call a no-op; loading is cleared by load
        // completion, error, timeout or an early config exit.
        if (loading) {
            return;
        }
        // Per-load state is reset so isAdReady and the offline fallback start fresh.
        this.isBidding = isBidding;
        adShown = false;
        adLoaded = false;
        offlineFallback = false;
        // The trigger id is kept only when it is non-empty and the AdRequest's own id starts with
        // "hisa-"; otherwise a new one is generated, so a plain id from the caller is never
        // reused.
        if (TextUtils.isEmpty(triggerId) || adRequest == null || TextUtils.isEmpty(adRequest.getTriggerId()) || !adRequest.getTriggerId().startsWith("hisa-")) {
            triggerId = TrackingUtil.getTriggerId();
        }

        // The same rule as for the trigger id, using a fresh UUID as the replacement.
        if (TextUtils.isEmpty(requestId) || adRequest == null || TextUtils.isEmpty(adRequest.getRequestId()) || !adRequest.getRequestId().startsWith("hisa-")) {
            requestId = DeviceUtil.getUUID();
        }
        requestSplashAd(requestId);
    }

    /**
     * 是否是离线数据
     */
    public boolean isOfflineAd() {
        // With no ad loaded this returns false.
        if (ad == null) {
            return false;
        }

        return ad.isOfflineAd();
    }

    /**
     * Keeps the pool's placement in step with the manager's, since pool lookups and caching use
     * the pool's copy.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        this.splashPool.setPlacementId(placementId);
    }

    public void setForceNetwork(boolean isForceNetwork) {
        forceNetwork = isForceNetwork;
    }

    /**
     * 判断广告是否准备好
     *
     * @return true广告准备好
     */
    public boolean isAdReady() {
        // Ready means the current load finished, that ad has not been shown, and AdsConfig still
        // judges it valid.
        return adLoaded && !adShown && isAdValid();
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public void setAllowSkipOut(boolean isAllow) {
        allowSkipOut = isAllow;
    }

    /**
     * 展示广告
     */
    public void showAd() {
        // Needs a presenter, which exists only after a non-bidding response or loadPlatformAd;
        // before that the call only logs.
        if (context == null || ad == null || presenter == null) {
            AdLogger.getInstance().d("ssp_splash", "contex is null or mAdBean is null");
            return;
        }
        // Passes false, unlike the true used when the presenter is first created.
        presenter.start(false);
    }

    public void destroy() {
        // Teardown runs inside Preconditions.runOnMainThread, as loading does.
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                cancelTimeout();
                // Removes the pending countdown post so no skip view is added after teardown.
                container.removeCallbacks(countDownTask);
                if (presenter != null) {
                    presenter.destroy();
                }
                splashPool.destroy();

                if (countTimeView != null) {
                    countTimeView.cancel();
                    countTimeView.setCountDownTimerListener(null);
                    countTimeView = null;
                }
                container.removeAllViews();
                // Dropping the listener makes any later notifyError or click report a no-op.
                adListener = null;
                AdLogger.getInstance().d("ssp_splash", "TranSplash，destroy");
            }
        });
    }

    public Context getContext() {
        return context;
    }

    AdsDTO getAdBean() {
        return ad;
    }

    /**
     * 获取广告回调监听
     *
     */
    AdCallback getAdCallback() {
        return adCallback;
    }

    /**
     * 显示闪屏启View
     */
    void showSplashView() {

        // Called by the presenter once its view is ready; with no presenter or no view, nothing is
        // added.
        View splashView = presenter != null ? presenter.getSplashView() : null;
        if (splashView == null) {
            AdLogger.getInstance().d("ssp_splash", "Splash view or bg view is null");
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // An Android view can have only one parent, so it is detached first, letting addView
        // succeed on a repeated show.
        if (splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        container.addView(splashView, layoutParams);
        // The ad mark goes in before the ad-choices view because the latter is positioned relative
        // to R.id.splash_ad.
        addAdImageView();
        addAdChoicesView();
        countDownTask = new Runnable() {
            @Override
            public void run() {
                addCountDownView();
            }
        };
        // The skip countdown appears 1000 after the splash view; destroy removes this post.
        container.postDelayed(countDownTask, 1000L);
    }

    private void addAdImageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This id is the anchor that addAdChoicesView lays out against.
        imageView.setId(R.id.splash_ad);
        imageView.setImageResource(R.drawable.tornetra_ad_big);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.dimens_13),
                context.getResources().getDimensionPixelOffset(R.dimen.dimens_12));
        // The end margin is set explicitly for left-to-right layouts, and the start margin for
        // right-to-left ones.
        if (imageView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            params.setMarginEnd(context.getResources().getDimensionPixelOffset(R.dimen.dimens_16));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelOffset(R.dimen.dimens_16));
        }
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimens_16);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(imageView, params);
    }

    private void addAdChoicesView() {
        // Marks the ad before the helper builds its ad-choices view; this method reads ad
        // directly, so an ad must be present.
        ad.setACReady(true);
        AdChoicesView adChoicesView = AdActionHelper.getAdChoicesView(context, ad);
        // Adds the view only when the helper returns one that is not already a child, so repeated
        // shows don't stack copies.
        if (container.indexOfChild(adChoicesView) < 0 && adChoicesView != null) {
            RelativeLayout.LayoutParams layoutParams;
            if (adChoicesView.getLayoutParams() != null) {
                layoutParams = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
            } else {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
            }
            layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.dimens_12);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // In left-to-right layouts the view sits before the ad mark, and in right-to-left ones
            // after it, keeping it beside the mark at the bottom end.
            layoutParams.addRule(adChoicesView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? RelativeLayout.START_OF : RelativeLayout.END_OF, R.id.splash_ad);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimens_16);
            container.addView(adChoicesView, layoutParams);
        }
    }

    /**
     * 添加倒计时跳过按钮
     */
    private void addCountDownView() {
        // A new view is created on each call, and destroy cancels it and releases its listener.
        countTimeView = new CountTimeView(context);
        //开启计时动画
        countTimeView.setStartTime(ad.getShowTime());
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownTimerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onClick() {
                if (countTimeView != null) {
                    countTimeView.cancel();
                }
                if (skipListener != null) {
                    skipListener.onClick();
                }

                AthenaTracker.trackSspCloseAd(ad);
            }

            @Override
            public void onFinish() {
                // onTimeEnd reaches the skip listener only when the ad was not clicked.
                if (skipListener != null && !adClicked) {
                    skipListener.onTimeEnd();
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is chosen by layout direction, matching the ad mark, so the skip button keeps
        // clear of the end edge.
        if (countTimeView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            params.setMarginEnd(context.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);

        int width = context.getResources().getDimensionPixelSize(R.dimen.ad_skip_view_width);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.ad_skip_view_height);
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(countTimeView, params);
    }


    /**
     * 加载离线广告
     */
    protected void loadOfflineAd() {
        // Setting this before the request means a failure during the offline attempt goes to
        // onError instead of another fallback.
        offlineFallback = true;
        offlineStatus = "";
        OfflineAdLoader.getInstance().loadOfflineAd(placementId, true, new OfflineAdLoader.OfflineAdCallback() {
            @Override
            public void onOfflineAdLoaded(AdsDTO adsDTO, String offlineStatusStr) {
                AdLogger.getInstance().d("ssp", "离线广告 === " + adsDTO + "，数据库中离线广告状态str === " + offlineStatusStr);
                offlineStatus = offlineStatusStr;
                // A missing offline ad is reported as AD_NO_CACHED through the normal error
                // handler, which also stops the timer.
                if (adsDTO == null) {
                    adCallback.onError(TaErrorCode.AD_NO_CACHED);
                } else {
                    // Wraps the single offline ad so it takes the same onAdResponse path as
                    // network results.
                    List<AdsDTO> adsDTOList = new ArrayList<>();
                    adsDTOList.add(adsDTO);
                    if (adsDTOList.isEmpty()) {
                        adCallback.onError(TaErrorCode.AD_NO_CACHED);
                    } else {
                        adCallback.onAdResponse(adsDTOList);
                    }
                }
            }
        });
    }

    public boolean isAdValid() {
        // AdsConfig decides validity for the current ad, null included.
        return AdsConfig.isAdValid(ad);
    }

    public double getFirstPrice() {
        if (ad != null) {
            return ad.getFirstPrice();
        }
        // With no ad, the price is 0.
        return 0;
    }

    /**
     * 获取离线广告flag
     *
     * @return -1：广告或其请求信息是null
     * 1：请求信息中 offlineAd 为 true
     * 0：请求信息中 offlineAd 为 false
     */
    public int getOfflineFlag() {
        if (ad == null || ad.getImpBeanRequest() == null) {
            return -1;
        }
        return ad.getImpBeanRequest().offlineAd ? 1 : 0;
    }

    private void startTimeout() {
        if (timer != null) {
            // Clears timedOut and resets any earlier task before scheduling, so a stale timeout
            // cannot fire during this load.
            timedOut = false;
            timer.resetTimerTask();
            timer.setTimeOutCallback(timeOutCallback);
            timer.setScheduleTime(timeoutMillis);
            timer.runTimerTask();
        }
    }

    private void cancelTimeout() {
        if (timer != null) {
            // Resetting the task is enough to cancel it; timedOut is left unchanged.
            timer.resetTimerTask();
        }
    }

    /**
     * On expiry, loading is released, then the caller gets onBiddingFailed in bidding mode or
     * onTimeOut otherwise, and only then is timedOut set.
     */
    private final RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            loading = false;
            if (adCallback != null) {
                if (isBidding) {
                    adCallback.onBiddingFailed(TaErrorCode.LOAD_AD_TIMEOUT_ERROR);
                } else {
                    adCallback.onTimeOut();
                }
            }
            // From here on, onAdResponse, onAdLoaded and onError return early until the next
            // load's config callback clears the flag.
            timedOut = true;
        }
    };


}
