package com.teldarel.mbta.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling onTick every countDownInterval and onFinish at the
 * end, all on the main thread. A countdown of zero or less calls onFinish right away from start.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            if (cancelled) {
                return;
            }
            // The next tick comes one interval after this one started, or at the end when that is
            // sooner. A slow onTick skips ahead to the following interval.
            long delay;
            if (millisLeft < countDownInterval) {
                delay = millisLeft - (SystemClock.elapsedRealtime() - tickStart);
            } else {
                delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                while (delay < 0) {
                    delay += countDownInterval;
                }
            }
            handler.postDelayed(this, Math.max(delay, 0));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts the countdown; the first tick runs on the next pass of the main looper.
     */
    public synchronized final CountDownTimer start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tickRunnable);
    }
}
