/*
 * Runs one ad load for one code seat. requestAd picks or keeps the trigger and request ids, and
 * setRequestId schedules loadConfig on the main thread. loadConfig fetches the seat config and
 * checks it, then either requests ads through the splash pool or falls back to the offline cache.
 * Results come back through the shared loadCallback, which clears the loading flag, drops results
 * that arrive after a timeout, stops the timer, reports to the tracker and forwards to the
 * AdListener; empty protected hooks let subclasses react. The loading, timedOut, adFilled and
 * cachedFallback flags are plain fields that these callbacks share, and resetState clears most of
 * them between loads.
 */
package com.cloud.hisavana.sdk.ads.loader;

import android.text.TextUtils;

import com.cloud.hisavana.sdk.ads.util.NativeInfoUtil;
import com.cloud.hisavana.sdk.api.listener.AdListener;
import com.cloud.hisavana.sdk.api.request.AdRequest;
import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.callback.AdCallback;
import com.cloud.hisavana.sdk.common.constant.Constants;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.common.util.TrackingUtil;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.bean.response.ConfigCodeSeatDTO;
import com.cloud.hisavana.sdk.control.AdStatusManager;
import com.cloud.hisavana.sdk.control.ConfigCodeSeatLoader;
import com.cloud.hisavana.sdk.control.OfflineAdLoader;
import com.cloud.hisavana.sdk.core.SplashAdPool;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.CommonLogUtil;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.cloud.sdk.commonutil.util.Preconditions;
import com.cloud.sdk.commonutil.util.RunTimer;
import com.transsion.core.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply isReady, getCurrentAd and getAdType and may override the empty hooks, which
 * run before the matching listener call.
 */
