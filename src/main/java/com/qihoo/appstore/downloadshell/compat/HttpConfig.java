/*
 * Supplies HTTP setup values taken from the app context (a cache directory, a user-agent string
 * and a cookie store) and tracks started activities so callers can ask whether one is on screen.
 * trackActivities must be called with the Application before hasVisibleActivity can return true.
 * The initialized flag turns later calls into no-ops. The lifecycle callbacks add an entry when an
 * activity starts and remove it when it stops. Entries hold weak references, so the map does not
 * keep activities alive.
 */
package com.qihoo.appstore.downloadshell.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volleypro.interceptor.impl.UserAgentInterceptor;
import com.android.volleypro.toolbox.PersistentCookieStore;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.CacheDirUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.CookieStore;

public class HttpConfig {

    /**
     * Flipped by the first trackActivities call through compareAndSet, so the callbacks are
     * registered at most once even if several threads call at the same time.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    private static int counter = 0;

    /**
     * Keyed by System.identityHashCode, so an activity's start and stop hit the same entry
     * whatever its equals or hashCode do. The concurrent map lets hasVisibleActivity iterate while
     * the callbacks change it.
     */
    private static final Map<Integer, WeakReference<Activity>> activityRefs = new ConcurrentHashMap<>();

    public static boolean debugMode = false;

    public static File getHttpCacheDir() {
        // The "http" subdirectory of the app cache dir; only the File object is built here, and
        // the directory is not created.
        return new File(CacheDirUtils.getCacheDir(AppContextHolder.getContext()), "http");
    }

    public static String getUserAgent() {
        String agent = UserAgentInterceptor.getDefaultUserAgent(AppContextHolder.getContext());
        // A null or empty default agent is returned unchanged; a non-empty one gets the fixed
        // suffix appended after a semicolon.
        if (!TextUtils.isEmpty(agent)) {
            agent = agent + ";360appstore";
        }
        return agent;
    }

    public static CookieStore getCookieStore() {
        // A new PersistentCookieStore is built on every call.
        return new PersistentCookieStore(AppContextHolder.getContext());
    }

    /**
     * Tracks the app's activities while they are started, for hasVisibleActivity. Registers once.
     */
    public static void trackActivities(Application application) {
        if (initialized.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    activityRefs.put(System.identityHashCode(activity), new WeakReference<Activity>(activity));
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Entries go on stop rather than destroy, so the map holds only activities
                    // between onStart and onStop.
                    activityRefs.remove(System.identityHashCode(activity));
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
            });
        }
    }

    /**
     * Returns true at the first tracked activity that is still reachable and not finishing.
     * Entries whose activity was collected are skipped but stay in the map.
     */
    public static boolean hasVisibleActivity() {
        if (!activityRefs.isEmpty()) {
            Iterator<Map.Entry<Integer, WeakReference<Activity>>> iterator =
                    activityRefs.entrySet().iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> ref = iterator.next().getValue();
                Activity ref1 = ref.get();
                if (ref1 != null && !ref1.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }
}
