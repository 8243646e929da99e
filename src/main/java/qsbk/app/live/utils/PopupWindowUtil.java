/*
 * Keeps a lazily created, process-wide instance that owns at most one PopupWindow at a time.
 * makePopupWindow dismisses and drops any current window, builds a focusable, outside-touchable
 * window around the given view, and returns the singleton so a show call can be chained.
 * showLocationWithAnimation must follow it, because it uses mPopupWindow directly. If dimming is
 * requested, the activity window's alpha is lowered while the popup shows and restored by the
 * dismiss listener, which also forwards to the stored listener.
 */
package qsbk.app.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Process-wide singleton holding at most one popup. Each makePopupWindow dismisses the held window
 * before replacing it.
 */
public class PopupWindowUtil {
    private PopupWindow mPopupWindow;
    private OnDismissListener mListener;

    private PopupWindowUtil(){}
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PopupWindowUtil instance;
    public static PopupWindowUtil getInstance() {
        if (instance == null) {
            synchronized (PopupWindowUtil.class) {
                if (instance == null) {
                    instance = new PopupWindowUtil();
                }
            }
        }

        return instance;
    }

    public PopupWindowUtil makePopupWindow(Context context, int width, int height, View contentView, int bgColor){
        // Any window from an earlier call is dismissed before the field is overwritten, so it is
        // not left on screen without a reference.
        dismiss();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 要为popuWindow设置一个大小
        mPopupWindow = new PopupWindow(context);
        // 设置背景颜色
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(bgColor));
        // 设置popuWindow的宽和高
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        // 设置popuWindow的显示的视图
        mPopupWindow.setContentView(contentView);
        // Focusable and outside-touchable, with the background set just above, let a back press or
        // a tap outside close the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Returns the shared instance so a show call can be chained onto it.
        return instance;
    }

    public PopupWindow showLocationWithAnimation(final Activity activity, View root, int x, int y, int animLayout)
    {
        return showLocationWithAnimation(activity,root,x,y,animLayout,false);
    }
    /**
     * Needs an earlier makePopupWindow, because mPopupWindow is used here without a null check. x
     * and y are offsets from the anchor view's bottom-left corner.
     */
    public PopupWindow showLocationWithAnimation(final Activity activity, View root, int x, int y, int animLayout, final boolean needSetDim)
    {
        mPopupWindow.setAnimationStyle(animLayout);
        if (needSetDim){
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the whole activity window to 80% while the popup shows. The dismiss listener
            // sets it back to 1.
            lp.alpha = 0.8f;
            window.setAttributes(lp);
        }
        mPopupWindow.showAsDropDown(root, x, y);
        // Passes the same anchor and offsets to VdsAgent.showAsDropDown after the real show.
        VdsAgent.showAsDropDown(mPopupWindow, root, x, y);

        // The listener is attached after showing. It runs on every dismissal, including one made
        // through dismiss() below.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (needSetDim) {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
                if (mListener != null) {
                    mListener.dismiss();
                }
            }
        });
        return mPopupWindow;
    }

    public void setOnDismissListener(OnDismissListener listener){
        mListener = listener;
    }

    public void dismiss(){

        // Any throwable from dismissing is printed and swallowed, so the field is still cleared
        // below.
        if(isShowing()) {
            try {
                mPopupWindow.dismiss();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so isShowing returns false until the next
        // makePopupWindow.
        mPopupWindow = null;
    }

    public boolean isShowing(){
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private interface OnDismissListener{
        void dismiss();
    }
}
