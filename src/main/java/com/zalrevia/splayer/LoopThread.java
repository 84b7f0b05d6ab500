package com.zalrevia.splayer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Thread running its own Looper. Tasks posted before run() creates the handler are queued and
 * flushed in posting order.
 */
public class LoopThread extends Thread {
    private Handler handler_;
    private ArrayList<Runnable> pendingTasks_ = new ArrayList<>();

    @Override
    public void run() {
        Looper.prepare();
        // The handler and the queue are shared with the posting threads, so both change under
        // the same lock as post() and reset().
        synchronized (this) {
            handler_ = new Handler();

            for (Runnable task : pendingTasks_) {
                handler_.post(task);
            }
            pendingTasks_.clear();
        }

        Looper.loop();
    }

    public synchronized void post(Runnable runnable) {
        if (null != handler_) {
            handler_.post(runnable);
        } else {
            pendingTasks_.add(runnable);
        }
    }

    /**
     * Drops queued and posted tasks. Requires run() to have started, since handler_ is null before
     * that.
     */
    public synchronized void reset() {
        pendingTasks_.clear();
        handler_.removeCallbacksAndMessages(null);
    }
}
