package qsbk.app.core.service;

import android.view.View;

import java.util.List;

import qsbk.app.core.model.User;

/**
 * An analytics backend. Every event is optional: a backend overrides the ones it records.
 */
public interface StatService {

    default void onEvent(String event) {
    }

    default void onEvent(String event, org.json.JSONObject map) {
    }

    default void trackBanner(View banner, List<String> pageName) {
    }

    default void onUserShowEvent(User user, String page) {
    }

    default void onUserClickEvent(User user, String page) {
    }

    default void onRefreshEvent(String page) {
    }

    default void onLoadMoreEvent(String page) {
    }
}
