/*
 * Serves as the application class that registers itself for every activity's lifecycle events and
 * tracks the app's activities. onCreate publishes the instance statically and then registers.
 * After that, each created activity joins a list that drops it on destruction, and the resumed
 * activity becomes the current one until it pauses. Each event is logged, and creation and
 * destruction also pass through a class-name check. Outside code can add or remove
 * ApplicationCallback listeners, which are kept without duplicates.
 */
package emo.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 应用基类，记录Activity的生命周期及当前Activity
 */
public class OfficeBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Implements every hook as a no-op, so a listener can extend it and override only the events
     * it cares about.
     */
    public static class DefaultApplicationCallback implements ApplicationCallback {
        @Override
        public void onConfigurationChanged(Application application, Configuration newConfig) {
        }

        @Override
        public void onLowMemory(Application application) {
        }

        @Override
        public void onActivityStarted(Application application, Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Application application, Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Application application, Activity activity) {
        }

        @Override
        public void onActivityCreated(Application application, Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Application application, Activity activity) {
        }

        @Override
        public void onActivityPaused(Application application, Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Application application, Activity activity) {
        }
    }

    public static interface ApplicationCallback {
        void onConfigurationChanged(Application application, Configuration newConfig);

        void onLowMemory(Application application);

        void onActivityStarted(Application application, Activity activity);

        void onActivitySaveInstanceState(Application application, Activity activity, Bundle outState);

        void onActivityStopped(Application application, Activity activity);

        void onActivityCreated(Application application, Activity activity, Bundle savedInstanceState);

        void onActivityResumed(Application application, Activity activity);

        void onActivityPaused(Application application, Activity activity);

        void onActivityDestroyed(Application application, Activity activity);
    }

    /**
     * Activities in creation order; the contains check on creation keeps an activity from being
     * listed twice.
     */
    private ArrayList<Activity> activitys = new ArrayList<Activity>();
    private ArrayList<ApplicationCallback> callbacks = new ArrayList<ApplicationCallback>();

    private static final String TAG = "OfficeBaseApplication";

    /**
     * 应用上下文
     */
    public static Application INSTANCE;

    private static OfficeBaseApplication instance = null;
    /**
     * Held weakly so that tracking the current activity does not keep a finished activity in
     * memory; it is null when no activity is resumed.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Set in onCreate, so this returns null before the application has been created.
     */
    public static OfficeBaseApplication getInstance() {
        return instance;
    }

    private void init() {
        this.registerActivityLifecycleCallbacks(this);
    }

    private void tryMdiNotify(Activity activity) {
        Log.w("tryMdiNotify", "tryMdiNotify");
        // Only activities whose class names start with one of these three package prefixes get
        // past this check; all others return after a debug log.
        boolean isJobActivity = activity.getClass().getName().startsWith("com.syrotro.multiprocess")
                || activity.getClass().getName().startsWith("com.syrotro.pdfdesk.multiprocess")
                || activity.getClass().getName().startsWith("com.syrotro.pdf.multiprocess");
        if (!isJobActivity) {
            Log.d("no need try, ", activity.getClass().getName());
            return;
        }
        Log.w("isJobActivity", "tryMdiNotify " + activity.getClass().getName());
        new Intent("com.syrotro.office.ClientUpdateMsg").putExtras(activity.getIntent());
    }

    /**
     * Synchronized with removal, and an already registered callback is ignored, so each listener
     * appears once.
     */
    public synchronized void addApplicationCallback(ApplicationCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    /**
     * Takes y from the point that getApplicationScreenSize fills; that method is public and can be
     * overridden to supply the size, and with the body shown the point keeps its initial 0, so
     * this returns 0.
     */
    public int getApplicationScreenHeight() {
        Point point = new Point();
        getApplicationScreenSize(point);
        return point.y;
    }

    public void getApplicationScreenSize(Point point) {

    }

    public int getApplicationScreenWidth() {
        Point point = new Point();
        getApplicationScreenSize(point);
        return point.x;
    }

    /**
     * Returns null if no activity is resumed or the garbage collector has already reclaimed it.
     */
    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public void getPhysicalScreenSize(Point point) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated:" + activity);
        tryMdiNotify(activity);
        if (!activitys.contains(activity))
            activitys.add(activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityCreated", ex);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed:" + activity);
        tryMdiNotify(activity);
        // Pairs with the add on creation; destroying an activity that is not in the list leaves
        // the list unchanged.
        activitys.remove(activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityDestroyed", ex);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused:" + activity);
        // Clears only if the paused activity is the one recorded: if A is recorded and B pauses, A
        // stays current.
        if (currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityPaused", ex);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed:" + activity);
        // The newest resumed activity always replaces the previous record.
        currentActivityRef = new WeakReference<Activity>(activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityResumed", ex);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivitySaveInstanceState", ex);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityStarted", ex);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
            }
        } catch (Exception ex) {
            Log.d(TAG, "onActivityStopped", ex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate:" + this);
        // Both instance and INSTANCE, the application context, are assigned before registering, so
        // lifecycle events never arrive while they are unset.
        instance = this;
        INSTANCE = (Application) getApplicationContext();
        init();
    }

    public synchronized void removeApplicationCallback(ApplicationCallback callback) {
        callbacks.remove(callback);
    }
}