public abstract class BaseAdLoader {
    protected AdListener adListener;
    protected AdRequest adRequest;
    protected int networkStatus;
    /**
     * Starts at 1 and is replaced by the request's value unless that value is -1.
     */
    protected int requestType = 1;
    /**
     * Timeout in milliseconds, 60000 or one minute by default; setAdRequest replaces it only with
     * a positive value.
     */
    protected int scheduleTime = 1000 * 60;
    protected String triggerId;
    protected boolean isBidding;
    private final RunTimer timer = new RunTimer();
    /**
     * While true, every load result in loadCallback is ignored; onConfigLoaded, startTimer and
     * resetState clear it again.
     */
    protected boolean timedOut = false;
    protected boolean offlineOnly;
    protected String lastRid = "";
    /**
     * Blocks requestAd from starting a second load; loadConfig sets it, and each result, the
     * timeout and each early return clear it.
     */
    protected boolean loading = false;
    public String sdkVersion = "";
    protected String requestId;
    protected ConfigCodeSeatDTO configCodeSeat;
    protected String offlineStatus;
    protected boolean adFilled = false;
    protected boolean networkErrorAsFail;
    protected boolean showLimitReached = false;
    public boolean clicked = false;
    /**
     * Counts shows down in onAdShow; the listener stops hearing about shows once it reaches zero.
     */
    protected AtomicInteger remainingShows = new AtomicInteger(1);
    protected int mediaCallType = 1;
    protected String codeSeatId;
    /**
     * Set by loadOfflineAd, so a failure after the offline attempt ends in onError instead of
     * querying the cache again.
     */
    protected boolean cachedFallback = false;
    protected AdCallback loadCallback = new AdCallback() {
        @Override
        public void onAdLoaded() {
            loading = false;
            // loading is cleared first, so even a result that arrives after a timeout frees the
            // loader for the next requestAd.
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            // Cancels the pending timeout so it cannot fire after a result has already been
            // delivered.
            if (null != timer) {
                timer.resetTimerTask();
            }
            adFilled = true;
            onAdLoaded2();
            AthenaTracker.trackAdFillingResult(getCurrentAd(), triggerId, networkStatus);
            if (null != adListener) {
                AdLogger.getInstance().d("ssp", "onAdLoaded");
                adListener.onAdLoaded();
            }
            AdStatusManager.getInstance().setStatus(3);
        }

        @Override
        public void onError(TaErrorCode adErrorCode) {
            loading = false;
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            if (null != timer) {
                timer.resetTimerTask();
            }
            onError2(adErrorCode);
            AthenaTracker.trackAdFillingResult(null, triggerId, networkStatus, offlineStatus);
            if (adListener != null) {
                AdLogger.getInstance().d("ssp", "adError："+adErrorCode.getErrorMessage());
                // Bidding loads report failure through onBiddingFailed, plain loads through
                // onError.
                if (isBidding) {
                    adListener.onBiddingFailed(adErrorCode);
                } else {
                    adListener.onError(adErrorCode);
                }
            }
        }

        @Override
        public void onMediaDownloaded(TaNativeInfo taNativeInfo) {
            if (adListener != null) {
                AdLogger.getInstance().d("ssp", "onMediaDownloaded");
                adListener.onMediaDownloaded(taNativeInfo);
            }
        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> taNativeInfosResponse) {
            loading = false;
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            if (null != timer) {
                timer.resetTimerTask();
            }
            // The subclass hook sees the unfiltered list; only the listener gets the filtered one.
            onNativeLoaded(taNativeInfosResponse);
            for (TaNativeInfo nativeInfo : taNativeInfosResponse) {
                if (nativeInfo != null) {
                    AdLogger.getInstance().d("ssp", "Track_native_fill=" + (nativeInfo.getImage() != null ? nativeInfo.getImage().getMime() : 1));
                }
            }
            adFilled = true;
            // Tracking, filtering and delivery happen only when a listener is set and the list is
            // not null.
            if (adListener != null && taNativeInfosResponse != null) {
                AthenaTracker.trackAdFillingResult(getCurrentAd(), triggerId, networkStatus);
                AdLogger.getInstance().d("ssp", "onAdLoaded TadNativeInfos size is:=" + taNativeInfosResponse.size());
                // If nothing survives the filter, this callback's own onError runs, so onError2
                // and a no-fill tracking event follow as for any other failure.
                List<TaNativeInfo> adInfosResponse = NativeInfoUtil.filterNativeInfos(taNativeInfosResponse);
                if (null != adInfosResponse && adInfosResponse.size() > 0) {
                    adListener.onAdLoaded(adInfosResponse);
                } else {
                    // Nothing passed the filter: no fill.
                    onError(TaErrorCode.AD_FILL_FAILED);
                }
            }
            AdStatusManager.getInstance().setStatus(3);
        }

        @Override
        public void onAdClicked(DownUpPointBean downUpPointBean) {
            onClicked();
            clicked = true;
            if (adListener != null) {
                AdLogger.getInstance().d("ssp", "onAdClicked");
                adListener.onAdClicked(downUpPointBean);
            }
        }

        @Override
        public void onAdShow() {
            onShow();
            // The count drops before the check. With 2 shows allowed, the first show leaves 1 and
            // is reported; the second leaves 0, is reported and sets the limit flag; a third
            // leaves -1 and is not reported.
            remainingShows.decrementAndGet();
            if (adListener != null && !showLimitReached) {
                showLimitReached = remainingShows.get() <= 0;
                CommonLogUtil.Log().d("ssp", "onAdShow");
                adListener.onAdShow();
            }
        }

        @Override
        public void onAdClosed() {
            onClosed();
            AthenaTracker.trackSspCloseAd(getCurrentAd());
            if (adListener != null) {
                AdLogger.getInstance().d("ssp", "onAdClosed");
                adListener.onAdClosed();
            }
        }

        @Override
        public void onTimeOut() {
            onTimeOut2();
        }


        @Override
        public void onAdsReceived(List<AdsDTO> adsDTOS) {
            //固定ConfigAdSource
            if (adsDTOS != null && adsDTOS.size() > 0 && null != adsDTOS.get(0) && null != adsDTOS.get(0).getImpBeanRequest()) {
                // The timeout flag is written on the first ad's impression request before the
                // super call, so it is recorded even when the results are then dropped.
                adsDTOS.get(0).getImpBeanRequest().isTimeOut = timedOut ? 1 : 0;
                for (AdsDTO adsDTO : adsDTOS) {
                    // Each ad gets its source tag and this load's trigger id before any subclass
                    // sees it.
                    applySource(adsDTO);
                    adsDTO.setTriggerId(triggerId);
                }
            }
            // The parent handling runs before the timeout check, so late ads still pass through
            // it.
            super.onAdsReceived(adsDTOS);
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            if (adsDTOS != null && adsDTOS.size() > 0) {
                onAdsLoaded(adsDTOS);
                if (null != adsDTOS.get(0)) {
                    // Only the first ad's rid is kept as lastRid.
                    lastRid = adsDTOS.get(0).getRid();
                }
            } else {
                AdLogger.getInstance().d("ssp", "adList is empty");
            }
        }
        @Override
        public void onAdsFailed(List<AdsDTO> failedCaches, TaErrorCode adErrorCode, AdxImpBean adxImpBean) {
            // impBean comes from loadConfig's request and is never null on that path.
            adxImpBean.isTimeOut = timedOut ? 1 : 0;
            super.onAdsFailed(failedCaches, adErrorCode, adxImpBean);
            // The first network failure tries the offline cache; a failure after the cache was
            // already tried goes straight to onError.
            if (cachedFallback) {
                // 离线缓存已查询过，直接回调错误
                onError(adErrorCode);
            } else {
                loadOfflineAd();
            }
        }

        @Override
        public void onCachedAdsReceived(List<AdsDTO> adsDTOS) {
            if (timedOut) {
                AdLogger.getInstance().d("ssp", "Request time out");
                return;
            }
            onCachedAds(adsDTOS);
        }

    };

