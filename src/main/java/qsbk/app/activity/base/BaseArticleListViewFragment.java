/*
 * Shows a plain text list of strings, fetched while the list is empty. initView builds the adapter
 * and binds it to the ListView, initData calls checkIfNeedRefresh, and the network callback
 * appends one row per item. mLoading stops a second request while one is pending.
 */
package qsbk.app.activity.base;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.ui.base.BaseFragment;

/**
 * A list of articles (the answer's "items", each shown by its "content") loaded from {@link #getArticleUrl()}.
 */
public abstract class BaseArticleListViewFragment extends BaseFragment {

    private ArrayAdapter<String> mArticles;
    private boolean mLoading;

    protected abstract String getArticleUrl();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_name_list;
    }

    @Override
    protected void initView() {
        mArticles = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.name_list)).setAdapter(mArticles);
    }

    @Override
    protected void initData() {
        checkIfNeedRefresh();
    }

    /**
     * Loads the articles when none are shown yet.
     */
    public void checkIfNeedRefresh() {
        // Returns early in three cases: initView has not made the adapter yet, rows are already
        // shown, or a request is pending. So only an empty, set-up list requests.
        if (mArticles == null || !mArticles.isEmpty() || mLoading) {
            return;
        }
        mLoading = true;
        NetRequest.getInstance().get(getArticleUrl(), new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("items");
                // A missing "items" array adds nothing; each element's "content" becomes one row,
                // so three items give three lines.
                for (int i = 0; items != null && i < items.length(); i++) {
                    mArticles.add(items.optJSONObject(i).optString("content"));
                }
            }

            @Override
            public void onFinished() {
                // Cleared in onFinished so that a later call can request again; until then every
                // call returns at the guard.
                mLoading = false;
            }
        }, "article_list", true);
    }
}
