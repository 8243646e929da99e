// Stand-in for the GrowingIO auto-tracking agent (not served): the calls the app makes, doing nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

public class VdsAgent {

    public static void loadUrl(View view, String url, Map<String, String> headers) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static FragmentTransaction onFragmentTransactionAdd(FragmentTransaction transaction, int containerId, Fragment fragment, FragmentTransaction result) {
        return result;
    }
}
