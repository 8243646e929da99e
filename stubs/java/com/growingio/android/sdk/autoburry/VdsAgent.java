// Stand-in for the GrowingIO auto-tracking agent (not served): the calls the app makes, doing nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

/**
 * Every hook is empty, so nothing is recorded, unlike the GrowingIO agent, which tracks these
 * clicks, views and dialogs; fragment hooks just return result.
 */
public class VdsAgent {

    public static void loadUrl(View view, String url, Map<String, String> headers) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, android.content.DialogInterface dialog, int which) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static FragmentTransaction onFragmentTransactionAdd(FragmentTransaction transaction, int containerId, Fragment fragment, FragmentTransaction result) {
        return result;
    }

    public static FragmentTransaction onFragmentTransactionReplace(FragmentTransaction transaction, int containerId, Fragment fragment, FragmentTransaction result) {
        return result;
    }

    public static void onNewIntent(Object activity, android.content.Intent intent) {
    }

    public static androidx.fragment.app.FragmentTransaction onFragmentTransactionAdd(androidx.fragment.app.FragmentTransaction transaction, int containerId,
            androidx.fragment.app.Fragment fragment, String tag, androidx.fragment.app.FragmentTransaction result) {
        return result;
    }

    public static androidx.fragment.app.FragmentTransaction onFragmentShow(androidx.fragment.app.FragmentTransaction transaction,
            androidx.fragment.app.Fragment fragment, androidx.fragment.app.FragmentTransaction result) {
        return result;
    }

    public static void showAsDropDown(android.widget.PopupWindow window, android.view.View anchor, int xoff, int yoff) {
    }
}
