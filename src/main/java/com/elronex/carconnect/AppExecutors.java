package com.elronex.carconnect;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the whole app. Database work goes to the single disk thread, so it runs in
 * the order it was queued.
 */
public class AppExecutors {

    private final Executor mDiskIO;

    public AppExecutors() {
        mDiskIO = Executors.newSingleThreadExecutor();
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
