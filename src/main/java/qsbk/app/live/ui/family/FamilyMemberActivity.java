/*
 * Shares the setup of family member lists. The base list activity does the paging and refreshing,
 * and this class wires it to hooks that each subclass fills in for the title, endpoint, parsing,
 * adapter and empty text. The family id comes from the intent's "familyId" extra and is sent with
 * each request.
 */
package qsbk.app.live.ui.family;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.live.R;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

/**
 * A paged list of the people of the family of the extra "familyId": the subclass names the title,
 * the request, the rows and the text shown when the list is empty.
 */
public abstract class FamilyMemberActivity extends BaseTabListActivity<Object> {

    /**
     * Set in initData before the refresh logic is built. It is 0 when the extra is missing, and is
     * then sent as "0".
     */
    protected long mFamilyId;

    protected abstract String obtainTitle();

    protected abstract RecyclerView.Adapter initAdapter(List list);

    protected abstract String getEmptyContent();

    protected abstract String getRequestUrl();

    /**
     * Turns a successful response into the list of rows that onSuccess returns to the refresh
     * logic.
     */
    protected abstract List loadDataSuccess(BaseResponse response);

    @Override
    protected void initView() {
        super.initView();
        setUp();
        setTitle(obtainTitle());
    }

    @Override
    protected void initData() {
        super.initData();
        // The id is read here, before buildRefreshLogic, so getRequestParams never sees it unset.
        mFamilyId = getIntent().getLongExtra("familyId", 0);
        mRefreshRecyclerView.buildRefreshLogic(new qsbk.app.core.widget.RefreshRecyclerView.RefreshLogicListener<Object>() {
            @Override
            public String getRequestUrl() {
                return FamilyMemberActivity.this.getRequestUrl();
            }

            @Override
            public Map<String, String> getRequestParams() {
                // A fresh map is made on each call, holding only the family id as a decimal
                // string.
                Map<String, String> params = new HashMap<>();
                params.put("familyId", String.valueOf(mFamilyId));
                return params;
            }

            @Override
            public List<Object> onSuccess(BaseResponse response) {
                return loadDataSuccess(response);
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<Object> data) {
                return initAdapter(data);
            }

            @Override
            public void onSolutionClick() {
                // The empty view's solution action opens the network-unavailable tip screen.
                NetworkUnavailableTipActivity.launch(getActivity());
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderViewNew emptyView) {
                emptyView.setEmptyContent(false, qsbk.app.core.R.drawable.empty_about_content, getEmptyContent(), 0, 0, null);
            }
        });
    }
}
