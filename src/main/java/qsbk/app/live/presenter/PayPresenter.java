package qsbk.app.live.presenter;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;

/**
 * Paying in a live screen: whether the balance covers a price, the "not enough" dialog and the
 * recharge screen (answering with request code REQUEST_PAY).
 */
public class PayPresenter extends BasePresenter {
    public static final int REQUEST_PAY = 30001;

    public PayPresenter(Activity activity) {
        super(activity);
    }

    public boolean isInsufficientBalance(long price) {
        return AppUtils.getInstance().getUserInfoProvider().getBalance() < price;
    }

    /**
     * The dialog: its positive button runs onPositive, or opens the recharge screen when that is
     * null; the negative one runs onCancel.
     */
    public void showToPayDialog(int titleRes, int positiveRes, final View.OnClickListener onPositive,
                                final View.OnClickListener onCancel, final String from) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if (onPositive != null) {
                    onPositive.onClick(null);
                } else {
                    toPayActivity(from);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                if (onCancel != null) {
                    onCancel.onClick(null);
                }
            }
        };
        builder.setCancelable(false).title(getString(titleRes)).positiveAction(getString(positiveRes)).negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(getActivity(), builder, "pay_dialog");
    }

    public void toPayActivity(String from) {
        ARouter.getInstance().build("/pay/recharge").withString("from", from).navigation(getActivity(), REQUEST_PAY);
    }
}
