package qsbk.app.utils;

import android.content.Context;

import qsbk.app.core.service.StatServiceHelper;

/**
 * The app's event counter: an event with one named value, handed to the stat service.
 */
public class Statistic {

    private static final Statistic INSTANCE = new Statistic();

    public static Statistic getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String event, String key, String value) {
        StatServiceHelper.onEvent(event, key, value);
    }
}
