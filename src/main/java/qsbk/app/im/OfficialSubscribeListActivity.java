package qsbk.app.im;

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
 * The official accounts the user can subscribe to, by name, from the server.
 */
public class OfficialSubscribeListActivity extends BaseActionBarActivity {

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected String getCustomTitle() {
        return "官方号";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_name_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        final ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.name_list)).setAdapter(names);
        NetRequest.getInstance().get(UrlConstants.OFFICIAL_SUBSCRIBE_LIST, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    names.add(list.optJSONObject(i).optString("name"));
                }
            }
        });
    }
}
