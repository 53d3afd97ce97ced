/*
 * Receives the outcome of DownLoadRequest.downloadImage on the main looper: either the image with
 * the caller's requestType, or an error.
 */
package com.cloud.hisavana.sdk.common.http.listener;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;

public interface DrawableResponseListener {
    void onRequestSuccess(int requestType, AdImage adImage);

    void onRequestError(TaErrorCode adError);
}
