/*
 * Runs the SDK's I/O on one shared background thread and hands results to the main looper; read
 * turns a path into a URL under AdsConfig's server address. Because there is only one thread,
 * reads run one at a time in submit order.
 */
package com.cloud.hisavana.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.common.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every disk and network read of the SDK: the work runs on one background thread and its result
 * reaches the caller on the main looper.
 */
public class UrlReader {
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the work off the main thread; the answer gets its result, or null when it threw. */
    public static <T> void submit(Work<T> work, Answer<T> answer) {
        IO.execute(() -> {
            T result = null;
            // Any exception leaves result null, so the answer can't tell a failure from work that
            // returned null.
            try {
                result = work.run();
            } catch (Exception e) {
                AdLogger.getInstance().w("ssp", "read failed: " + e);
            }
            final T value = result;
            MAIN.post(() -> answer.onAnswer(value));
        });
    }

    /**
     * Reads a URL (file: or http:); a relative one is read under the ad server's address. Call it
     * off the main thread.
     */
    public static byte[] read(String url) throws IOException {
        String server = AdsConfig.getServerUrl();
        // The slash is added because URL resolution replaces the base's last segment:
        // config/7.json under a server ending in /ads would otherwise lose the ads segment. With
        // no server set the base is null, a relative path then has no protocol, and new URL throws
        // MalformedURLException.
        URL base = TextUtils.isEmpty(server) ? null : new URL(server.endsWith("/") ? server : server + "/");
        URLConnection connection = new URL(base, url).openConnection();
        // A stalled server thus fails after 15 s rather than holding the only thread.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    public interface Work<T> {
        T run() throws Exception;
    }

    public interface Answer<T> {
        void onAnswer(T result);
    }
}
