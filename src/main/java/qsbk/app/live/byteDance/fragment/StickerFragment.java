/*
 * A sticker panel that holds its sticker type and the path of the chosen sticker. The path can be
 * recorded quietly with setSelectItem, or re-applied with recoverState, which also hands the
 * callback a File, or null for none. The view is an empty FrameLayout.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.File;

import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * A panel of stickers of one type (256 sticker, 512 animoji, 768 AR scan); the chosen one is told
 * to the callback.
 */
public class StickerFragment extends Fragment {
    public interface IStickerCallback {
        /**
         * Receives null when no sticker is chosen.
         */
        void onStickerSelected(File file);
    }

    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;
    private IStickerCallback mCallback;
    private int mType;
    private String mSelected;

    /**
     * Returns this so that setup calls can be chained.
     */
    public StickerFragment setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    /**
     * Returns this so the type can be set in the same chain.
     */
    public StickerFragment setType(int type) {
        mType = type;
        return this;
    }

    public int getType() {
        return mType;
    }

    public void setCallback(IStickerCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setSelectItem(String path) {
        // Records the choice only; unlike recoverState, the callback is not told.
        mSelected = path;
    }

    public String getSelectItem() {
        return mSelected;
    }

    /** Chooses the sticker at path again (none for an empty path) and tells the callback. */
    public void recoverState(String path) {
        // Stored before the callback check, so the choice is kept even when no callback is set.
        mSelected = path;
        if (mCallback != null) {
            // An empty or null path becomes a null File, which clears the sticker.
            mCallback.onStickerSelected(TextUtils.isEmpty(path) ? null : new File(path));
        }
    }

    public void onClose() {
    }
}
