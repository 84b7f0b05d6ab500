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
    private ArrayList<Runnable> pendedTasks_ = new ArrayList<>();

    @Override
    public void run() {
        Looper.prepare();
        handler_ = new Handler();

        for (Runnable task : pendedTasks_) {
            handler_.post(task);
        }
        pendedTasks_.clear();

        Looper.loop();
    }

    public void post(Runnable runnable) {
        if (null != handler_) {
            handler_.post(runnable);
        } else {
            pendedTasks_.add(runnable);
        }
    }

    /**
     * Drops queued and posted tasks. Requires run() to have started, since handler_ is null before
     * that.
     */
    public void reset() {
        pendedTasks_.clear();
        handler_.removeCallbacksAndMessages(null);
    }
}
