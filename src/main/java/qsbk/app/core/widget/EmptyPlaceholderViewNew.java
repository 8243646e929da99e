package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NetworkUtils;

/**
 * What a list shows in place of its items: an empty notice with an action, a load error with retry
 * and a link to the network help, or a plain text.
 */
public class EmptyPlaceholderViewNew extends LinearLayout {

    public interface OnEmptyClickListener {
        void onEmptyClick(View v);

        void onSolutionClick(View v);
    }

    private static final int REQUEST_LOGIN = 1000;

    private final View mProgress;
    private final ImageView mImage;
    private final TextView mText;
    private final TextView mTip;
    private final TextView mAction;
    private final TextView mSolution;

    public EmptyPlaceholderViewNew(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.empty_placeholder_view, this);
        mProgress = findViewById(R.id.empty_progress);
        mImage = findViewById(R.id.empty_image);
        mText = findViewById(R.id.empty_text);
        mTip = findViewById(R.id.empty_tip);
        mAction = findViewById(R.id.empty_action);
        mSolution = findViewById(R.id.empty_solution);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The empty notice: an image, a text, an optional tip and an action that calls the listener.
     * A zero resource leaves that part out.
     */
    public void setEmptyContent(boolean showProgress, int imageRes, String text, int tipRes, int actionRes, final OnEmptyClickListener listener) {
        mProgress.setVisibility(showProgress ? VISIBLE : GONE);
        setImage(imageRes);
        mText.setText(text);
        mText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mTip.setVisibility(tipRes != 0 ? VISIBLE : GONE);
        if (tipRes != 0) {
            mTip.setText(tipRes);
        }
        mAction.setVisibility(actionRes != 0 ? VISIBLE : GONE);
        if (actionRes != 0) {
            mAction.setText(actionRes);
        }
        mAction.setOnClickListener(listener == null ? null : listener::onEmptyClick);
        mSolution.setVisibility(GONE);
    }

    public void setTextOnly(int textRes) {
        setEmptyContent(false, 0, getContext().getString(textRes), 0, 0, null);
    }

    public void showError(Activity activity, int code, OnEmptyClickListener listener) {
        showError(activity, code, null, listener);
    }

    /**
     * The load error: the server's message (or the network notice), retry and the help link.
     */
    public void showError(Activity activity, int code, String message, final OnEmptyClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        setEmptyContent(false, R.drawable.empty_network_error,
                TextUtils.isEmpty(message) ? activity.getString(R.string.empty_network_error) : message,
                0, R.string.empty_retry, listener);
        mSolution.setVisibility(VISIBLE);
        mSolution.setOnClickListener(listener == null ? null : listener::onSolutionClick);
        show();
    }

    /**
     * For a guest: the text with a login button. Returns whether it is shown.
     */
    public boolean showIfUserNotLogin(String text, final Activity activity) {
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        setEmptyContent(false, R.drawable.empty_about_content, text, 0, R.string.empty_login, null);
        mAction.setOnClickListener(v -> AppUtils.getInstance().getUserInfoProvider().toLogin(activity, REQUEST_LOGIN));
        show();
        return true;
    }

    /**
     * Without a connection: the network error with retry and help. Returns whether it is shown.
     */
    public boolean showIfNetworkNotWell(Activity activity, OnEmptyClickListener listener) {
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            return false;
        }
        showError(activity, 0, listener);
        return true;
    }

    private void setImage(int imageRes) {
        mImage.setVisibility(imageRes != 0 ? VISIBLE : GONE);
        if (imageRes != 0) {
            mImage.setImageResource(imageRes);
        }
    }
}
