/*
 * Shows a centered, half-dimmed dialog that describes one goods item from a LiveMarketViewModel
 * and lets the user act on it. initView looks up the views, and initData then fills them. The
 * goods state picks the button label and decides whether the price or the description is shown. A
 * button tap closes the dialog and then does one of four things: posts a purchase, asks to equip a
 * noble item, hands off to the in-app redirect service, or shows a toast. A successful equip is
 * reported back through EnableGoodsListener.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketViewModel;

public class GoodsDetailInfoDialog extends BaseDialog {

    private TextView tvName;
    private TextView tvPrice;
    private TextView tvPriceDesc;
    private TextView tvBuy;
    private SimpleDraweeView ivCover;

    private View infoContainer;
    /**
     * Read in initData and again when the button is tapped; when it is null, initData leaves every
     * view as inflated and sets no click handler.
     */
    private LiveMarketViewModel mViewModel;
    /**
     * May be null; it is called only after an equip request succeeds.
     */
    private EnableGoodsListener mListener;

    public GoodsDetailInfoDialog(Context context, LiveMarketViewModel viewModel, EnableGoodsListener listener) {
        super(context);
        mViewModel = viewModel;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_goods_detail_info;
    }

    @Override
    protected void initView() {
        tvName = findViewById(R.id.tv_name);
        tvPrice = findViewById(R.id.tv_price);
        tvPriceDesc = findViewById(R.id.tv_price_desc);
        tvBuy = findViewById(R.id.tv_buy);
        ivCover = findViewById(R.id.iv_cover);
        infoContainer = findViewById(R.id.info_container);
    }

    @Override
    protected void initData() {
        if (mViewModel != null) {
            tvName.setText(mViewModel.getName());
            // A blank popup display URL hides the cover rather than loading an image into it.
            if (TextUtils.isEmpty(mViewModel.getPopupDisplayUrl())) {
                ivCover.setVisibility(View.GONE);
            } else {
                ivCover.setVisibility(View.VISIBLE);
                AppUtils.getInstance().getImageProvider().loadWebpImage(ivCover, mViewModel.getPopupValidUrl());
            }
            tvPrice.setText(String.valueOf(mViewModel.getPrice()));
            tvPriceDesc.setText(mViewModel.getPopupDesc());
            // State 1 gives the buy label and 11 gives the use label; any other state, such as 2,
            // falls to the detail label.
            tvBuy.setText(mViewModel.getGoodsState() == 1 ? getContext().getString(R.string.buy) :
                    mViewModel.getGoodsState() == 11 ? getContext().getString(R.string.action_use) : getContext().getString(R.string.detail_info));
            // Price and description are mutually exclusive: the price shows only for state 1, and
            // the description shows for every other state.
            int priceVisibility = mViewModel.getGoodsState() == 1 ? View.VISIBLE : View.GONE;
            tvPrice.setVisibility(priceVisibility);
            // Each VdsAgent call reports the visibility just applied to the GrowingIO tracking
            // SDK.
            VdsAgent.onSetViewVisibility(tvPrice, priceVisibility);
            int priceDescVisibility = (mViewModel.getGoodsState() == 1) ? View.GONE : View.VISIBLE;
            tvPriceDesc.setVisibility(priceDescVisibility);
            VdsAgent.onSetViewVisibility(tvPriceDesc, priceDescVisibility);
            // For state 1 the info block always shows; for any other state it shows only when
            // there is a description, so state 2 with an empty description hides it.
            int infoVisibility = (mViewModel.getGoodsState() == 1 || !TextUtils.isEmpty(mViewModel.getPopupDesc())) ? View.VISIBLE : View.GONE;
            infoContainer.setVisibility(infoVisibility);
            VdsAgent.onSetViewVisibility(infoContainer, infoVisibility);

            tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Dismissing before the branch closes the dialog whichever action follows,
                    // including the toast-only case.
                    dismiss();
                    // Checks run in order. Jump type 16 buys whatever the state. Otherwise a
                    // state-11 item of type "noble" is equipped. Otherwise any positive jump type
                    // is redirected. Zero or below reaches the toast.
                    if (mViewModel.getJumpType() == 16) {
                        buy(mViewModel.getId(), mViewModel.getPageType());
                    } else if (mViewModel.getGoodsState() == 11 && TextUtils.equals(mViewModel.getType(), "noble")) {
                        equipNoble(mViewModel.getId());
                    } else if (mViewModel.getJumpType() > 0) {
                        InnerRedirectService innerRedirectService = (InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation();
                        innerRedirectService.innerRedirect(mViewModel.getJumpType(), mViewModel.getJumpParams());
                    } else {
                        ToastUtil.Short(R.string.bag_expect);
                    }
                }
            });
        }
    }

    /**
     * Posts the item id and the page type as "type" to the market buy URL. On success it shows a
     * toast and stores the returned "coin" value as the user's new balance.
     */
    private void buy(long id, String type) {
        NetRequest.getInstance().post(UrlConstants.LIVE_MARKET_BUY, new Callback() {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", id + "");
                params.put("type", type);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.market_pay_success);
                long balance = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, -1L);
            }
        });
    }

    /**
     * Sends the item id as a GET parameter to the equip-noble URL; on success it shows a long
     * toast and then notifies the listener, if there is one.
     */
    private void equipNoble(long id) {
        NetRequest.getInstance().get(UrlConstants.LIVE_BAG_EQUIP_NOBLE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Long(R.string.live_bag_use_success);
                if (mListener != null) mListener.onEnableSuccess();
            }
        });
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Implemented by whoever opens the dialog, so it can react once an equip request succeeds.
     */
    public interface EnableGoodsListener {
        void onEnableSuccess();
    }
}
