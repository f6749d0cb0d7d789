/*
 * Supplies the app's threading objects: a main-thread Handler, one two-thread scheduled pool
 * offered under its listening, scheduled and plain executor types, and a TaskQueue with its own
 * single thread. The narrower executor providers return the listening scheduled service they are
 * given, so work sent through any of them runs on that same pool.
 */
package app.di2;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasks.TaskQueue;

/**
 * The executors and the main-thread handler of the app. The executor factories call it; the
 * component keeps one listening scheduled service for all of them.
 */
public class ExecutorModule {

    Handler provideHandler() {
        return new Handler(Looper.getMainLooper());
    }

    ListeningScheduledExecutorService provideListeningScheduledExecutor() {
        // Two threads serve both scheduled and immediate work; listeningDecorator lets callers get
        // ListenableFutures back.
        return MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(2));
    }

    ListeningExecutorService provideListeningExecutor(ListeningScheduledExecutorService service) {
        return service;
    }

    ScheduledExecutorService provideScheduledExecutor(ListeningScheduledExecutorService service) {
        return service;
    }

    Executor provideExecutor(ListeningScheduledExecutorService service) {
        return service;
    }

    TaskQueue provideTaskQueue() {
        // Each call creates a new single-thread executor for the queue to run on.
        return new TaskQueue(Executors.newSingleThreadExecutor());
    }

    /**
     * TaskQueue is itself an Executor, so work sent through this binding goes to the queue, not to
     * the shared pool.
     */
    Executor provideTaskExecutor(TaskQueue taskQueue) {
        return taskQueue;
    }
}
