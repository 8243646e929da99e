/*
 * Base for presenters that act on one host activity. The host is kept as a FragmentActivity and,
 * when it is a BaseActivity, also under that type. View lookups, strings and finishing go through
 * the FragmentActivity. Delayed runnables and the resume check need the BaseActivity and silently
 * do nothing, or report false, for any other host.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.ui.base.BaseActivity;

public abstract class BasePresenter implements Presenter {
    protected FragmentActivity mParentActivity;
    protected BaseActivity mBaseActivity;

    public BasePresenter(Activity activity) {
        attachActivity(activity);
    }

    @Override
    public void attachActivity(Activity activity) {
        // This is an unchecked cast, so a host that is not a FragmentActivity throws
        // ClassCastException here, already at construction.
        this.mParentActivity = (FragmentActivity) activity;
        // For a host that is not a BaseActivity, mBaseActivity keeps its old value, which is null
        // on first attach.
        if (activity instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void detachActivity() {

    }

    /**
     * The view type is inferred from the assignment target, so a wrong target type fails with
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mParentActivity.findViewById(id);
    }

    @SuppressWarnings("unused")
    protected <T extends View> T $(int resId) {
        return findViewById(resId);
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (mBaseActivity != null) {
            mBaseActivity.postDelayed(runnable, delay);
        }
    }

    public void removeDelayed(Runnable r) {
        if (mBaseActivity != null) {
            mBaseActivity.removeDelayed(r);
        }
    }

    public String getString(int resId) {
        return mParentActivity.getString(resId);
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public boolean isOnResume() {
        // Reads the BaseActivity's isOnResume field, and is false when the host is not a
        // BaseActivity.
        return (mBaseActivity != null) && mBaseActivity.isOnResume;
    }

    public void finish(){
        mParentActivity.finish();
    }

    public boolean isFinishing(){
        return mParentActivity.isFinishing();
    }
}
