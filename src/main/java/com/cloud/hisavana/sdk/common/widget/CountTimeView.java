/*
 * A skip label driven by a main-looper handler. setStartTime resets and starts the count, and each
 * tick reposts itself a second later until it reaches zero. The listener hears start, tap and
 * finish.
 */
package com.cloud.hisavana.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The splash's skip button: "Skip" and the seconds left, counting down once a second. */
public class CountTimeView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and drop a pending tick.
     */
    private final Runnable tick = this::tick;
    private CountDownTimerListener listener;
    private int secondsLeft;

    public CountTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts the countdown from the given seconds. */
    public void setStartTime(int seconds) {
        handler.removeCallbacks(tick);
        // One extra because tick decrements first: setStartTime(5) shows "Skip 5" at once, reaches
        // "Skip 0" five seconds later and calls onFinish; with 0 it finishes at once.
        secondsLeft = seconds + 1;
        if (listener != null) {
            listener.onStart();
        }
        tick();
    }

    public void cancel() {
        // Stops pending ticks without calling onFinish.
        handler.removeCallbacks(tick);
    }

    private void tick() {
        secondsLeft--;
        // Clamped so that a negative start shows 0.
        setText("Skip " + Math.max(secondsLeft, 0));
        if (secondsLeft > 0) {
            handler.postDelayed(tick, 1000L);
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    public interface CountDownTimerListener {
        void onStart();

        void onClick();

        void onFinish();
    }
}
