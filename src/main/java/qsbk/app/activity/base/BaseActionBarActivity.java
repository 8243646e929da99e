package qsbk.app.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.R;
import qsbk.app.core.net.UrlConstants;

/**
 * Base of the app's screens: an action bar (back, {@link #getCustomTitle()}, an optional right text and a bottom
 * line) over the layout of {@link #getContentViewId()}; {@link #init(Bundle)} runs once both are in place.
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

    /**
     * The action bar's bottom line.
     */
    protected View viewLine;

    protected abstract int getContentViewId();

    protected abstract void init(Bundle savedInstanceState);

    protected CharSequence getCustomTitle() {
        return getTitle();
    }

    protected boolean needNewActionBar() {
        return false;
    }

    protected boolean useTheNewActionBar() {
        return needNewActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_action_bar);
        getLayoutInflater().inflate(getContentViewId(), (ViewGroup) findViewById(R.id.base_content));
        viewLine = findViewById(R.id.viewLine);
        findViewById(R.id.base_action_bar).setVisibility(useTheNewActionBar() ? View.VISIBLE : View.GONE);
        findViewById(R.id.base_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.base_title)).setText(getCustomTitle());
        init(savedInstanceState);
    }

    public void setBottomLineVisiable(boolean visible) {
        viewLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBaseBackVisibility(boolean visible) {
        findViewById(R.id.base_back).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBaseTextRight(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.base_right);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    /**
     * Opens the feedback page; params ("&k=v...") are added to its address.
     */
    public void gotoFeedbackActivity(String params) {
        ARouter.getInstance().build("/web/common")
                .withString("url", UrlConstants.STATIC_DOMAIN + "/html/feedback.html?from=android" + params)
                .navigation(this);
    }
}
