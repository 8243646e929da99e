/*
 * The beauty panel keeps every chosen adjustment in a static map, so the choices outlive any one
 * fragment instance. setNode stores one adjustment and pushes the full node list, that node's
 * strength and the on/off state to the callback. recoverState replays the whole map, and
 * onDefaultClick empties it. Without a callback, changes are still stored and only reach the
 * engine at the next recoverState. The view itself is an empty FrameLayout.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * The beauty panel: the adjustments chosen, kept across showings, told to the callback.
 */
public class EffectFragment extends Fragment {
    public interface IEffectCallback {
        void updateComposeNodes(String[] nodes);

        void updateComposeNodeIntensity(ComposerNode node);

        void onFilterSelected(File file);

        void onFilterValueChanged(float value);

        void setEffectOn(boolean isOn);

        void onDefaultClick();
    }

    /**
     * Keyed by "node:key" and kept in insertion order. Putting an existing key replaces the value
     * but keeps the entry's first position.
     */
    private static final Map<String, ComposerNode> sSavedNodes = new LinkedHashMap<>();
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;
    private IEffectCallback mCallback;

    /**
     * Returns this so that setup calls can be chained.
     */
    public EffectFragment setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    public void setCallback(IEffectCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public boolean hasCachedState() {
        return !sSavedNodes.isEmpty();
    }

    /**
     * True as soon as one stored adjustment has a value above 0. An empty map, or all values at 0,
     * gives false.
     */
    public boolean hasEffect() {
        for (ComposerNode node : sSavedNodes.values()) {
            if (node.getValue() > 0) return true;
        }
        return false;
    }

    /** Sets an adjustment and tells the callback. */
    public void setNode(ComposerNode node) {
        // Two keys of the same node stay as separate entries. For example, node A with keys x and
        // y gives "A:x" and "A:y".
        sSavedNodes.put(node.getNode() + ":" + node.getKey(), node);
        if (mCallback != null) {
            // The whole distinct node list is sent on every change, not only the node that
            // changed.
            mCallback.updateComposeNodes(nodes());
            mCallback.updateComposeNodeIntensity(node);
            mCallback.setEffectOn(hasEffect());
        }
    }

    /**
     * Gives the distinct node paths in first-seen order: entries A:x, A:y and B:z give [A, B].
     */
    private String[] nodes() {
        java.util.Set<String> set = new java.util.LinkedHashSet<>();
        for (ComposerNode node : sSavedNodes.values()) set.add(node.getNode());
        return set.toArray(new String[0]);
    }

    public void recoverState() {
        // With no callback nothing is replayed, but the stored map is left as it is.
        if (mCallback == null) return;
        mCallback.updateComposeNodes(nodes());
        for (ComposerNode node : sSavedNodes.values()) mCallback.updateComposeNodeIntensity(node);
        mCallback.setEffectOn(hasEffect());
    }

    public void onDefaultClick() {
        // The map is cleared even when no callback is set.
        sSavedNodes.clear();
        if (mCallback != null) mCallback.onDefaultClick();
    }

    public void onClose() {
    }
}
