/*
 * Abstract fragment base that inflates a layout chosen by the subclass, then calls initView and
 * initData once the host activity is created. In onAttach it keeps the host only when that host is
 * a BaseActivity, and onDetach clears it. Posting, removing delayed tasks and the saving dialog
 * are all passed on to that host, so they do nothing when there is no BaseActivity host. Resume,
 * visibility-hint and hidden-state changes all lead to forceRefreshIfNeed, an empty hook that
 * subclasses can override.
 */
package qsbk.app.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.R;
import qsbk.app.core.utils.LogUtils;

/**
 * 基类: Fragment
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set only between onAttach and onDetach, and only when the host is a BaseActivity; null at
     * all other times.
     */
    private BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout params of the XML root are not resolved
        // against the container.
        return inflater.inflate(getLayoutId(), null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view lookups in initView find the inflated layout; initView
        // comes first so that initData can use the views.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 布局文件id
     */
    protected abstract int getLayoutId();

    protected <T extends View> T $(int resid){
        return findViewById(resid);
    }

    public <T extends View> T findViewById(int id) {
        View view = getView();
        // Returns null before onCreateView and after the view is destroyed.
        return view == null ? null : view.findViewById(id);
    }


    @Override
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, "setUserVisibleHint: isVisibleToUser = " + isVisibleToUser);
        forceRefreshIfNeed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    /**
     * Can fire several times for one visibility change, and setUserVisibleHint may call it before
     * any view exists.
     */
    public void forceRefreshIfNeed() {
    }

    /**
     * to check if this fragment is visible to user or not.
     */
    public boolean isVisibleToUser() {
        final Fragment parentFragment = getParentFragment();
        // Checks only the direct parent's hint, not ancestors further up.
        return isVisible() && getUserVisibleHint() && (parentFragment == null ||
                (parentFragment.getUserVisibleHint()));
    }

    protected void setTitle(String title) {
        // Does nothing if the layout has no tv_title view.
        TextView textView = findViewById(R.id.tv_title);
        if (textView != null)
            textView.setText(title);
    }

    protected void post(Runnable run) {
        // Passes a zero delay to the host, or drops the runnable when there is no BaseActivity
        // host.
        postDelayed(run, 0);
    }

    protected void postDelayed(Runnable run, long delayMillis) {
        if (mActivity != null) {
            mActivity.postDelayed(run, delayMillis);
        }
    }

    protected void removeDelayed(Runnable run) {
        if (mActivity != null) {
            mActivity.removeDelayed(run);
        }
    }

    public void showSavingDialog(@StringRes int stringId) {
        if (mActivity != null) {
            mActivity.showSavingDialog(stringId);
        }
    }

    public void showSavingDialog(String message) {
        if (mActivity != null) {
            mActivity.showSavingDialog(message);
        }
    }

    public void hideSavingDialog() {
        if (mActivity != null) {
            mActivity.hideSavingDialog();
        }
    }
}
