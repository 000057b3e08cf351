/*
 * Three shared dispatchers. A single-thread executor runs tasks one at a time in submission order,
 * a fixed pool runs up to three tasks at once, and a main-looper Handler posts work to the UI
 * thread, optionally delayed and cancellable.
 */
package com.daltenor.trainmoney.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ExecutorService FIXED_THREAD_POOL = Executors.newFixedThreadPool(3);

    public static void executeSerially(Runnable runnable) {
        SINGLE_THREAD_EXECUTOR.execute(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        FIXED_THREAD_POOL.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        MAIN_HANDLER.postDelayed(runnable, delay);
    }

    /**
     * Removes only the pending posts of this same Runnable instance, so callers must keep the
     * reference they passed when posting.
     */
    public static void cancelMainThreadTask(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }
}
