// Stand-in for the app maker's own statistics SDK (not served): it keeps the events it is given.
package com.qiushibaike.statsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatSDK {
    public static final List<List<String>> EVENTS = new ArrayList<>();

    public static synchronized void onEvent(Context context, String event, String label) {
        EVENTS.add(Arrays.asList(event, label));
    }

    public static synchronized void onEvent(Context context, String event, String label, String arg1, String arg2, String arg3) {
        EVENTS.add(Arrays.asList(event, label, arg1, arg2, arg3));
    }

    public static synchronized void forceReport(Context context) {
    }
}
