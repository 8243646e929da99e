// Stand-in for the GrowingIO auto-tracking agent (not served): the calls the app makes, doing nothing.
package com.growingio.android.sdk.autoburry;

import android.view.View;

import java.util.Map;

public class VdsAgent {

    public static void loadUrl(View view, String url, Map<String, String> headers) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onNewIntent(Object activity, android.content.Intent intent) {
    }

    public static void showDialog(android.app.Dialog dialog) {
    }

    public static androidx.fragment.app.FragmentTransaction onFragmentTransactionAdd(androidx.fragment.app.FragmentTransaction transaction, int containerId,
            androidx.fragment.app.Fragment fragment, String tag, androidx.fragment.app.FragmentTransaction result) {
        return result;
    }

    public static androidx.fragment.app.FragmentTransaction onFragmentShow(androidx.fragment.app.FragmentTransaction transaction,
            androidx.fragment.app.Fragment fragment, androidx.fragment.app.FragmentTransaction result) {
        return result;
    }

    public static void onClick(Object listener, android.view.View view) {
    }

    public static void showAsDropDown(android.widget.PopupWindow window, android.view.View anchor, int xoff, int yoff) {
    }
}
