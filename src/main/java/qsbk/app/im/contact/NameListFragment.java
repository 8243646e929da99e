/*
 * Keeps every loaded name in mAll and rebuilds the adapter from it whenever the data or the search
 * text changes. initView must create the adapter before show can fill it, and the server's answer
 * ends in the same show.
 */
package qsbk.app.im.contact;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.ui.base.BaseFragment;

/**
 * A list of names loaded from the server (the answer's "list", each with a "name"); a search shows the names that
 * contain its text, clearing it shows them all again.
 */
public abstract class NameListFragment extends BaseFragment {

    /**
     * Every name from the server, in the answer's order; the adapter only ever holds a filtered
     * copy.
     */
    private final List<String> mAll = new ArrayList<>();
    private ArrayAdapter<String> mShown;
    /**
     * The filter text; null shows every name.
     */
    private String mSearch;

    protected abstract String getListUrl();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_name_list;
    }

    @Override
    protected void initView() {
        mShown = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.name_list)).setAdapter(mShown);
    }

    @Override
    protected void initData() {
        NetRequest.getInstance().get(getListUrl(), new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("list");
                // A missing "list" adds nothing but still refreshes the display.
                for (int i = 0; list != null && i < list.length(); i++) {
                    mAll.add(list.optJSONObject(i).optString("name"));
                }
                show();
            }
        });
    }

    protected void search(String text) {
        mSearch = text;
        show();
    }

    public void clearSearch() {
        search(null);
    }

    private void show() {
        if (mShown == null) {
            // Before initView the adapter doesn't exist, so names loaded by then appear only on
            // the next show call.
            return;
        }
        mShown.clear();
        for (String name : mAll) {
            // contains is case-sensitive, and an empty text matches every name: with "ab" and "cd"
            // loaded, "b" shows only "ab".
            if (mSearch == null || name.contains(mSearch)) {
                mShown.add(name);
            }
        }
    }
}
