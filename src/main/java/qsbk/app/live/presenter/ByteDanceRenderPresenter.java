/*
 * Drives the camera beauty panels: face effect, sticker, animoji and AR scan, each a fragment
 * shown one at a time in the board_container view. generateFragment builds each panel on first use
 * and caches it in a field with its callback. showFeature hides the visible panel and adds or
 * shows the requested one; closeFeature hides it and collapses the container. A non-null pick in
 * one panel closes the panels it conflicts with through onFragmentWorking. The sticker path is
 * persisted under the "live_sticker" preference and drives the selected state of two sticker
 * buttons. init does nothing unless the beauty license file exists.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.ResourceHelper;
import qsbk.app.live.byteDance.fragment.EffectFragment;
import qsbk.app.live.byteDance.fragment.StickerFragment;
import qsbk.app.live.byteDance.fragment.TabStickerFragment;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.ui.ovo.OneVsOneUserActivity;
import qsbk.app.ye.videotools.camera.CameraRender;

//抖音渲染的界面交互
public class ByteDanceRenderPresenter extends LivePresenter {
    private static final String TAG = ByteDanceRenderPresenter.class.getSimpleName();

    /**
     * These strings are both the fragment-manager tags used in showFeature and the keys of the
     * switch in generateFragment.
     */
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_EFFECT = "effect";
    public static final String TAG_ANIMOJI = "animoji";
    public static final String TAG_ARSCAN = "arscan";

    private FrameLayout mFeatureContainer;

    protected EffectFragment mEffectFragment;

    private StickerFragment mStickerFragment;
    private StickerFragment mAnimojiFragment;
    private StickerFragment mARScanFragment;

    /**
     * For a saved path, null and "" both mean nothing is selected. Only the sticker path is
     * written to preferences.
     */
    private String mSavedStickerPath;
    private String mSavedAnimojiPath;
    private String mSavedArscanPath;

    private CameraRender mRender;
    /**
     * Always reports a module as available. It is given to the effect, sticker and AR-scan
     * fragments, but not to the animoji fragment.
     */
    private ICheckAvailableCallback mCheckAvailableCallback = new ICheckAvailableCallback() {
        @Override
        public boolean checkAvailable(int module) {
            return true;
        }
    };

    public ByteDanceRenderPresenter(Activity activity) {
        super(activity);
        // Looked up once at construction. isShowing and onNavigationBarStatusChanged allow null
        // here, but showFeature and closeFeature use it directly.
        mFeatureContainer = findViewById(R.id.board_container);
    }

    public void bindRender(CameraRender render) {
        mRender = render;
    }

    public void init() {
        final FragmentActivity activity = getActivity();
        // Without the license file, no panel is created and no button state is set. The dialog is
        // skipped only when the host is OneVsOneUserActivity.
        if (!FileUtils.isFileExist(ResourceHelper.getLicensePath(activity))) {
            if (!(activity instanceof OneVsOneUserActivity)) {
                AppUtils.showDialogFragment(
                        activity,
                        new SimpleDialog.Builder(R.style.SimpleDialog)
                                .title("美颜功能暂时无法使用")
                                .message("请联系客服微信 example_service 进行开通")
                                .positiveAction(activity.getString(R.string.i_got_it))
                );
            }
            return;
        }

        // Runs the setup on the UI thread. If init is already on that thread,
        // Activity.runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This creates and caches the effect fragment without adding it to the fragment
                // manager. It then either restores the cached state or applies the default.
                EffectFragment fragment = (EffectFragment) generateFragment(TAG_EFFECT);
                if (fragment != null) {
                    if (fragment.hasCachedState()) {
                        fragment.recoverState();
                    } else {
                        fragment.onDefaultClick();
                    }
                }

                // Both beauty buttons mirror whether an effect is active. ll_beauty is touched
                // only when ll_start_beauty exists in the layout.
                View screenEffectView = findViewById(R.id.ll_start_beauty);
                if (screenEffectView != null) {
                    screenEffectView.setSelected(fragment != null && fragment.hasEffect());
                    findViewById(R.id.ll_beauty).setSelected(fragment != null && fragment.hasEffect());
                }

                // The "" default means no sticker, so both sticker buttons end up unselected.
                mSavedStickerPath = PreferenceUtils.instance().getString("live_sticker", "");
                setStickerSelected();
            }
        });
    }

    /**
     * A button is selected only for a non-empty path. null and "" both give unselected.
     */
    private void setStickerSelected() {
        if (mParentActivity == null) {
            return;
        }

        View screenStickerView = findViewById(R.id.ll_start_sticker);
        if (screenStickerView != null) {
            boolean isSelected = !TextUtils.isEmpty(mSavedStickerPath);
            screenStickerView.setSelected(isSelected);
            findViewById(R.id.ll_pic).setSelected(isSelected);
        }
    }

    /**
     * Arguments read by EffectFragment: the "body" flag and EffectType.CAMERA.
     */
    private EffectFragment generateEffectFragment() {
        EffectFragment effectFragment = new EffectFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("body", true);
        bundle.putSerializable("effect_type", EffectType.CAMERA);

        effectFragment.setArguments(bundle);
        return effectFragment;
    }

    /**
     * Each tag builds its fragment at most once per presenter and returns the cached instance
     * afterwards. An unknown tag returns null. Each callback writes presenter fields, so state is
     * shared across all panels.
     */
    private Fragment generateFragment(final String tag) {
        switch (tag) {
            case TAG_EFFECT:
                if (mEffectFragment != null) {
                    return mEffectFragment;
                }

                EffectFragment effectFragment = generateEffectFragment();
                effectFragment.setCheckAvailableCallback(mCheckAvailableCallback);
                effectFragment.setCallback(new EffectFragment.IEffectCallback() {
                    @Override
                    public void updateComposeNodes(String[] nodes) {
                        for (String node : nodes) {
                            LogUtils.d(TAG, "generateFragment updateComposeNodes " + node);
                        }

                        // Each node name gets the same compose-directory prefix. For example,
                        // three nodes give three paths, each path being the prefix followed by
                        // that node's name.
                        String[] paths = new String[nodes.length];
                        String path = ResourceHelper.getComposePath(getActivity());
                        LogUtils.d(TAG, "generateFragment EFFECT_SET_NODES ");
                        for (int i = 0; i < nodes.length; i++) {
                            paths[i] = path + nodes[i];
                            LogUtils.d(TAG, "generateFragment EFFECT_SET_NODES path:" + paths[i]);
                        }
                    }

                    @Override
                    public void updateComposeNodeIntensity(ComposerNode node) {
                        LogUtils.d(TAG, "generateFragment updateComposeNodeIntensity " + node.getNode());

                        String path = ResourceHelper.getComposePath(getActivity());
                        path += node.getNode();

                        LogUtils.d(TAG, "generateFragment EFFECT_SET_BEAUTY_PARAM " + path + " " + node.getKey() + " " + node.getValue());
                    }

                    @Override
                    public void onFilterSelected(File resourcePath) {
                        LogUtils.w(TAG, "generateFragment onFilterSelected path " + resourcePath);
                    }

                    @Override
                    public void onFilterValueChanged(float value) {
                        LogUtils.d(TAG, "generateFragment onFilterValueChanged EFFECT_SET_FILTER_IDENSITY " + value);
                    }

                    @Override
                    public void setEffectOn(boolean on) {
                        LogUtils.d(TAG, "generateFragment setEffectOn " + on);
                    }

                    @Override
                    public void onDefaultClick() {
                        // Refers to the local effectFragment because mEffectFragment is only
                        // assigned once setup is done.
                        onFragmentWorking(effectFragment);
                    }
                });
                mEffectFragment = effectFragment;
                return effectFragment;

            case TAG_STICKER:
                if (mStickerFragment != null) {
                    return mStickerFragment;
                }

                // The sticker, animoji and AR-scan panels are all StickerFragments that differ by
                // the value passed to setType. Only the sticker panel is a TabStickerFragment.
                StickerFragment stickerFragment = new TabStickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(256);
                stickerFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(final File path) {
                        // While a PK punishment is running without a punish result, the pick is
                        // refused: it is not saved, closes no other panel and the buttons are not
                        // refreshed.
                        if (mActivity != null && mActivity.mPkPresenter != null && mActivity.mPkPresenter.pkInPunish() && !mActivity.mPkPresenter.getPkPunishResult()) {
                            // 惩罚时图片无权限
                            ToastUtil.Short(R.string.live_pk_punish_pic_disable);
                            return;
                        }
                        // A null pick is stored as "" and persisted.
                        mSavedStickerPath = path == null ? "" : path.getAbsolutePath();
                        PreferenceUtils.instance().putString("live_sticker", mSavedStickerPath);

                        // Only an actual pick closes conflicting panels. Clearing the sticker just
                        // saves "" and refreshes the buttons.
                        if (path != null) {
                            onFragmentWorking(mStickerFragment);
                        }

                        setStickerSelected();
                    }
                });
                mStickerFragment = stickerFragment;
                return stickerFragment;

            case TAG_ANIMOJI:
                if (mAnimojiFragment != null) {
                    return mAnimojiFragment;
                }

                StickerFragment animojiFragment = new StickerFragment().setType(512);
                animojiFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(File path) {
                        // Unlike the sticker, a cleared animoji is stored as null rather than "",
                        // and it is not persisted.
                        mSavedAnimojiPath = path == null ? null : path.getAbsolutePath();
                        if (path != null) {
                            onFragmentWorking(mAnimojiFragment);
                        }

                        // Clearing the animoji restores the sticker, AR-scan and effect states. It
                        // undoes the onClose calls made when the animoji was picked.
                        if (path == null) {
                            if (mStickerFragment != null && !TextUtils.isEmpty(mSavedStickerPath)) {
                                mStickerFragment.recoverState(mSavedStickerPath);
                            }
                            if (!TextUtils.isEmpty(mSavedArscanPath)) {
                                // mARScanFragment cannot be null here, because mSavedArscanPath is
                                // set only by that fragment's own callback.
                                mARScanFragment.recoverState(mSavedArscanPath);
                            }
                            if (mEffectFragment != null) {
                                mEffectFragment.recoverState();
                            }
                        }
                    }
                });
                mAnimojiFragment = animojiFragment;
                return animojiFragment;

            case TAG_ARSCAN:
                if (mARScanFragment != null) {
                    return mARScanFragment;
                }

                StickerFragment arScanFragment = new StickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(768);
                arScanFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(File path) {
                        mSavedArscanPath = path == null ? null : path.getAbsolutePath();
                        if (path != null) {
                            onFragmentWorking(mARScanFragment);
                        }
                    }
                });
                mARScanFragment = arScanFragment;
                return arScanFragment;
        }

        return null;
    }

    public boolean isShowing() {
        // True only when the container exists and is visible and one panel is not hidden.
        return mFeatureContainer != null && mFeatureContainer.getVisibility() == View.VISIBLE && getShowingFeatureFragment() != null;
    }

    public Fragment getShowingFeatureFragment() {
        // Panels are checked in a fixed order: effect, sticker, animoji, then AR scan. The first
        // one not hidden wins.
        if (mEffectFragment != null && !mEffectFragment.isHidden()) {
            return mEffectFragment;
        }

        if (mStickerFragment != null && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        }

        if (mAnimojiFragment != null && !mAnimojiFragment.isHidden()) {
            return mAnimojiFragment;
        }

        if (mARScanFragment != null && !mARScanFragment.isHidden()) {
            return mARScanFragment;
        }

        return null;
    }

    public void showFeature(String fragmentTag) {
        mFeatureContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mFeatureContainer, View.VISIBLE);

        // The navigation bar stays opaque while a panel is open. closeFeature makes it transparent
        // again.
        WindowUtils.setNonTransparentNavigationBar(getActivity());

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The current panel is hidden in the same transaction that shows the target, so the switch
        // happens in one step.
        Fragment showFragment = getShowingFeatureFragment();
        if (showFragment != null) {
            ft.hide(showFragment);
        }

        // A fragment already in the manager under this tag is only shown. Otherwise the cached or
        // newly built instance is added under the tag and shown.
        Fragment target = fm.findFragmentByTag(fragmentTag);

        if (target == null) {
            target = generateFragment(fragmentTag);

            if (target != null) {
                FragmentTransaction addTransaction = ft.add(R.id.board_container, target, fragmentTag);
                VdsAgent.onFragmentTransactionAdd(ft, R.id.board_container, target, fragmentTag, addTransaction);
                VdsAgent.onFragmentShow(addTransaction, target, addTransaction.show(target));
            }
        } else {
            VdsAgent.onFragmentShow(ft, target, ft.show(target));
        }

        // commitNow applies the changes before returning, so the panel is in place when this
        // method ends.
        ft.commitNow();

        // After one second, the saved sticker is highlighted in the panel. This only happens when
        // the host is a BaseActivity, since postDelayed needs one.
        if (TextUtils.equals(fragmentTag, TAG_STICKER) && !TextUtils.isEmpty(mSavedStickerPath)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStickerFragment != null) {
                        mStickerFragment.setSelectItem(mSavedStickerPath);
                    }
                }
            }, 1000);
        }
    }

    /**
     * The container is collapsed and the navigation bar reset even when no panel was visible. The
     * return value says whether a panel was hidden.
     */
    public boolean closeFeature() {
        Fragment fragment = getShowingFeatureFragment();
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(fragment);
            ft.commitNow();
        }

        mFeatureContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFeatureContainer, View.GONE);

        WindowUtils.setTransparentNavigationBar(getActivity());

        return fragment != null;
    }

    public void deInit() {

    }

    /**
     * The conflict rules are as follows. An effect closes the sticker, animoji and AR-scan panels.
     * A sticker closes AR scan. An animoji closes the effect, sticker and AR scan. AR scan closes
     * the sticker. Only the effect branch also resets the saved paths.
     */
    private void onFragmentWorking(Fragment fragment) {
        if (fragment == mEffectFragment) {
            if (mStickerFragment != null) {
                // A non-null path includes "". For example, after a sticker is cleared (path ""),
                // a default effect still calls onClose and sets the path to null.
                if (mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            } else {
                // Without a sticker fragment there is nothing to close, so only the saved path and
                // the buttons are reset.
                if (mSavedStickerPath != null) {
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            }

            if (mAnimojiFragment != null && mSavedAnimojiPath != null) {
                mAnimojiFragment.onClose();
                mSavedAnimojiPath = null;
            }

            if (mARScanFragment != null && mSavedArscanPath != null) {
                mARScanFragment.onClose();
                mSavedArscanPath = null;
            }
        } else if (fragment == mStickerFragment) {
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mAnimojiFragment) {
            if (mEffectFragment != null) {
                mEffectFragment.onClose();
            }

            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }

            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mARScanFragment) {
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
        }

    }

    public void resetSticker() {

    }

    public void recoverSticker() {

    }

    public interface ICheckAvailableCallback {
        boolean checkAvailable(int module);
    }

    public void onNavigationBarStatusChanged(int height) {
        // The bottom margin is set to the navigation-bar height so the panel sits above the bar.
        // The params are changed in place, so the new margin takes effect at the container's next
        // layout pass.
        if (mFeatureContainer != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFeatureContainer.getLayoutParams();
            lp.bottomMargin = height;
        }
    }

    @SuppressWarnings("unused")
    public enum EffectType {
        /**
         * CAMERA is the value passed in the effect fragment's arguments.
         */
        CAMERA,
        VIDEO
    }

    @SuppressWarnings("unused")
    public interface OnCloseListener {
        void onClose();
    }
}
