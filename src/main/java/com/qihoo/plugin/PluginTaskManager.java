/*
 * Keeps one PluginTask per plugin name and relays their progress, status and results to registered
 * listeners. submit is called on the main thread. For a new name it creates a PluginInstallTask,
 * registers it, and either starts it from a given PluginConfig or first requests the config over
 * the network. In the network case the response starts the task only if the same task object is
 * still registered. Tasks report back through notifyProgress, notifyStatus and notifyResult and
 * remove themselves with cancelTask, which leaves tasks in state 3 in place.
 */
package com.qihoo.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PluginTaskManager {

    public interface TaskListener {
        void onProgress(String pluginName, int progress);

        void onResult(String pluginName, boolean success);

        void onStatus(String pluginName, int status);
    }

    private static PluginTaskManager instance;
    /**
     * Maps each plugin name to its single active task; putTask, cancelTask and removeTaskByHash
     * are the only places that change it.
     */
    private final Map<String, PluginTask> tasks = Collections.synchronizedMap(new HashMap<>());
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Set<TaskListener> listeners = Collections.synchronizedSet(new HashSet<>());

    private PluginTaskManager() {
    }

    public static synchronized PluginTaskManager getInstance() {
        if (instance == null) {
            instance = new PluginTaskManager();
        }
        return instance;
    }

    public void addListener(final TaskListener listener) {
        // Registration is posted through ThreadUtils, so the listener is added later rather than
        // during this call; duplicates are skipped.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                }
            }
        });
    }

    public void removeListener(final TaskListener listener) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        });
    }

    public PluginTask getTask(String pluginName) {
        return tasks.get(pluginName);
    }

    public void putTask(String pluginName, PluginTask task) {
        // Replacing a different task for the same name is logged and asserted against, but the new
        // task is still stored.
        PluginTask prev = tasks.get(pluginName);
        if (prev != null && prev != task) {
            com.qihoo360.replugin.c.e.a(PluginInstaller.pluginDir, PluginInstaller.TAG,
                    "multiple task:" + pluginName + ";caller:" + Logger.callerName(),
                    null);
            Logger.assertThat(false);
        }
        tasks.put(pluginName, task);
    }

    public boolean hasTask(String pluginName) {
        return tasks.get(pluginName) != null;
    }

    public boolean submit(String pluginName, PluginConfig info,
                          TaskListener listener,
                          PluginTask.PluginHost host,
                          boolean persistent, boolean local, int priority) {
        Logger.assertThat(Looper.myLooper() == Looper.getMainLooper());

        // An existing task is reused: a new listener and host are attached and its priority is
        // raised to the larger value (for example, 1 and 2 give 2). The task is not started again
        // here.
        PluginTask task = tasks.get(pluginName);
        if (task != null) {
            if (listener != null) {
                addListener(listener);
            }
            if (host != null) {
                task.setCallback(host);
            }
            task.setPriority(task.getPriority() > priority ? task.getPriority() : priority);
        } else {
            // The task is registered before any request, so a second submit for the name finds it
            // and the network callback can check it by hash.
            task = new PluginInstallTask(pluginName, priority);
            task.setCallback(host);
            putTask(pluginName, task);
            if (info == null) {
                requestPlugin(pluginName, task, local, priority, listener);
            } else {
                startFromInfo(pluginName, info, priority, listener);
            }
        }
        return true;
    }

    public boolean cancelTask(String pluginName) {
        PluginTask task = tasks.get(pluginName);
        // A task in state 3 is neither cancelled nor removed; in any other state cancel runs
        // before the task is removed.
        if (task != null && task.getStatus() != 3) {
            task.cancel();
            tasks.remove(pluginName);
        }
        return true;
    }

    public QHDownloadResInfo getResInfo(String pluginName) {
        PluginTask task = tasks.get(pluginName);
        return task == null ? null : task.getResInfo();
    }

    void notifyProgress(final String pluginName, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are iterated from a copy, so adding or removing them while callbacks
                // run does not disturb the loop.
                Set<TaskListener> listenerSet = new HashSet<>(listeners);
                for (TaskListener listener : listenerSet) {
                    if (listener != null) {
                        listener.onProgress(pluginName, progress);
                    }
                }
            }
        });
    }

    void notifyStatus(final String pluginName, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<TaskListener> listenerSet = new HashSet<>(listeners);
                for (TaskListener listener : listenerSet) {
                    if (listener != null) {
                        listener.onStatus(pluginName, status);
                    }
                }
            }
        });
    }

    void notifyResult(final String pluginName, final boolean result) {
        // Unlike progress and status, results are dispatched through ThreadUtils rather than the
        // main-thread handler.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Set<TaskListener> listenerSet = new HashSet<>(listeners);
                for (TaskListener listener : listenerSet) {
                    if (listener != null) {
                        listener.onResult(pluginName, result);
                    }
                }
            }
        });
    }

    private void requestPlugin(final String pluginName, final PluginTask task, boolean local,
                               final int priority, final TaskListener listener) {
        StringBuilder urlBuilder =
                new StringBuilder(PluginUtils.buildStatUrl(pluginName, null));
        // new=1 is always appended; local adds manual=1.
        urlBuilder.append("&new=1").append(local ? "&manual=1" : "");
        String url = urlBuilder.toString();
        // Only the task's hash is captured, so the response can tell whether the task registered
        // now is the one this request was made for.
        final int hash = task.hashCode();
        Request<JSONObject> request = new JsonObjectRequest(UrlBuilder.buildStatUrl(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onPluginInfo(response, pluginName, hash, priority, listener);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyFailure(pluginName, listener, hash);
            }
        });
        request.setTag(this);
        // Caching is off, so each request fetches the config again.
        request.setShouldCache(false);
        VolleyHttpClient.getInstance().addToQueue(request);
    }

    private void onPluginInfo(JSONObject response, String pluginName, int hash, int priority,
                              TaskListener listener) {
        if (response == null) {
            notifyFailure(pluginName, listener, hash);
            return;
        }
        PluginConfig info = new PluginConfig(pluginName);
        // If the task was cancelled or replaced in the meantime, hasTaskByHash is false and the
        // config is treated as a failure, without starting the new task.
        if (info.parse(response) && hasTaskByHash(hash)) {
            startFromInfo(pluginName, info, priority, listener);
        } else {
            notifyFailure(pluginName, listener, hash);
        }
    }

    private void notifyFailure(String pluginName, TaskListener listener, int hash) {
        if (listener != null) {
            // Only this request's listener is told, directly and with status 491; other registered
            // listeners are not notified.
            listener.onStatus(pluginName, 491);
        }
        removeTaskByHash(hash);
    }

    private Pair<String, PluginTask> findTaskByHash(int hash) {
        for (Map.Entry<String, PluginTask> entry : tasks.entrySet()) {
            PluginTask value = entry.getValue();
            // Returns the first task whose hashCode matches; none of the task classes here
            // override hashCode, so this is the object's identity hash.
            if (value != null && value.hashCode() == hash) {
                return new Pair<>(entry.getKey(), value);
            }
        }
        return null;
    }

    private void removeTaskByHash(int hash) {
        Pair<String, PluginTask> pair = findTaskByHash(hash);
        // A task already in state 3 is kept even on failure.
        if (pair != null && pair.second != null
                && pair.second.getStatus() != 3) {
            tasks.remove(pair.first);
        }
    }

    private boolean hasTaskByHash(int hash) {
        return findTaskByHash(hash) != null;
    }

    private boolean startFromInfo(String pluginName, PluginConfig info, int priority,
                                  TaskListener listener) {

        if (listener != null) {
            PluginTaskManager.getInstance().addListener(listener);
        }
        // A task that is missing, for example one removed by cancelTask, is recreated here; start
        // is ignored by a task that has already started.
        PluginTask task = tasks.get(pluginName);
        if (task == null) {
            task = new PluginInstallTask(pluginName, priority);
            putTask(pluginName, task);
        }
        task.start(info);
        return true;
    }
}
