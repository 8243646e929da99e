package qsbk.app.common.widget.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.business.media.video.QBPlayerView;

/**
 * One full-screen item of the immersive feed. The host creates it once with performCreate, binds an
 * item with performUpdate, and tells it when it shows on screen and when it leaves the window.
 */
public abstract class VideoImmersionBaseCell {
    private View mCellView;
    private Object mItem;
    private int mPosition;

    public abstract int getLayoutId();

    public abstract void lightOff();

    public abstract void lightOn();

    public abstract void onUpdate();

    public abstract QBPlayerView getPlayWidget();

    public abstract void setSystemInsetTop(int systemInsetTop);

    public View performCreate(ViewGroup parent) {
        mCellView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        onCreate();
        return mCellView;
    }

    public void performUpdate(int position, Object item) {
        mPosition = position;
        mItem = item;
        onUpdate();
    }

    public void onCreate() {
    }

    public void onShowOnScreen(View view) {
    }

    public void onDetachToWindow() {
    }

    public View findViewById(int id) {
        return mCellView.findViewById(id);
    }

    public Context getContext() {
        return mCellView.getContext();
    }

    public Object getItem() {
        return mItem;
    }

    public View getCellView() {
        return mCellView;
    }

    public int getPosition() {
        return mPosition;
    }
}
