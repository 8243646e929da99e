/*
 * Shows a refreshable market list requested from the market URL ten items at a time and rendered
 * by MarketAdapter. Each record's c text is rebuilt with ConfigInfoUtil.templateReplace, so the
 * displayed text depends on the loaded config. For that reason the fragment asks for a config
 * update and registers a callback that refreshes the list again when the update succeeds. The
 * callback is cleared in onDetach. A cover tap on an item in state 1 or 2 builds an entry message
 * for the current user carrying the item's enter effect.
 */
package qsbk.app.live.ui.bag;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveMarketDataRecord;
import qsbk.app.live.model.LiveMarketDataRecordResponse;
import qsbk.app.live.model.LiveMarketViewModel;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

public class MarketFragment extends BaseFragment {

    private RefreshRecyclerView mRefreshRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
    }

    @Override
    protected void initData() {
        // The class's simple name is used as this list's refresh tag.
        mRefreshRecyclerView.setRefreshTag(MarketFragment.class.getSimpleName());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener() {
            @Override
            public List onSuccess(BaseResponse response) {
                LiveMarketDataRecordResponse data = response.getResponse(new TypeToken<LiveMarketDataRecordResponse>() {
                });
                // A missing response body or item list passes null back to the refresh logic.
                List<LiveMarketDataRecord> list = data != null ? data.items : null;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        LiveMarketDataRecord record = list.get(i);
                        // Overwrites c in place with templateReplace applied to t and the old c,
                        // before any row is bound.
                        record.c = ConfigInfoUtil.templateReplace(record.t, record.c);
                    }
                }
                return list;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List data) {
                MarketAdapter adapter = new MarketAdapter(getContext(), data);
                adapter.setMarketItemClickListener(new MarketAdapter.MarketItemClickListener() {
                    @Override
                    public void onItemClick(LiveMarketViewModel viewModel) {
                        // Only states 1 and 2 are handled, and only when a user is logged in. The
                        // message's content user carries the avatar, the name and the tapped
                        // item's enter effect id.
                        if (viewModel.getGoodsState() == 1 || viewModel.getGoodsState() == 2) {
                            User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                            if (user != null) {
                                LiveEnterMessage message = new LiveEnterMessage();

                                LiveUser liveUser = new LiveUser();
                                liveUser.avatar = user.headurl;
                                liveUser.name = user.name;
                                liveUser.ld2 = viewModel.getEnterEffectId();

                                message.m = new LiveEnterMessageContent();
                                ((LiveEnterMessageContent) message.m).u = liveUser;
                            }
                        }
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_MARKET;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Page size is sent as the string "10".
                params.put("count", "10");
                return params;
            }

            @Override
            public void onSolutionClick() {
                // The refresher's solution action opens the network-unavailable tip screen.
                NetworkUnavailableTipActivity.launch(getActivity());
            }

        });
        // The callback is set on the shared ConfigInfoUtil instance, so a config update triggers a
        // fresh load of this list.
        ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                mRefreshRecyclerView.forceRefresh();
            }
        });
        // The list is loaded right away with the current config and can load a second time once
        // the update succeeds.
        ConfigInfoUtil.instance().updateConfigInfo(true);
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback on detach stops a late config update from refreshing a list that
        // is no longer attached.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);
    }
}
