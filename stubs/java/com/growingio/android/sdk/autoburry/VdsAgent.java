// Stand-in for the GrowingIO auto-tracking agent (not served): the calls the app makes, doing nothing.
package com.growingio.android.sdk.autoburry;

import android.view.View;

import java.util.Map;

public class VdsAgent {

    public static void loadUrl(View view, String url, Map<String, String> headers) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }
}
