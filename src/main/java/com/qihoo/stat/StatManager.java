/*
 * Wraps QHStatAgent reporting so that calls made before the agent is set up are not lost. Each
 * public method forwards straight to the agent once enabled is true. Otherwise it builds a
 * PendingEvent tagged with a type code and passes it to enqueue, which may initialize the agent
 * with default settings and dispatch at once, or store the event. init sets the agent up a single
 * time, flips enabled and replays the stored events in insertion order through dispatchPending.
 * The pendingEvents list also serves as the lock for init, enqueue and the replay.
 */
package com.qihoo.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.utils.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StatManager {

    /**
     * Read without the lock by the public methods and set only inside init; no shown code resets
     * it to false.
     */
    public static boolean enabled = false;
    /**
     * Holds events recorded before init and is the monitor guarding init, enqueue and
     * flushPending.
     */
    private static final List<PendingEvent> pendingEvents = new ArrayList<PendingEvent>();
    /**
     * Captured by the first effective init and used by the handlers for event, tag, user id and
     * push types. Queued events of types 5 and 6 carry no context of their own.
     */
    private static Context appContext;

    /**
     * Only the first call has any effect. Because enqueue may call this with defaults (logging
     * off, empty channel, not beta, no activity-as-page tracking), a later explicit init with real
     * settings is ignored if an early event got there first.
     */
    public static void init(Context context, boolean debug, String channelId, boolean isBeta, boolean isActivityasPage) {
        synchronized (pendingEvents) {
            if (!enabled) {
                appContext = context;
                QHConfig.setPerformanceLevel(0);
                QHStatAgent.setLoggingEnabled(debug);
                QHStatAgent.setChannel(context, channelId);
                QHConfig.setBetaVersion(context, isBeta);
                QHStatAgent.openActivityDurationTrack(context, isActivityasPage);
                enabled = true;
                // Called while still holding the lock (Java monitors are reentrant), so no event
                // can be queued between enabling and replaying.
                flushPending();
            }
        }
    }

    public static void sendSurvivalFeedback(Context context) {
        QHStatAgent.survivalFeedback(context);
    }

    private static void flushPending() {
        synchronized (pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                Iterator<PendingEvent> it = pendingEvents.iterator();
                while (it.hasNext()) {
                    PendingEvent queued = it.next();
                    dispatchPending(queued);
                    // Each event is removed right after dispatch, so nothing is replayed twice.
                    it.remove();
                }
            }
        }
    }

    private static void dispatchPending(PendingEvent pending) {
        if (pending == null) {
            return;
        }
        // Type codes: 1 resume, 2 pause, 3 page start, 4 page end, 5 event at level L5 with plan
        // B, 6 event with its own level and plan, 7 tags, 8 push event, 9 user id. Any other code
        // is dropped.
        switch (pending.type) {
            case 1:
                resumeTracking(pending.context, pending.resumeName);
                break;
            case 2:
                pauseTracking(pending.context);
                break;
            case 3:
                handlePageStart(pending);
                break;
            case 4:
                handlePageEnd(pending);
                break;
            case 5:
                handleEvent(pending);
                break;
            case 6:
                handleEventWithLevel(pending);
                break;
            case 7:
                handleTags(pending);
                break;
            case 8:
                handlePushEvent(pending);
                break;
            case 9:
                handleUserId(pending);
                break;
            default:
                break;
        }
    }

    private static void handleUserId(PendingEvent pending) {
        QHStatAgent.setUserId(appContext, pending.value);
    }

    private static void handleTags(PendingEvent pending) {
        QHStatAgent.setTags(appContext, pending.value);
    }

    private static void handlePushEvent(PendingEvent pending) {
        QHStatAgent.onPushEvent(appContext, pending.pushEvent, pending.pushCount);
    }

    private static void handleEvent(PendingEvent pending) {
        QHStatAgent.onEvent(appContext, pending.eventId, pending.params, pending.count,
                QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    private static void handleEventWithLevel(PendingEvent pending) {
        QHStatAgent.onEvent(appContext, pending.eventId, pending.params, pending.count,
                pending.uploadLevel, pending.samplingPlan);
    }

    private static void handlePageStart(PendingEvent pending) {
        if (pending.context != null) {
            QHStatAgent.onPageStart(pending.context, pending.pageName);
        }
    }

    private static void handlePageEnd(PendingEvent pending) {
        if (pending.context != null) {
            QHStatAgent.onPageEnd(pending.context, pending.pageName, pending.referrer);
        }
    }

    private static void pauseTracking(Context context) {
        if (context != null) {
            QHStatAgent.onPause(context);
        }
    }

    /**
     * On replay, an Activity is resumed only if it is not finishing, and any name is ignored. A
     * non-Activity context is resumed only when a name was queued. For example, a queued
     * onResume(serviceContext) with no name is dropped, whereas the direct path would forward it.
     */
    private static void resumeTracking(Context context, String resumeName) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    QHStatAgent.onResume(activity);
                }
            } else if (!TextUtils.isEmpty(resumeName)) {
                QHStatAgent.onResume(context, resumeName);
            }
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            QHStatAgent.onResume(context);
        } else {
            enqueue(context, new PendingEvent(context, 1));
        }
    }

    public static void resumeWithName(Context context, String name) {
        if (enabled) {
            QHStatAgent.onResume(context, name);
        } else {
            PendingEvent pending = new PendingEvent(context, 1);
            pending.resumeName = name;
            enqueue(context, pending);
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            QHStatAgent.onPause(context);
        } else {
            enqueue(context, new PendingEvent(context, 2));
        }
    }

    public static void pageStart(Context context, String pageName) {
        if (enabled) {
            QHStatAgent.onPageStart(context, pageName);
        } else {
            enqueue(context, new PendingEvent(context, 3, pageName, null));
        }
    }

    public static void pageEnd(Context context, String pageName, String referrer) {
        if (enabled) {
            QHStatAgent.onPageEnd(context, pageName, referrer);
        } else {
            enqueue(context, new PendingEvent(context, 4, pageName, referrer));
        }
    }

    /**
     * The timestamp is only stored on the queued event; the direct path never receives it.
     */
    public static void event(Context context, String eventId, HashMap<String, String> params, int count, Long timestamp) {
        if (enabled) {
            QHStatAgent.onEvent(context, eventId, params, count,
                    QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
        } else {
            enqueue(context, new PendingEvent(5, eventId, params, count, timestamp));
        }
    }

    /**
     * Same behaviour as eventWithLevel; only the name differs.
     */
    public static void event(Context context, String eventId, HashMap<String, String> params, int count, Long timestamp, QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan) {
        eventWithLevel(context, eventId, params, count, timestamp, level, plan);
    }

    public static void eventWithLevel(Context context, String eventId, HashMap<String, String> params, int count, Long timestamp, QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan) {
        if (enabled) {
            QHStatAgent.onEvent(context, eventId, params, count, level, plan);
        } else {
            enqueue(context, new PendingEvent(6, eventId, params, count, timestamp, level, plan));
        }
    }

    // Initializes the agent on demand outside excluded processes; otherwise keeps the event until init.
    private static void enqueue(Context context, PendingEvent pending) {
        synchronized (pendingEvents) {
            // Checked again under the lock because callers read enabled without it, and init may
            // have finished on another thread in the meantime.
            if (enabled) {
                dispatchPending(pending);
            } else if (isReportingProcess()) {
                // Turns the agent on with default settings for the first event seen in a reporting
                // process; this also replays any events already queued.
                init(context, false, "", false, false);
                if (enabled) {
                    dispatchPending(pending);
                } else {
                    pendingEvents.add(pending);
                }
            } else {
                // In excluded processes, events wait until init is called explicitly.
                pendingEvents.add(pending);
            }
        }
    }

    /**
     * True only for a non-empty process name outside the three listed ones, compared
     * case-insensitively. An empty name, for example, returns false, so events stay queued.
     */
    private static boolean isReportingProcess() {
        String processName = AppInfo.getProcessName();
        return !TextUtils.isEmpty(processName)
                && !processName.equalsIgnoreCase("com.qihoo.daemon")
                && !processName.equalsIgnoreCase("com.huajiao.million")
                && !processName.equalsIgnoreCase("com.huajiao.million:download");
    }

    /**
     * The constructor decides which fields are filled. The context-based ones serve types 1 to 4,
     * and the eventId-based ones serve types 5 and 6, leaving context null.
     */
    private static class PendingEvent {
        public int type;
        public Context context;
        public String pageName;
        public String referrer;
        public String eventId;
        public HashMap<String, String> params;
        public int count;
        public Long timestamp;
        public QHStatAgent.DataUploadLevel uploadLevel;
        public QHStatAgent.SamplingPlan samplingPlan;
        public String value;
        public String resumeName;
        public String pushEvent;
        public long pushCount;

        PendingEvent(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        PendingEvent(Context context, int type, String pageName, String referrer) {
            this.context = context;
            this.type = type;
            this.pageName = pageName;
            this.referrer = referrer;
        }

        PendingEvent(int type, String eventId, HashMap<String, String> params, int count, Long timestamp) {
            this.type = type;
            this.eventId = eventId;
            this.params = params;
            this.count = count;
            this.timestamp = timestamp;
        }

        PendingEvent(int type, String eventId, HashMap<String, String> params, int count, Long timestamp, QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan) {
            this.type = type;
            this.eventId = eventId;
            this.params = params;
            this.count = count;
            this.timestamp = timestamp;
            this.uploadLevel = level;
            this.samplingPlan = plan;
        }
    }
}
