/*
 * Fetches an ad image on UrlReader's background thread, preferring a copy in the app's cache
 * directory over a network read, then decodes it to a drawable and reports back on the main looper
 * through the listener. Bytes are written to the cache only after they decode, so the disk holds
 * only images.
 */
package com.cloud.hisavana.sdk.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** Ad images, kept in a disk cache once read. */
public class DownLoadRequest {
    /**
     * Answers on the main looper with the image, from the disk cache when it is there,
     * else read from its URL and cached; onRequestError when it can't be read or decoded.
     */
    public static void downloadImage(String url, AdsDTO ad, int requestType, DrawableResponseListener listener) {
        UrlReader.submit(() -> {
            Context context = CoreUtil.getContext();
            // The file name is a name-based UUID of the URL's bytes, so the same URL always maps
            // to the same file.
            File file = new File(new File(context.getCacheDir(), "hisavana_images"),
                    UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
            boolean cached = file.isFile();
            byte[] bytes = cached ? Files.readAllBytes(file.toPath()) : UrlReader.read(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Options is kept so that its outMimeType, set by the decode, can go into the AdImage.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                // Throwing makes submit deliver null, which becomes IMAGE_ERROR; a failed network
                // read and a null url reach the same branch.
                throw new IOException("not an image: " + url);
            }
            if (!cached) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
            }
            return new AdImage(new BitmapDrawable(context.getResources(), bitmap), options.outMimeType);
        }, image -> {
            if (image == null) {
                listener.onRequestError(TaErrorCode.IMAGE_ERROR);
            } else {
                // requestType is passed back unchanged.
                listener.onRequestSuccess(requestType, image);
            }
        });
    }
}
