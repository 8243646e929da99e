/*
 * Shows activity entries from a list of activity models as overlays in flActivities, as either a
 * transparent web view or a clickable image, and opens a full-screen web page when a type 61
 * message arrives. Each showActivity call first clears the earlier untagged overlays. Top-right
 * entries are tracked with their height from before any clamping, so PK mode can push them down by
 * 317dp and clamp them, and resetPkActivityPosition can later restore them. mPkActivityAdjust
 * records whether that shift is in place. Web views are destroyed whenever their overlay is
 * removed, including on detach.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.net.URLSniffer;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.js.ExposeApi;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.QsbkWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.QsbkWebViewClient;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.utils.LiveStatHelper;

public class LiveActivityPresenter extends LivePresenter {

    private static final String TAG = "LiveActivityPresenter";
    public FrameLayout flActivities;
    /**
     * Each top-right overlay paired with its layout height from before any PK clamp, used to
     * restore it.
     */
    private List<Pair<View, Integer>> mTopRightActivity = new ArrayList<>();
    /**
     * True while the top-right overlays are shifted down for PK mode; it guards against adding the
     * shift twice.
     */
    private boolean mPkActivityAdjust = false;
    private int mPkActivityAdjustHeight = WindowUtils.dp2Px(317);
    private int mScreenWidth;
    private int mScreenHeight;

    public LiveActivityPresenter(Activity activity) {
        super(activity);

        mScreenWidth = WindowUtils.getScreenWidth();
        mScreenHeight = WindowUtils.getScreenExactHeight();

        flActivities = findViewById(R.id.fl_activities);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean handled = false;
        switch (message.getMessageType()) {
            case 61:
                handled = true;

                LiveActivityMessage liveActivityMessage = (LiveActivityMessage) message;
                showFullActivity(liveActivityMessage.getWebUrl(), liveActivityMessage.getShowTime());
                break;
        }
        return handled;
    }

    public void showActivity(List<qsbk.app.core.model.Activity> activities) {
        clearActivityWebViews();

        if (activities == null || activities.isEmpty()) {
            return;
        }

        for (final qsbk.app.core.model.Activity activity : activities) {
            if (!activity.isValid()) {
                continue;
            }

            FrameLayout.LayoutParams fparams = activity.getFrameLayoutParams(mScreenWidth, mScreenHeight);
            // Saved before the PK clamp so a later reset can restore the full height.
            int originHeight = fparams.height;
            final boolean topRight = "top-right".equals(activity.position);
            if (topRight && mActivity != null) {
                int activityBottom = fparams.topMargin + fparams.height;
                // The red-envelope position uses the overlay's bottom before any PK shift.
                mActivity.mRedEnvelopesPresenter.asyncUpdateRedEnvelopesLocation(activityBottom);

                // Example: topMargin 100 plus a shift of 950 gives 1050; with a screen height of
                // 1920 and an action bar of 120, maxHeight is 750, so a height of 800 is clamped
                // to 750.
                if (mActivity.isInPkMode()) {
                    mPkActivityAdjust = true;
                    fparams.topMargin += mPkActivityAdjustHeight;
                    int maxHeight = mActivity.mScreenHeight - fparams.topMargin - mActivity.llAction.getHeight();
                    if (fparams.height > maxHeight) {
                        fparams.height = maxHeight;
                    }
                }
            }

            int resView = activity.isWebActivity() ? R.layout.live_activity_webview : R.layout.live_activity_image;
            // Inflated without attaching; web overlays join the container only when the sniffer's
            // callback runs, image overlays right away.
            final View view = LayoutInflater.from(getActivity()).inflate(resView, flActivities, false);
            view.setLayoutParams(fparams);

            final View closeView = view.findViewById(R.id.close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeViewSafely(view);
                }
            });

            if (activity.isWebActivity()) {
                QsbkWebView webView = view.findViewById(R.id.web_view);
                webView.init((WebInterface) getActivity(), NativeJsPluginManager.getInstance().getPluginMap());
                webView.setBackgroundColor(0); // 透明
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.setWebViewClient(new QsbkWebViewClient());
                QsbkWebChromeClient qsbkWebChromeClient = new QsbkWebChromeClient() {

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        // Prompts with this prefix are native calls: the rest of the text goes to
                        // the view's expose API, the prompt is confirmed so the page does not
                        // block, and a click is recorded. Any other prompt gets the default
                        // handling.
                        String prefix = "__native_call=>";
                        if (message.startsWith(prefix)) {
                            String callInfo = message.substring(prefix.length());
                            ExposeApi exposeApi = ((QsbkWebView)view).getExposeApi();
                            if (exposeApi != null) {
                                exposeApi.callByCallInfo(callInfo);
                            }
                            result.confirm();

                            statActivity();
                            return true;
                        }
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }
                };
                webView.setWebChromeClient(qsbkWebChromeClient);
                URLSniffer.sniffer(webView, activity.pic_web_url, new Runnable() {
                    @Override
                    public void run() {
                        addActivityView(view, closeView, topRight, originHeight);
                    }
                });
            } else {
                SimpleDraweeView image = view.findViewById(R.id.image);
                image.setImageURI(activity.pic_url);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When transparent is 0 the link opens in the full-screen web activity,
                        // otherwise in the normal web activity.
                        if (activity.transparent == 0) {
                            FullScreenWebActivity.launch(getActivity(), activity.redirect_url);
                        } else {
                            WebActivity.launch(getActivity(), activity.redirect_url);
                        }
                    }
                });

                addActivityView(view, closeView, topRight, originHeight);
            }
        }
    }

    private void statActivity() {
        if (mActivity == null) {
            StatServiceHelper.d(TAG, "statActivity: mActivity is null, return");
            return;
        }
        User anchor = mActivity.getLiveUser();
        if (anchor == null) {
            StatServiceHelper.d(TAG, "statActivity: anchor is null, return");
            return;
        }
        LiveStatHelper.statActivityClick(mActivity.getRoomId(), anchor);
    }

    private void addActivityView(View view, View closeView, boolean topRight, int originHeight) {
        closeView.setVisibility(View.VISIBLE);
        flActivities.addView(view);

        if (topRight) {
            mTopRightActivity.add(new Pair<>(view, originHeight));

            // A web overlay created during PK mode was shifted at creation; if PK mode has ended
            // before its callback adds it, every tracked overlay is shifted back.
            if (mPkActivityAdjust && mActivity != null && !mActivity.isInPkMode()) {
                resetPkActivityPosition();
            }
        }
    }

    /**
     * Runs once per PK session; each top-right overlay moves down by the shift and is clamped to
     * the space above the action bar, with the same arithmetic as in showActivity.
     */
    public void adjustPkActivityPosition() {
        if (mPkActivityAdjust || mActivity == null) {
            return;
        }

        for (Pair<View, Integer> pair : mTopRightActivity) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
            params.topMargin += mPkActivityAdjustHeight;
            int maxHeight = mActivity.mScreenHeight - params.topMargin - mActivity.llAction.getHeight();
            if (params.height > maxHeight) {
                params.height = maxHeight;
            }

            pair.first.setLayoutParams(params);
        }

        mPkActivityAdjust = true;
    }

    /**
     * Restores each saved height and takes the shift back off the top margin; with nothing tracked
     * it only clears the flag.
     */
    public void resetPkActivityPosition() {
        if (mTopRightActivity.isEmpty()) {
            mPkActivityAdjust = false;
            return;
        }

        for (Pair<View, Integer> pair : mTopRightActivity) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
            params.height = pair.second;
            params.topMargin -= mPkActivityAdjustHeight;

            pair.first.setLayoutParams(params);
        }

        mPkActivityAdjust = false;
    }

    public void setActivityVisibility(int visibility) {
        flActivities.setVisibility(visibility);
    }

    public void clearActivityWebViews() {
        // 倒序遍历, 移除子视图时不会跳过后面的视图
        for (int i = flActivities.getChildCount() - 1; i >= 0; i--) {
            View view = flActivities.getChildAt(i);
            // Only untagged children are removed, so tagged children stay across refreshes.
            if (view.getTag() == null) {
                removeViewSafely(view);
            }
        }

        // Also drops top-right entries whose views survived because they were tagged.
        mTopRightActivity.clear();
    }

    /**
     * The web view is destroyed before the overlay leaves the container; the loop stops right
     * after removing the match, so the list is not iterated after being changed.
     */
    public void removeViewSafely(View view) {
        QsbkWebView webView = view.findViewById(R.id.web_view);
        if (webView != null) {
            webView.onDestroy();
            webView.destroy();
        }

        for (Pair<View, Integer> pair : mTopRightActivity) {
            if (pair.first == view) {
                mTopRightActivity.remove(pair);
                break;
            }
        }

        flActivities.removeView(view);
    }

    public void showFullActivity(String url, long showTime) {
        // The page opens only while the activity is resumed and not finishing; otherwise the
        // message is still reported as handled but is dropped.
        if (isOnResume() && !isFinishing()) {
            FullScreenWebActivity.launch(getActivity(), url, showTime);
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();

        clearActivityWebViews();
    }
}
