package qsbk.app.utils;

import android.content.Context;

import qsbk.app.core.utils.LogUtils;

/**
 * The app's event counter: an event with one named value.
 */
public class Statistic {

    private static final Statistic INSTANCE = new Statistic();

    public static Statistic getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String event, String key, String value) {
        LogUtils.d("Statistic", event + " " + key + "=" + value);
    }
}