    /**
     * When the timer expires, it clears loading and goes through loadCallback.onTimeOut to
     * onTimeOut2.
     */
    private final RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            loading = false;
            if (loadCallback != null) {
                loadCallback.onTimeOut();
            }
        }
    };

    protected abstract boolean isReady();

    protected abstract AdsDTO getCurrentAd();

    public abstract int getAdType();

    protected void onNativeLoaded(List<TaNativeInfo> taNativeInfos) {
    }

    protected void onAdsLoaded(List<AdsDTO> adsDTOS) {
    }

    protected void onClicked() {
    }

    protected void onAdLoaded2() {
    }

    protected void onClosed() {
    }

    protected void onShow() {
    }

    /**
     * Overrides should keep setting timedOut, since every result callback relies on it to drop
     * late results.
     */
    protected void onTimeOut2() {
        timedOut = true;
        if (null != adListener) {
            AdLogger.getInstance().d("ssp", "onTimeOut");
            if (isBidding) {
                adListener.onBiddingFailed(TaErrorCode.LOAD_AD_TIMEOUT_ERROR);
            } else {
                adListener.onTimeOut();
            }
        }
    }

    protected void onCachedAds(List<AdsDTO> failedCacheAds) {
    }

    protected void onError2(TaErrorCode adErrorCode) {
    }

    protected void onInfoChanged(double info) {
    }

    /**
     * Builds the bid from the ad's first price, the seat id, the creative id and triggerId as the
     * bidding token, always in USD; it does nothing without an ad or a listener.
     */
    protected void notifyBiddingSuccess(AdsDTO ad) {
        if (null != ad && null != adListener) {
            BidInfo bidInfo = new BidInfo();
            bidInfo.setPrice(ad.getFirstPrice());
            bidInfo.setCodeSeatId(codeSeatId);
            bidInfo.setAdCreativeId(ad.getAdCreativeId());
            bidInfo.setBiddingToken(triggerId);
            bidInfo.setCurrency(Constants.CURRENCY.USD);
            adListener.onBiddingSuccess(bidInfo);
        }
    }

    public BaseAdLoader(int adType, String codeSeatId) {
        this.codeSeatId = codeSeatId;
        sdkVersion = "2.0.2.0";
    }

    public AdCallback getLoadCallback() {
        return loadCallback;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    /**
     * Does nothing while a load is running, so repeated calls during one load are ignored.
     */
    public void requestAd(boolean isBidding) {
        if (loading) {
            return;
        }
        this.isBidding = isBidding;

        // 以 "hisa-" 开头的外部传入 id 保留，否则重新生成
        if (null == adRequest || null == adRequest.getTriggerId() || !adRequest.getTriggerId().startsWith("hisa-")) {
            triggerId = TrackingUtil.getTriggerId();
        }
        // Same rule for the request id: without the prefix, a fresh UUID replaces it.
        if (null == adRequest || null == adRequest.getRequestId() || !adRequest.getRequestId().startsWith("hisa-")) {
            requestId = DeviceUtil.getUUID();
        }
        setRequestId(requestId);
    }

    public void setRequestId(final String requestId) {
        this.requestId = requestId;
        // The config fetch and everything after it start on the main thread, whichever thread
        // called requestAd.
        Preconditions.runOnMainThread(new Preconditions.Callback() {
            @Override
            public void onRun() {
                //不论哪条流程都先拉代码位配置
                loadConfig();
            }
        });
    }

    public void setRemainingShows(int shows) {
        // Zero becomes one show; negative values are stored as given, so no show reaches the
        // listener.
        if (shows == 0) {
            shows = 1;
        }
        if (null != remainingShows) {
            remainingShows.set(shows);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOfflineOnly(boolean offlineOnly) {
        this.offlineOnly = offlineOnly;
    }

    public void setAdRequest(AdRequest adRequest) {
        // A null request is ignored and keeps any earlier request.
        if (null == adRequest) {
            return;
        }
        this.adRequest = adRequest;
        String rid = adRequest.getRequestId();
        if (!TextUtils.isEmpty(rid)) {
            // String.replace removes every "hisa-" in the id, not only a leading one.
            this.requestId = rid.replace("hisa-", "");
        }
        if (adRequest.getScheduleTime() > 0) {
            scheduleTime = adRequest.getScheduleTime();
        }
        if (adRequest.getRequestType() != -1) {
            requestType = adRequest.getRequestType();
        }
        String triggerId = adRequest.getTriggerId();
        if (!TextUtils.isEmpty(triggerId)) {
            setTriggerId(triggerId.replace("hisa-", ""));
        }
        double info = adRequest.getInfo();
        // Only a positive value reaches onInfoChanged.
        if (info > 0) {
            onInfoChanged(info);
        }

    }

    /**
     * Stops the timer, clears the flags and drops the listener, so later callbacks reach no
     * listener; loading is not reset here.
     */
    public void destroy() {
        cancelTimer();
        resetState();
        adListener = null;
    }

    private void resetState() {
        timedOut = false;
        adFilled = false;
        showLimitReached = false;
        clicked = false;
        cachedFallback = false;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Tags each ad with where it came from: 3 whenever the device was treated as offline,
     * otherwise 2 for an ad marked offline and 1 for an online ad.
     */
    private void applySource(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return;
        }
        int source;
        if (networkStatus == 1) {
            source = 3;//OFFLINE
        } else {
            if (adsDTO.isOfflineAd()) {
                source = 2;//SECOND_LEVEL_CACHE
            } else {
                source = 1;//TA_SDK_AD_SOURCE_ONLINE
            }
        }
        adsDTO.setSource(source);
    }


    public void loadConfig() {
        loading = true;
        ConfigCodeSeatLoader.getInstance().loadConfig(codeSeatId, false, new ConfigCodeSeatLoader.ConfigCallback() {
            @Override
            public void onConfigLoaded(ConfigCodeSeatDTO configCodeSeatDTO) {
                AdLogger.getInstance().d("ssp", "loadAdInternal ");
                // An earlier load's timeout must not drop this load's results or errors.
                timedOut = false;
                // offlineOnly forces status 1 even when the network is up.
                if (NetUtil.checkNetworkState() && !offlineOnly) {
                    networkStatus = 0;//ONLINE
                } else {
                    networkStatus = 1;//OFFLINE
                }
                // The first config received is kept, and later loads do not replace it.
                if (configCodeSeat == null) {
                    configCodeSeat = configCodeSeatDTO;
                }
                // A missing config is tracked as a request and then fails the load through
                // loadCallback.
                if (configCodeSeatDTO == null) {
                    AdLogger.getInstance().d("ssp", "当前代码位不存在 ----->" + codeSeatId);
                    AthenaTracker.trackMediaCallRequest(getAdType(), triggerId, codeSeatId, mediaCallType, networkStatus);
                    loadCallback.onError(TaErrorCode.CONFIG_IS_NOT_EXIT_ERROR);
                    loading = false;
                    return;
                }
                // A limit of -1 or lower turns the check off. With a limit of 5 and 5 shows so
                // far, 5 >= 5, so the load fails.
                if (configCodeSeatDTO.getAdShowCountLimit() > -1 && configCodeSeatDTO.getCurrentShowTimes() >= configCodeSeatDTO.getAdShowCountLimit()) {
                    AdLogger.getInstance().d("ssp", "当前代码位展示次数达到上限 ----- 已展示次数=" + configCodeSeatDTO.getCurrentShowTimes() + "  展示上限=" + configCodeSeatDTO.getAdShowCountLimit());
                    AthenaTracker.trackMediaCallRequest(getAdType(), triggerId, codeSeatId, mediaCallType, networkStatus);
                    loadCallback.onError(TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR);
                    loading = false;
                    return;
                }
                // Without network, or in offline-only mode, the load goes to the offline cache, or
                // fails at once when networkErrorAsFail is set.
                if (!NetUtil.checkNetworkState() || offlineOnly) {
                    // 无网络或仅离线：走离线缓存
                    if (networkErrorAsFail) {
                        // This path starts no timer and sends no request event.
                        loadCallback.onError(TaErrorCode.NETWORK_ERROR);
                    } else {
                        resetState();
                        startTimer();
                        AthenaTracker.trackMediaCallRequest(getAdType(), triggerId, codeSeatId, mediaCallType, networkStatus);
                        loadOfflineAd();
                    }
                    return;
                }

                AthenaTracker.trackMediaCallRequest(getAdType(), triggerId, codeSeatId, mediaCallType, networkStatus);
                // The timeout timer only runs when the subclass reports isReady; otherwise the
                // online request has no timeout.
                if (isReady()) {
                    //ready才出timer
                    resetState();
                    startTimer();
                }
                // The impression request records the request id, ad type, time, seat id, request
                // type and trigger id. It is kept final so the error path can pass it to
                // onAdsFailed.
                final AdxImpBean impBean = new AdxImpBean();
                impBean.requestId = requestId;
                impBean.adt = getAdType();
                impBean.requestTs = System.currentTimeMillis();
                impBean.pmid = codeSeatId;
                impBean.requestType = requestType;
                impBean.triggerId = triggerId;
                // A successful list goes to onAdsReceived; an error goes to onAdsFailed with no
                // cached ads, which then tries the offline cache.
                SplashAdPool.SplashAdCache.requestAds(new AdCallback() {
                    @Override
                    public void onAdListLoaded(List<AdsDTO> ads) {
                        loadCallback.onAdsReceived(ads);
                    }

                    @Override
                    public void onError(TaErrorCode adError) {
                        loadCallback.onAdsFailed(null, adError, impBean);
                    }
                }, impBean);
            }
        });
    }

    /**
     * Clears timedOut, cancels any running task, then sets the callback and delay before starting,
     * so an earlier load's timer cannot fire for this one.
     */
    protected void startTimer() {
        if (null != timer) {
            timedOut = false;
            timer.resetTimerTask();
            timer.setTimeOutCallback(timeOutCallback);
            timer.setScheduleTime(scheduleTime);
            timer.runTimerTask();
        }

    }

    protected void cancelTimer() {
        if (null != timer) {
            timer.resetTimerTask();
        }
    }

    protected void loadOfflineAd() {
        // Set before the query, so a failure after this point ends in onError instead of another
        // offline attempt.
        cachedFallback = true;
        // Cleared for each attempt and filled only on a cache miss; onError passes it to the
        // tracker.
        offlineStatus = "";
        OfflineAdLoader.getInstance().loadOfflineAd(codeSeatId, false, new OfflineAdLoader.OfflineAdCallback() {
            @Override
            public void onOfflineAdLoaded(AdsDTO adsDTO, String offlineStatusStr) {
                AdLogger.getInstance().d("ssp", "当前离线广告 == " + GsonUtil.toJson(adsDTO) + "，数据库中离线广告状态str == " + offlineStatusStr);
                List<AdsDTO> adsList = new ArrayList<>();
                adsList.add(adsDTO);
                // A null ad means no cached ad, which is reported as AD_NO_CACHED.
                if (adsDTO == null || adsList.isEmpty()) {
                    offlineStatus = offlineStatusStr;
                    loadCallback.onError(TaErrorCode.AD_NO_CACHED);
                } else {
                    loadCallback.onAdsReceived(adsList);
                }
            }
        });
    }

    /**
     * Returns 1 if the current ad's impression request is marked offline and 0 if it is not;
     * returns -1 when there is no current ad or no impression request.
     */
    public int getOfflineFlag() {
        if (null != getCurrentAd() && null != getCurrentAd().getImpBeanRequest()) {
            return getCurrentAd().getImpBeanRequest().offlineAd ? 1 : 0;
        }
        return -1;
    }
}
