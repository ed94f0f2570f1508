/*
 * get keeps one watcher per Application, registered for its activity callbacks on first use. The
 * watcher counts started activities: the drop to zero stamps backgroundSince, and the next rise to
 * one compares the elapsed time with space before calling each listener with that activity.
 */
package com.lanveria.hotStart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches one application's activities and tells its listeners when the app comes back to the
 * foreground after at least space milliseconds in the background. The first start is no hot start.
 */
public class AppHotStart implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak keys, so an entry does not keep its Application alive; get is synchronized because this
     * map is shared.
     */
    private static final Map<Application, AppHotStart> watchers = new WeakHashMap<>();

    private final List<Listener> listeners = new ArrayList<>();
    private int startedCount;
    /**
     * -1 means the app has never been in the background, which is how the first start is excluded.
     */
    private long backgroundSince = -1;
    /**
     * Defaults to 0, in which case every return from the background counts.
     */
    private long space;

    public interface Listener {
        void onHotStart(Activity activity);
    }

    public static synchronized AppHotStart get(Context context) {
        Application app = (Application) context.getApplicationContext();
        AppHotStart watcher = watchers.get(app);
        if (watcher == null) {
            watcher = new AppHotStart();
            app.registerActivityLifecycleCallbacks(watcher);
            watchers.put(app, watcher);
        }
        return watcher;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setSpace(long space) {
        this.space = space;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // With space 30000, a stop at elapsed 100000 and a start at 140000 give 40000 >= 30000, so
        // listeners run; switching activities starts the new one before the old stops, so the
        // count goes 1, 2, 1 and never reaches 0.
        if (startedCount == 1 && backgroundSince >= 0
                && SystemClock.elapsedRealtime() - backgroundSince >= space) {
            // Iterates over a copy so a listener may add or remove listeners during the call.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onHotStart(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
