/*
 * Builds an ImageView for the manager's current ad, downloads its image, and reports onAdLoaded or
 * onError through the manager's callback. A later start(false) asks the manager to show the view
 * and reports onAdShow. Touches on the view become click reports carrying the down and up points.
 * splashView is the presenter's only shared state: the download callbacks compare against it, so a
 * download for a view that was destroyed or replaced reports nothing.
 */
package com.cloud.hisavana.sdk.splash;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.DownLoadRequest;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;

/** Builds the splash view of the manager's ad, and shows it. */
class SplashAdPresenter {
    private final SplashAdManager manager;
    private ImageView splashView;
    private float downX;
    private float downY;

    SplashAdPresenter(SplashAdManager manager) {
        this.manager = manager;
    }

    /** true: builds the splash view and reports onAdLoaded once its image is set; false: shows it. */
    void start(boolean load) {
        if (load) {
            buildSplashView();
        } else {
            manager.showSplashView();
            manager.getAdCallback().onAdShow();
        }
    }

    private void buildSplashView() {
        ImageView view = new ImageView(manager.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Records the down point and reports the click on up, so a tap at (10,20) released at
        // (12,24) yields those four values. Every event is consumed by returning true, which is
        // why performClick is called here by hand.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                manager.getAdCallback().onAdClicked(new DownUpPointBean(downX, downY, event.getX(), event.getY()));
                v.performClick();
            }
            return true;
        });
        splashView = view;
        DownLoadRequest.downloadImage(manager.getAdBean().getAdImgUrl(), manager.getAdBean(), 2, new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int requestType, AdImage adImage) {
                // After destroy or a rebuild, splashView no longer points at this view, so a late
                // image is neither set nor reported.
                if (splashView == view) {
                    view.setImageDrawable(adImage.getDrawable());
                    manager.getAdCallback().onAdLoaded();
                }
            }

            @Override
            public void onRequestError(TaErrorCode adError) {
                if (splashView == view) {
                    manager.getAdCallback().onError(adError);
                }
            }
        });
    }

    View getSplashView() {
        return splashView;
    }

    void destroy() {
        if (splashView != null) {
            splashView.setOnTouchListener(null);
            splashView = null;
        }
    }
}
