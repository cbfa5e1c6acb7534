package com.syneno.utils;

import android.os.Process;

import com.syneno.function.util.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android's AsyncTask with the app's own executor for the gallery loads: EXECUTOR runs the tasks
 * one after another on a background thread, so a reload never overtakes the load before it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("gallery-load", Process.THREAD_PRIORITY_BACKGROUND));
}
