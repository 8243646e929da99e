/*
 * Shows the privacy settings screen with two toggles and a blacklist entry. The toggle for
 * dynamics visible only to the user reads and writes through IMNotifyManager, and onStop uploads
 * those settings to the cloud for a logged-in user. The personalised-ad toggle is stored in a
 * private SharedPreferences file under its own key instead. The blacklist row opens
 * BlacklistActivity for a logged-in user and the login screen otherwise.
 */
package qsbk.app.me.settings.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.NotificationSettingItem;
import qsbk.app.common.widget.SettingItem;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.me.login.ActionBarLoginActivity;

public class PrivacyActivity extends BaseActionBarActivity {
    /**
     * Name of the private preferences file that holds the ad-recommendation flag; KEY is the
     * boolean entry stored in it.
     */
    private static final String FILE = "_Privacy_";
    private static final String KEY = "ad_recommend";

    private SharedPreferences sharedPreferences;

    private NotificationSettingItem individuateAdSugguest;
    private SettingItem blackListManage;

    private NotificationSettingItem networkPublishDynamic; //我发布的动态仅自己可见


    @Override
    protected String getCustomTitle() {
        return "隐私";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_privacy;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setBottomLineVisiable(true);
        networkPublishDynamic = findViewById(R.id.network_publish_dynamic);
        networkPublishDynamic.setChecked(IMNotifyManager.isInvisUserCenter(this));
        networkPublishDynamic.setOnCheckedChangeListener(new NotificationSettingItem.OnCheckedChange() {
            @Override
            public void onCheckedChanged(NotificationSettingItem notificationSettingItem, boolean isChecked) {
                IMNotifyManager.canInvisUserCenter(PrivacyActivity.this,isChecked, true);
            }
        });

        // The preferences must be fetched before the ad row reads its starting value on the next
        // lines.
        sharedPreferences = getSharedPreferences(FILE, Context.MODE_PRIVATE);
        individuateAdSugguest = findViewById(R.id.ad_recommend);
        // A missing key reads as false, so personalised ads show as off until the user turns them
        // on.
        individuateAdSugguest.setChecked(sharedPreferences.getBoolean(KEY, false));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the toggle does not block the UI thread.
        individuateAdSugguest.setOnCheckedChangeListener((item, isChecked) -> sharedPreferences.edit().putBoolean(KEY, isChecked).apply());

        blackListManage = findViewById(R.id.black_list_manage);
        blackListManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                gotoPersonalBlackListActivity();
            }
        });
    }

    public void gotoPersonalBlackListActivity() {
        if (QsbkApp.isUserLogin()) {
            startActivity(new Intent(this, BlacklistActivity.class));
        } else {
            // Passing null opens the login screen without a targetClass extra.
            login(null);
        }
    }

    /**
     * Opens the login screen and attaches targetClass as an extra only when one is given.
     */
    private void login(Class<?> targetClass) {
        Intent i = new Intent(this, ActionBarLoginActivity.class);
        if (targetClass != null) {
            i.putExtra("targetClass", targetClass);
        }
        startActivity(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isLogin()) {
            IMNotifyManager.saveSettingToCloud();
        }
    }

    private boolean isLogin() {
        return QsbkApp.isUserLogin();
    }
}
