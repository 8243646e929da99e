/*
 * Shows one market or backpack list of goods loaded from a single URL given at creation, and turns
 * taps on items into purchases, equip or unequip requests, detail dialogs or enter-effect
 * previews. newInstance stores the URL and backpack flag as arguments, and initData reads them
 * before it configures the refresh view. The refresh listener's onSuccess stamps every loaded item
 * with a page type derived from the URL and with the backpack flag, and the click handlers later
 * branch on those two values. Successful equip, take-off, enable and detail-dialog actions call
 * forceRefresh, so the list reloads from the same URL.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveMarketListDetail;
import qsbk.app.live.model.LiveMarketResponse;
import qsbk.app.live.model.LiveMarketViewModel;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

public class MarketListFragment extends BaseFragment {

    /**
     * A failure with this code is shown as a login prompt in the empty view instead of the generic
     * error handling.
     */
    public static final int ERROR_CODE_USER_NOT_LOGIN = -400;

    /**
     * Set from the arguments in initData and used both as the request URL and as the input to
     * getPageType, so it has to be one of the known list URLs for items to get a meaningful page
     * type.
     */
    String url;
    /**
     * Copied onto each loaded item, where it decides whether a child click uses an owned item or
     * buys one.
     */
    boolean isBackpackPage;
    RefreshRecyclerView<BaseResponse> mRefreshRecyclerView;

    /**
     * The values go into the arguments bundle, not fields, so they survive fragment recreation;
     * the keys must match the ones read in initData.
     */
    public static MarketListFragment newInstance(String url, boolean isBackpackPage) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("is_backpack_page", isBackpackPage);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(args);
        return fragment;
    }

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
        // Without arguments, url stays null and isBackpackPage stays false, so getPageType falls
        // back to "avatar_frame".
        if (getArguments() != null) {
            url = getArguments().getString("url");
            isBackpackPage = getArguments().getBoolean("is_backpack_page");
        }

        mRefreshRecyclerView.setRefreshTag(MarketListFragment.class.getSimpleName());
        // Pull-down and load-more are both off, so the list loads only through the forceRefresh
        // calls in this class.
        mRefreshRecyclerView.setPullDownToRefresh(false);
        mRefreshRecyclerView.setForbiddenLoadMore(true);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener() {
            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public Map<String, String> getRequestParams() {
                return null;
            }

            @Override
            public List onSuccess(BaseResponse response) {
                // If the parsed response or its items list is null, null is returned to the
                // refresh view and no item is stamped.
                LiveMarketResponse liveMarketResponse = response.getResponse(new TypeReference<LiveMarketResponse>() {
                });
                List<LiveMarketListDetail> data = null;
                if (liveMarketResponse != null) {
                    data = liveMarketResponse.items;
                }
                // Every item gets the same page type and flag, so the adapter and the click
                // lambdas can branch per item without knowing the URL; for example, url
                // LIVE_MARKET_PROPS gives pageType "props" and isBackpackPage false.
                if (data != null) {
                    for (LiveMarketListDetail item : data) {
                        item.pageType = getPageType();
                        item.isBackpackPage = isBackpackPage;
                    }
                }
                return data;
            }

            @Override
            public void onFailed(int code, String message) {
                // The login text is set only when an empty view exists; otherwise, and for every
                // other code, the default failure handling runs.
                if (code == ERROR_CODE_USER_NOT_LOGIN && mRefreshRecyclerView.getEmptyView() != null) {
                    mRefreshRecyclerView.getEmptyView().setTextOnly(R.string.login_to_look);
                } else {
                    super.onFailed(code, message);
                }
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderViewNew emptyPlaceholder) {
                emptyPlaceholder.setTextOnly(R.string.desc_empty_backpack);
            }

            @Override
            public RecyclerView.Adapter getAdapter(List datas) {
                MarketAdapter adapter = new MarketAdapter(getContext(), datas);
                // A tap on the item body previews the effect for "join_scene" and opens the detail
                // dialog for "props", "avatar_frame" and "chat_effect"; other page types do
                // nothing.
                adapter.setMarketItemClickListener(model -> {
                    if (TextUtils.equals(model.getPageType(), "join_scene")) {
                        showEnterEffect(model);
                    } else if (TextUtils.equals(model.getPageType(), "props") ||
                            TextUtils.equals(model.getPageType(), "avatar_frame") ||
                            TextUtils.equals(model.getPageType(), "chat_effect")
                    ) {
                        showGoodsDetailInfo(model);
                    }
                });
                // A tap on a child view acts only when the user is logged in and the fragment has
                // an activity; otherwise the login screen opens with request code 1000.
                adapter.setOnItemChildClickListener((clickedAdapter, view, position) -> {
                    LiveMarketViewModel model = (LiveMarketViewModel) clickedAdapter.getData().get(position);
                    if (AppUtils.getInstance().getUserInfoProvider().isLogin() && getActivity() != null) {
                        // In the backpack, enter effects toggle on isUsing, "noble" props are
                        // equipped through their own request, other props follow their jump
                        // target, and every remaining type goes to enableBackpackGoods.
                        if (model.isBackpackPage()) {
                            if (TextUtils.equals(model.getPageType(), "join_scene")) {
                                if (model.isUsing()) {
                                    takeOffAnim(model.getId());
                                } else {
                                    equipAnim(model.getId());
                                }
                            } else if (TextUtils.equals(model.getPageType(), "props")) {
                                if (TextUtils.equals(model.getType(), "noble")) {
                                    equipNoble(model.getId());
                                } else {
                                    ((InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation()).innerRedirect(model.getJumpType(), model.getJumpParams());
                                }
                            } else {
                                enableBackpackGoods(model);
                            }
                        } else {
                            // In the market, goods state 1 asks for confirmation before buying,
                            // state 2 follows the item's jump target, and any other state is
                            // ignored.
                            if (model.getGoodsState() == 1) {
                                // buy runs only from the positive button; the "market_pay" tag
                                // used below lets buy's success handler hide this dialog.
                                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                                    @Override
                                    public void onPositiveActionClicked(DialogFragment fragment) {
                                        super.onPositiveActionClicked(fragment);
                                        buy(model.getId(), model.getPageType());
                                    }
                                };
                                // The price is turned into a string and placed into the format
                                // resource.
                                builder.title(getActivity().getString(R.string.buy))
                                        .message(String.format(getActivity().getString(R.string.spend_diamond_buying_the_good), model.getPrice() + ""))
                                        .positiveAction(getActivity().getString(R.string.setting_confirm))
                                        .negativeAction(getActivity().getString(R.string.setting_cancel));
                                AppUtils.showDialogFragment(getActivity(), builder, "market_pay");
                            } else if (model.getGoodsState() == 2) {
                                ((InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation()).innerRedirect(model.getJumpType(), model.getJumpParams());
                            }
                        }
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), 1000);
                    }
                });
                return adapter;
            }

        });
        mRefreshRecyclerView.forceRefresh();
    }

    /**
     * 背包内容启用禁用
     */
    final void enableBackpackGoods(LiveMarketViewModel model) {
        // This local url shadows the field. Only "chat_effect" and "avatar_frame" have an
        // endpoint, so any other type returns before a request is sent.
        String url;
        if (TextUtils.equals(model.getPageType(), "chat_effect")) {
            url = UrlConstants.LIVE_BAG_ENABLE_CHAT_EFFECT;
        } else if (TextUtils.equals(model.getPageType(), "avatar_frame")) {
            url = UrlConstants.LIVE_BAG_ENABLE_AVATAR_BOX;
        } else {
            url = "";
        }
        if (TextUtils.isEmpty(url)) return;

        NetRequest.getInstance().post(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", model.getId() + "");
                // The request asks for the opposite of the current state, so one call toggles:
                // isUsing true sends "false".
                paramsMap.put("enable", (!model.isUsing()) + "");
                return paramsMap;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The toast reads the model's state from before the request, which still holds
                // here because the reload replaces the items only later.
                ToastUtil.Short(!model.isUsing() ? R.string.live_bag_use_success : R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
                long balance = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, -1);
                // For avatar frames, the cached user's flag is set from the server's "enable"
                // value rather than from the value that was sent.
                if (UrlConstants.LIVE_BAG_ENABLE_AVATAR_BOX.equals(url)) {
                    boolean enable = response.getSimpleDataBoolean("enable");
                    UserInfoProviderHelper.getUser().isAvatarFrameEnable = enable;
                }
            }
        });
    }

    /**
     * Needs login, otherwise the login screen opens with request code 1000; the dialog is given a
     * callback that reloads the list.
     */
    final void showGoodsDetailInfo(LiveMarketViewModel model) {
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            GoodsDetailInfoDialog goodsDetailInfoDialog = new GoodsDetailInfoDialog(getActivity(), model, () ->
                    mRefreshRecyclerView.forceRefresh());
            goodsDetailInfoDialog.show();
            VdsAgent.showDialog(goodsDetailInfoDialog);
        } else {
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), 1000);
        }
    }

    final void showEnterEffect(LiveMarketViewModel model) {
        String enterAnim = "enter_" + model.getId();
        // The preview needs the resource named "enter_" plus the id, for example id 12 gives
        // "enter_12"; until it is downloaded, a toast is shown and nothing plays.
        if (!GiftResHelper.instance().isGiftResDownloaded(enterAnim)) {
            ToastUtil.Short("进场特效资源下载中，请稍候重试");
            return;
        }

        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        EnterAnim anim = ConfigInfoUtil.instance().getEnterAnimById(model.getId());
        // If there is no current user or no configured animation for the id, nothing is shown. The
        // built message is played only when the parent fragment is a
        // BaseEnterAnimContainerFragment.
        if (user != null && anim != null) {
            LiveUser liveUser = new LiveUser();
            liveUser.avatar = user.headurl;
            liveUser.name = user.name;
            liveUser.level = user.level;
            liveUser.ld2 = model.getId();
            liveUser.b = getString(R.string.app_name);
            LiveEnterMessage enterMessage = new LiveEnterMessage();
            enterMessage.p = 4;
            enterMessage.m = new LiveEnterMessageContent();
            ((LiveEnterMessageContent) enterMessage.m).u = liveUser;
            enterMessage.m.m = anim.w;

            if (getParentFragment() instanceof BaseEnterAnimContainerFragment) {
                BaseEnterAnimContainerFragment enterAnimContainerFragment = (BaseEnterAnimContainerFragment) getParentFragment();
                enterAnimContainerFragment.showEnterAnim(enterMessage);
            }
        }
    }

    /**
     * Posts the goods id and its page type. Success shows the pay-success dialog, stores the
     * returned "coin" balance and hides the "market_pay" confirmation; unlike the other actions,
     * it does not reload the list.
     */
    final void buy(long id, String type) {
        NetRequest.getInstance().post(UrlConstants.LIVE_MARKET_BUY, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", id + "");
                paramsMap.put("type", type);
                return paramsMap;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                MarketPaySuccessDialog marketPaySuccessDialog = new MarketPaySuccessDialog(getActivity());
                marketPaySuccessDialog.show();
                VdsAgent.showDialog(marketPaySuccessDialog);
                long balance = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, -1);

                AppUtils.hideDialogFragment(getActivity(), "market_pay");
            }
        });
    }

    /**
     * Sends the id as a GET request; success shows the "in use" toast and reloads the list.
     */
    final void equipAnim(long id) {
        NetRequest.getInstance().get(UrlConstants.LIVE_BAG_EQUIP, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", id + "");
                return paramsMap;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * Sends the id as a POST; success shows the "stopped" toast and reloads the list.
     */
    final void takeOffAnim(long id) {
        NetRequest.getInstance().post(UrlConstants.LIVE_BAG_TAKE_OFF_ENTER_EFFECT, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", id + "");
                return paramsMap;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * Equips a noble prop through its own GET endpoint, then shows the "in use" toast and reloads
     * the list.
     */
    final void equipNoble(long id) {
        NetRequest.getInstance().get(UrlConstants.LIVE_BAG_EQUIP_NOBLE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", id + "");
                return paramsMap;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * The backpack and market URL of each category map to the same type; a null or unknown url
     * falls back to "avatar_frame".
     */
    final String getPageType() {
        if (TextUtils.equals(UrlConstants.LIVE_BACKPACK_AVATAR_BOX, url) ||
                TextUtils.equals(UrlConstants.LIVE_MARKET_AVATAR_BOX, url)
        ) {
            return "avatar_frame";
        } else if (TextUtils.equals(UrlConstants.LIVE_BACKPACK_CHAT_EFFECT, url) ||
                TextUtils.equals(UrlConstants.LIVE_MARKET_CHAT_EFFECT, url)
        ) {
            return "chat_effect";
        } else if (TextUtils.equals(UrlConstants.LIVE_BACKPACK_ENTER_EFFECT, url) ||
                TextUtils.equals(UrlConstants.LIVE_MARKET_ENTER_EFFECT, url)
        ) {
            return "join_scene";
        } else if (TextUtils.equals(UrlConstants.LIVE_BACKPACK_PROPS, url) ||
                TextUtils.equals(UrlConstants.LIVE_MARKET_PROPS, url)
        ) {
            return "props";
        } else {
            return "avatar_frame";
        }
    }
}
