/*
 * Fills a ListView with names from one GET request. init attaches an empty ArrayAdapter, and when
 * the response arrives, the "name" of each entry in its "list" array is added. getListUrl is
 * protected, so a subclass can show another name list with the same screen and parsing.
 */
package qsbk.app.me.settings.privacy;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;

/**
 * The users the signed-in user has blocked, by name, from the server.
 */
public class BlacklistActivity extends BaseActionBarActivity {

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected String getCustomTitle() {
        return "黑名单";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_name_list;
    }

    /** Where the names come from. */
    protected String getListUrl() {
        return UrlConstants.BLACKLIST_LIST;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter is attached before the request, and ArrayAdapter.add notifies the list, so
        // rows appear as names are added.
        final ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.name_list)).setAdapter(names);
        NetRequest.getInstance().get(getListUrl(), new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("list");
                // A missing "list" array ends the loop at once and leaves the list empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    names.add(list.optJSONObject(i).optString("name"));
                }
            }
        });
    }
}
