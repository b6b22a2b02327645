// Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent): init, page start/end
// and events are kept in memory (and printed to android.util.Log when LOG_ON); nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    private static String appId;
    private static String channelId;
    private static boolean reportUncaughtExceptions;
    private static final Map<String, Long> openPages = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    private TCAgent() {
    }

    public static synchronized void init(Context context, String appKey, String channel) {
        appId = appKey;
        channelId = channel;
        log("init " + appKey + " channel " + channel);
    }

    public static synchronized void setReportUncaughtExceptions(boolean report) {
        // The flag is only stored here: no handler for uncaught exceptions is installed, whereas
        // TalkingData's agent reports crashes when this is true.
        reportUncaughtExceptions = report;
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        openPages.put(pageName, SystemClock.elapsedRealtime());
        log("page start " + pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = openPages.remove(pageName);
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        log("page end " + pageName + " " + duration + "ms");
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + (label == null ? "" : ":" + label));
        log("event " + eventId + " " + label);
    }

    private static void log(String text) {
        if (LOG_ON) {
            android.util.Log.d(TAG, text);
        }
    }
}
