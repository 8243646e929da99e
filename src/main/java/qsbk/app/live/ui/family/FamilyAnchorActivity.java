/*
 * Shows a family's supported-anchor list on top of FamilyMemberActivity by supplying its title,
 * empty-list text, request URL, adapter and response parsing. The adapter also gets mFamilyId so
 * list rows can work with the current family.
 */
package qsbk.app.live.ui.family;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllAnchorAdapter;
import qsbk.app.live.model.FamilyAnchorData;

//扶持主播
public class FamilyAnchorActivity extends FamilyMemberActivity {

    @Override
    protected String obtainTitle() {
        return getResources().getString(R.string.family_support_anchor);
    }

    @Override
    protected RecyclerView.Adapter initAdapter(List list) {
        return new FamilyAllAnchorAdapter(this, list, mFamilyId);
    }

    @Override
    protected String getEmptyContent() {
        return getString(R.string.family_no_anchor);
    }

    @Override
    protected String getRequestUrl() {
        return UrlConstants.FAMILY_ANCHOR_SUPPORT;
    }

    @Override
    protected List loadDataSuccess(BaseResponse response) {
        // The list is read from the response's "msg" field and may come back null or empty, in
        // which case it is returned unchanged.
        List<FamilyAnchorData> anchorList = response.getListResponse("msg", new TypeToken<List<FamilyAnchorData>>(){});

        if (null != anchorList && anchorList.size() > 0) {
            for (int i = 0; i < anchorList.size(); i++) {
                // Each item's a is rebuilt from a template in the top-level "t" object, looked up
                // by the item's t and with every "$" replaced by the old a; for example, a
                // template "X$Y" with a equal to "5" gives "X5Y".
                anchorList.get(i).a = response.parent.optJSONObject("t").optString(anchorList.get(i).t).replace("$", anchorList.get(i).a);
            }
        }

        return anchorList;
    }
}
