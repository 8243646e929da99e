// Stand-in for the AppLog SDK's click tracker, which no registry serves: it records the clicks it is told of.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    public static final List<Object> CLICKS = new ArrayList<>();

    public static synchronized void onClick(View view) {
        CLICKS.add(view);
    }

    public static synchronized void onClick(DialogInterface dialog, int which) {
        CLICKS.add(dialog);
    }
}
